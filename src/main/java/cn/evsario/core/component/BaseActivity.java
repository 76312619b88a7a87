/*
 * Base for the app's screens that ties injection, event subscriptions and a custom action bar into
 * the activity lifecycle. onCreate injects fields, tries to register with the default EventBus and
 * then calls the subclass's initView. The overridden setContentView binds views with ButterKnife
 * and installs the action bar view. The title, back and right-button helpers each call
 * initActionBar themselves, which builds the custom bar at most once. Fragments added through
 * addFragment are remembered so that showFragment can hide the others in one transaction.
 */
package cn.evsario.core.component;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.evsario.core.container.IocInjecter;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.common.SimpleProgressDialog;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.wifi.R;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：onCreate 中注入 @Inject 域、注册 EventBus（有 onEvent* 方法时）并调用 initView()；
 * setContentView 后注入视图（ButterKnife）；
 * 提供自定义 ActionBar（标题、返回箭头、右侧按钮）、软键盘、Toast、等待框等辅助方法。
 */
public abstract class BaseActivity extends AppCompatActivity {

	/** ActionBar 返回箭头的点击监听 */
	public interface OnActionBarBackListener {
		void onBack(MenuItem item);
	}

	/**
	 * When null, the home arrow simply finishes the activity.
	 */
	private OnActionBarBackListener mActionBarBackListener;
	/**
	 * Also acts as the marker that the custom action bar view is installed. It stays null when
	 * there is no support action bar or a custom view already exists.
	 */
	private TextView mTitleTv;
	private Button mRightBtn;
	/**
	 * Records whether register succeeded, so onDestroy only unregisters what was registered.
	 */
	private boolean mEventRegistered;
	/**
	 * Fragments added via addFragment; showFragment hides every entry except the one being shown.
	 */
	private final List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs before initView, so @Inject fields are ready when the subclass builds its
		// screen.
		IocInjecter.inject(this);
		registerEvents();
		initView();
	}

	/**
	 * 子类在此设置界面（setContentView 等）
	 */
	public abstract void initView();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Views can only be bound after the layout is inflated, which is why binding hooks in here
		// rather than in onCreate.
		ButterKnife.inject(this);
		// Installs the custom title and right button; later calls return early because mTitleTv is
		// already set.
		initActionBar();
	}

	@Override
	protected void onDestroy() {
		// Both checks ensure unregister is only called for an object the bus actually holds.
		if (mEventRegistered && EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		mEventRegistered = false;
		super.onDestroy();
	}

	/**
	 * EventBus 2.4 注册没有 onEvent* 方法的类时会抛异常，这类界面不注册。
	 */
	private void registerEvents() {
		try {
			EventBus.getDefault().register(this);
			mEventRegistered = true;
		} catch (EventBusException e) {
			mEventRegistered = false;
		}
	}

	/**
	 * 装上基类的 ActionBar 自定义视图（标题 + 右侧按钮）和返回箭头；
	 * 没有 ActionBar 或子类已设置了自己的自定义视图时不做。
	 */
	private void initActionBar() {
		if (mTitleTv != null) {
			return;
		}
		ActionBar actionBar = getSupportActionBar();
		// Leaves a subclass-supplied custom view untouched; mTitleTv and mRightBtn then stay null,
		// so the right-button helpers do nothing.
		if (actionBar == null || actionBar.getCustomView() != null) {
			return;
		}
		// Inflated with a null parent because the action bar receives it through setCustomView,
		// with explicit match-parent layout params.
		View view = getLayoutInflater().inflate(R.layout.layout_base_actionbar, null);
		mTitleTv = (TextView) view.findViewById(R.id.ab_title);
		mRightBtn = (Button) view.findViewById(R.id.right_ab_btn);
		mRightBtn.setVisibility(View.GONE);
		// Seeds the label with the current activity title, so a screen that never calls
		// setActionBarTitle still shows one.
		mTitleTv.setText(getTitle());
		actionBar.setDisplayShowCustomEnabled(true);
		// The native title is hidden so that the custom TextView is the only title shown.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Keeps the custom label in sync with setTitle calls; this is how setActionBarTitle
		// reaches it.
		if (mTitleTv != null) {
			mTitleTv.setText(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled in initActionBar.
		if (item.getItemId() == android.R.id.home) {
			if (mActionBarBackListener != null) {
				mActionBarBackListener.onBack(item);
			} else {
				finish();
			}
			// Consumed in both branches, so the superclass never handles the home item as well.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setActionBarTitle(String title) {
		// Makes sure the custom view exists first, so that setTitle reaches mTitleTv through
		// onTitleChanged.
		initActionBar();
		setTitle(title);
	}

	public void setActionBarTitle(int resId) {
		setActionBarTitle(getString(resId));
	}

	/**
	 * 标题字符串带一个数字参数，如“找回密码(%d/3)”
	 */
	public void setActionBarTitle(int resId, int number) {
		// For a format such as 找回密码(%d/3) with number 2, the title becomes 找回密码(2/3).
		setActionBarTitle(getString(resId, number));
	}

	/**
	 * 显示或隐藏返回箭头
	 */
	public void setActionBarBack(boolean show) {
		initActionBar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(show);
		}
	}

	public void setActionBarBackListener(OnActionBarBackListener listener) {
		mActionBarBackListener = listener;
	}

	public void setRightBtn(int resId, View.OnClickListener listener) {
		setRightBtn(resId, listener, true);
	}

	/**
	 * 设置右侧按钮；resId 为 0 时不显示按钮
	 *
	 * @param resId 文字（isText 为 true）或图标的资源 id
	 * @param listener 点击监听
	 * @param isText resId 是否为文字资源
	 */
	public void setRightBtn(int resId, View.OnClickListener listener, boolean isText) {
		initActionBar();
		// No custom view was installed (no action bar, or a subclass view), so there is no button
		// to configure.
		if (mRightBtn == null) {
			return;
		}
		if (resId == 0) {
			mRightBtn.setVisibility(View.GONE);
			mRightBtn.setOnClickListener(null);
			return;
		}
		if (isText) {
			mRightBtn.setText(resId);
		} else {
			// Clears earlier text so that old text does not sit on top of the icon background.
			mRightBtn.setText("");
			mRightBtn.setBackgroundResource(resId);
		}
		mRightBtn.setOnClickListener(listener);
		mRightBtn.setVisibility(View.VISIBLE);
	}

	public void setRightBtnEnabled(boolean enabled) {
		if (mRightBtn != null) {
			mRightBtn.setEnabled(enabled);
		}
	}

	/**
	 * 隐藏右侧按钮
	 *
	 * @param keepSpace true 时保留位置（INVISIBLE），否则 GONE
	 */
	public void hideRightView(boolean keepSpace) {
		if (mRightBtn != null) {
			mRightBtn.setVisibility(keepSpace ? View.INVISIBLE : View.GONE);
		}
	}

	public WePiPrefs getGlobalSp() {
		return WePiPrefs.getGlobalInstance();
	}

	public WePiPrefs getUserSp() {
		return WePiPrefs.getUserInstance();
	}

	public void showToastShort(String msg) {
		WepiToastUtil.showShort(this, msg);
	}

	public void showToastLong(String msg) {
		WepiToastUtil.showLong(this, msg);
	}

	public void showWaitingDialog(String text) {
		SimpleProgressDialog.show(this, text);
	}

	public void dismissWaitingDialog() {
		SimpleProgressDialog.dismiss();
	}

	/**
	 * 弹出软键盘（延时100ms，等窗口就绪）
	 */
	public void showSoftkeyboard(final EditText editText) {
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus(editText.getText().length());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// This toggles rather than shows: if the keyboard is already up, the call tries to
				// hide it using the implicit-only flag.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 100);
	}

	/**
	 * 隐藏软键盘（当前有焦点的视图）
	 */
	public void hideSoftkeyboard() {
		View view = getCurrentFocus();
		// Null when no view holds focus, in which case nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 同步调用业务服务（在工作线程调用）
	 */
	public Response requestMessage(Request request) {
		// Runs the call on the calling thread and returns its Response directly.
		return ServiceFacade.App.callService(request);
	}

	public FragmentTransaction getFt() {
		return getSupportFragmentManager().beginTransaction();
	}

	public void addFragment(int containerId, Fragment fragment) {
		// commit only schedules the transaction, so the fragment may not be attached yet when this
		// method returns.
		getFt().add(containerId, fragment).commit();
		mFragments.add(fragment);
	}

	/**
	 * 显示 fragment，隐藏其它用 addFragment 加入的 fragment
	 */
	public void showFragment(Fragment fragment) {
		// All hides and the show go into one transaction, so the switch is applied together.
		FragmentTransaction ft = getFt();
		for (Fragment f : mFragments) {
			// Compares references; the target itself need not have been added through addFragment.
			if (f != fragment) {
				ft.hide(f);
			}
		}
		ft.show(fragment);
		ft.commit();
	}
}
