/*
 * Asks for an 11-character mobile number and lets the user pick how to verify it. The title's Next
 * button stays disabled until the field holds exactly 11 characters, and pressing it opens a
 * bottom popup with three items. The first item passes the number to WifiVerifyWepiActivity. The
 * second requests an SMS code through the "get_smscode" network scene in the background, and if
 * onEvent(SmsCodeEvent) reports success, opens WifiVerifySmsActivity. Each forward move finishes
 * this page, and the back key closes it directly.
 */
package cn.evsario.wifi.account.component;

import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.ui.common.PopItemClickListener;
import cn.evsario.ui.common.WepiTextWatcher;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.ui.composite.btobtnmenu.AbPopVo;
import cn.evsario.ui.composite.btobtnmenu.PopMenu;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.SmsCodeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * wifi安全验证页面
 */
public class WifiVerifyActivity extends BaseActivity implements WepiTextWatcher{

	private EditTextControlView userEt;
	/**
	 * Filled from the "wifiVerifyUserAccount" extra, refreshed from the field on each edit, on
	 * Next and on pause, and passed on to the next page.
	 */
	private String user;

	/**
	 * 弹框popwindow
	 */
	private PopMenu menuPopup;
	/**
	 * 弹框内容
	 */
	private List<AbPopVo> popMenu;
	public static boolean loginProcessIn = false;

	@Override
	public void initView() {
		setContentView(R.layout.activity_wifi_verify);
	
		initUI();
		initTitle();
		initListener();
		initData();
	}

	private void initUI() {
		userEt = (EditTextControlView) findViewById(R.id.user_text_etcv);
		user = getIntent().getStringExtra("wifiVerifyUserAccount");
	}

	private void initTitle() {
		setActionBarTitle("安全验证");
		setRightBtn(R.string.common_next_btntext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftkeyboard();
				user = userEt.getText().toString();
				checkAccountSubmit();
			}
		} ,true);
		
		setRightBtnEnabled(false);
	}

	private void initListener() {
		userEt.setWepiTextWatcher(this);
	}

	private void initData() {
		showSoftkeyboard(userEt.getEditText());

		// A missing extra becomes "", so setText and setSelection(user.length()) never see null
		// and the cursor lands at the end.
		user = StringUtils.isEmpty(user) ? "" : user;
		userEt.setText(user);
		userEt.getEditText().setSelection(user.length());
		
		// Runs once at start so that an 11-character number passed in by the caller enables Next
		// straight away.
		isRightBtnEnabled();
	}

	private void checkAccountSubmit() {
		intitBtuttonMenuPopup();
	}

	private void intitBtuttonMenuPopup() {
		// The list is built once and reused, but a new PopMenu is created on every Next press.
		if (popMenu == null) {
			popMenu = new ArrayList<AbPopVo>();
			AbPopVo abp1 = new AbPopVo(R.string.wifi_verify_way_wepi);
			AbPopVo abp2 = new AbPopVo(R.string.wifi_verify_way_sms);
			AbPopVo abp3 = new AbPopVo(R.string.cancle_btn);
			
			popMenu.add(abp1);
			popMenu.add(abp2);
			popMenu.add(abp3);
		}

		menuPopup = new PopMenu(this, popMenu, new PopItemClickListener() {
			public void onItemClick(View v, AbPopVo ab, int position) {
				int nameId = ab.getNameId();

				// Chooses by the item's name resource id; the cancel item matches no case, so only
				// the dismiss below runs.
				switch (nameId) {
				case R.string.wifi_verify_way_wepi:
					goVerifyWayWepiPage();
					break;
				case R.string.wifi_verify_way_sms:
					getSmsCodeSubmit();
					break;
				}
				menuPopup.dismiss();
			}
		}, R.string.wifi_verify_pop_menu_info,R.color.copyright_green,R.color.primary_write,R.color.white,R.drawable.btn_green_90_selector,R.color.primary_black,R.drawable.btn_grey_selector);

		// Shows the popup at the bottom center, using the right action bar button as the anchor
		// view.
		menuPopup.showAtLocation((View) this.findViewById(R.id.right_ab_btn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void goVerifyWayWepiPage() {
		Intent i = new Intent(WifiVerifyActivity.this, WifiVerifyWepiActivity.class);
		i.putExtra("wifiVerifyUserAccount", user);
		startActivity(i);

		finish();
	}

	private void getSmsCodeSubmit() {
		ThreadWorker.execute(false, new Task(this) {

			@Override
			public void doInBackground() {
				// Reads the field again in the background, so the request uses the text as it is
				// when the task runs.
				user = userEt.getText().toString();
				NetworkScene scene = WePiApplication.getNetworkSceneProvider().loadScene("get_smscode");
				Map<String, Object> params = new HashMap<>();
				params.put("mobile", user);
				// The outcome is not returned here; it comes back as an SmsCodeEvent to onEvent.
				scene.execute(params);
			}

			@Override
			public void doInUI(Object param, Integer flag) {
			}
		});
	}

	@SuppressWarnings("unused")
	public void onEvent(final SmsCodeEvent recEvent) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (recEvent.isSuccess) {
						goVerifyWaySmsPage();
					} else {
						WepiToastUtil.showShort(WifiVerifyActivity.this, recEvent.msg);
					}
				} catch (Exception ex) {
					Log.w(WifiVerifyActivity.class.getSimpleName(), "获取验证码出现异常", ex);
				}
			}
		});
	}

	private void goVerifyWaySmsPage() {
		Intent i = new Intent(WifiVerifyActivity.this, WifiVerifySmsActivity.class);
		i.putExtra("wifiVerifyUserAccount", user);
		// Tells WifiVerifySmsActivity which page started it.
		i.putExtra("inPageMark", this.getClass().getSimpleName());
		startActivity(i);

		finish();
	}


	private void onPageBack() {

		finish();
	}




	@Override
	protected void onPause() {
		super.onPause();
		user = userEt.getText().trim();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPageBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void isRightBtnEnabled() {
		user = userEt.getText().toString(); // 手机号
		// Counts characters, not digits: 10 or 12 characters keep Next disabled, and exactly 11
		// enables it.
		if (11 == user.length()) {
			setRightBtnEnabled(true);
		} else {
			setRightBtnEnabled(false);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Re-checks on each edit, which also keeps the user field in step with the text.
		isRightBtnEnabled();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
}
