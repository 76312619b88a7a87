/*
 * Hosts the three-page password reset: phone entry, SMS code, new password. All three fragments
 * are added to one container up front and switched by hiding them all and showing one. Forward
 * steps come from the fragments through forgotPwdPhoneOk and forgotPwdAuthCode, which also focus
 * the page's input, show the keyboard and reset its fields. A stack of shown fragments and
 * currPageNumber are kept side by side. The back key and the action-bar back listeners read
 * currPageNumber to choose between returning to the phone page, asking to confirm leaving, or
 * going straight to LoginActivity.
 */
package cn.evsario.wifi.account.component;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.ui.common.ConfirmDialog;
import cn.evsario.ui.common.WepiBtnOKListener;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.wifi.R;

import java.util.Stack;

/**
 * 忘记密码入口
 * 
 */
public class ForgotPwdActivity extends BaseActivity {

	private ForgotPwdPhoneFragment mPhoneFragment;
	private AuthCodeFragment mAutonFragment;
	private ForgotPwdPwdFragment mPwdFragment;
	private String phone;
	/**
	 * Drives the back key: 3 and 1 ask to confirm leaving, 2 returns to the phone page, and 0 goes
	 * to login with no dialog.
	 */
	private int currPageNumber = 1;
	/**
	 * Fragments in the order they were shown; the top entry is the page now visible.
	 */
	private Stack<Fragment> stack = new Stack<Fragment>();

	@Override
	public void initView() {
		setContentView(R.layout.activity_forgotpwd);
		initData();
		initUi();
		initTitle();
	}

	/**
	 * 初始化标题或按钮
	 */
	private void initTitle() {
		setRightBtn(0, null,true);
		setPhoneTitle();
	}

	/**
	 * 添加各个fragment并设置显示
	 */
	private void initUi() {

		// All pages share the forgot_pwd_llyt container, so only show and hide decide which one is
		// visible.
		addFragment(R.id.forgot_pwd_llyt, mPhoneFragment);
		addFragment(R.id.forgot_pwd_llyt, mAutonFragment);
		addFragment(R.id.forgot_pwd_llyt, mPwdFragment);


		FragmentTransaction ft = getFt();
		hideFragment(ft);
		ft.show(mPhoneFragment);
		ft.commit();
		// The stack is seeded with the phone page, which is the only entry backAutoCode's pop may
		// not remove.
		stack.push(mPhoneFragment);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mPhoneFragment = new ForgotPwdPhoneFragment();
		mPwdFragment = new ForgotPwdPwdFragment();
		mAutonFragment = new AuthCodeFragment();

		// Each fragment gets this activity as its context before any page is shown;
		// AuthCodeFragment casts it back to ForgotPwdActivity.
		mPhoneFragment.setContext(this);
		mAutonFragment.setContext(this);
		mPwdFragment.setContext(this);

        String temPhone = getIntent().getStringExtra("phone");
        if(temPhone != ""){
            setPhone(temPhone);
        }

	}

	private void hideFragment(FragmentTransaction ft) {
		if (mPhoneFragment != null) {
			ft.hide(mPhoneFragment);
		}
		if (mPwdFragment != null) {
			ft.hide(mPwdFragment);
		}
		if (mAutonFragment != null) {
			ft.hide(mAutonFragment);
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTitleRightBtnEnable(boolean isEnable) {

		setRightBtnEnabled(isEnable);

	}

	/**
	 * Needs at least two entries: the pop removes the current page and peek shows the one beneath,
	 * and peek on an empty stack throws EmptyStackException.
	 */
	public void onBackFragment() {
		stack.pop();
		Fragment fragment = stack.peek();
		showFragment(fragment);
	}

	public void setPhoneTitle() {
		setActionBarTitle(R.string.forgot_password_title, currPageNumber);
		setActionBarBackListener(new OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				// Set to 0 before the confirm dialog opens, so if the dialog is closed and back is
				// pressed again, the key handler goes straight to login.
				currPageNumber = 0;
				hideSoftkeyboard();
				backForgotPwd();
			}
		});
		setTitleRightBtnEnable(false);
	}

	public void setCurrPageNumber(int pageNumber) {
		currPageNumber = pageNumber;
	}

	public void setAuthTitle() {
		setActionBarTitle(R.string.forgot_password_title, currPageNumber);
		setActionBarBackListener(new OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				hideSoftkeyboard();
				currPageNumber = 1;
				backAutoCode();
			}
		});
		setTitleRightBtnEnable(false);
	}

	public void setPwdTitle() {
		setActionBarTitle(R.string.forgot_password_title, currPageNumber);
		setActionBarBackListener(new OnActionBarBackListener() {

			@Override
			public void onBack(MenuItem item) {
				currPageNumber = 0;
				hideSoftkeyboard();
				backForgotPwd();
			}
		});
		setTitleRightBtnEnable(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press is consumed here; the other keys fall through to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currPageNumber == 3) {
				currPageNumber = 0;
				
				backForgotPwd();
			} else if (currPageNumber == 2) {
				currPageNumber = 1;
				backAutoCode();
			}  else if (currPageNumber == 1) {
				currPageNumber = 0;
				
				backForgotPwd();
			} else if (currPageNumber == 0) {
				// Passes the phone under the key "phoneNumber", while the confirm-dialog path and
				// forgotPwdPwd use "phone".
				Intent intent = new Intent(ForgotPwdActivity.this,
						LoginActivity.class);
				intent.putExtra("phoneNumber", getPhone());
				startActivity(intent);
				finish();
				
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void backAutoCode() {
		// Returns to the phone page: it refocuses that page's field, raises the keyboard, pops the
		// stack and restores the phone-page title and its right button state.
		EditTextControlView edcv =mPhoneFragment.getEditText() ;
		edcv.setFocusable(true);
		edcv.setFocusableInTouchMode(true);
		edcv.requestFocus();
		edcv.requestFocusFromTouch();
		showSoftkeyboard(edcv.getEditText());
		onBackFragment();
		setPhoneTitle();
		mPhoneFragment.setTitleRightBtn();
	}

	private void backForgotPwd() {
		hideSoftkeyboard();
		ConfirmDialog dialog = new ConfirmDialog(this,
				getResources().getString(R.string.common_info), getResources()
						.getString(R.string.reset_pass_back_info), true);

		// Leaving happens only after OK, which opens LoginActivity with the phone and closes this
		// activity.
		dialog.setOKListener(new WepiBtnOKListener() {

			@Override
			public void onResult() {
				Intent intent = new Intent(ForgotPwdActivity.this,
						LoginActivity.class);
				intent.putExtra("phone", getPhone());
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

	public void forgotPwdPhoneOk() {
		FragmentTransaction ft = getFt();
		hideFragment(ft);
		
		ft.show(mAutonFragment);
		ft.commit();
		EditTextControlView edcv =mAutonFragment.getEditText() ;
		edcv.setFocusable(true);
		edcv.setFocusableInTouchMode(true);
		edcv.requestFocus();
		edcv.requestFocusFromTouch();
		showSoftkeyboard(edcv.getEditText());
		// The stack push comes after the commit that shows the code page, matching the stack to
		// what is visible.
		stack.push(mAutonFragment);
		setAuthTitle();
		// The order matters here. The countdown is reset and the field cleared, the phone is
		// shown, and firstGetSmsCode is set before the request so that its success event relabels
		// the button once with the full countdown.
		mAutonFragment.setSimulationView();
		mAutonFragment.setEditTextEmpty();
		mAutonFragment.showAuthCodePage(getPhone());
		mAutonFragment.firstGetSmsCode=true;
		mAutonFragment.getSmsCodeSubmit();
		
	}

	/**
	 * Called from AuthCodeFragment.onEvent after the code is verified; that caller then sets the
	 * page number to 2.
	 */
	public void forgotPwdAuthCode() {
		FragmentTransaction ft = getFt();
		hideFragment(ft);
		ft.show(mPwdFragment);
		ft.commit();
		stack.push(mPwdFragment);
		EditTextControlView edcv =mPwdFragment.getEditText() ;
		edcv.setFocusable(true);
		edcv.setFocusableInTouchMode(true);
		edcv.requestFocus();
		edcv.requestFocusFromTouch();
		showSoftkeyboard(edcv.getEditText());
		setPwdTitle();
		mPwdFragment.setEditTextEmpty();
	}

	public void forgotPwdPwd() {
		Intent intent = new Intent(ForgotPwdActivity.this,
				LoginActivity.class);
		intent.putExtra("phone", getPhone());
		startActivity(intent);
		finish();
	}
	public void goRegPage() {
		Intent intent = new Intent(ForgotPwdActivity.this,
				RegistrationPhoeActivity.class);
		intent.putExtra("username", phone);
		startActivity(intent);
		finish();
	
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden whenever the activity leaves the foreground, since forward steps
		// raise it for the new page.
		hideSoftkeyboard();
	}
}
