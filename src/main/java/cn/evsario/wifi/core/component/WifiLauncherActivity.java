/*
 * Drives a single Wi-Fi screen whose texts, icon and button follow whether Wi-Fi is on, whether
 * the special network is connected, and the login result. The operation button's tag holds the
 * current WifiState and acts as the screen's state machine: each show method rewrites texts,
 * visibility and usually the tag, and the click handler and event handlers branch on that tag.
 * Facts come from the injected WifiLaunchController, both by direct queries in updateWifiStateView
 * and by event callbacks for scans, Wi-Fi toggles, signal strength and login results. onResume
 * attaches the controller's events and refresh work and onPause undoes them in reverse order.
 */
package cn.evsario.wifi.core.component;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.container.annotation.Inject;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.composite.btobtnmenu.AbPopVo;
import cn.evsario.ui.composite.btobtnmenu.PopMenu;
import cn.evsario.utils.StringUtils;
import cn.evsario.utils.WiFiUtil;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.core.controller.WifiLaunchController;
import cn.evsario.wifi.core.controller.WifiLaunchController.LoginState;
import cn.evsario.wifi.core.model.NeedRefreshSignalEvent;
import cn.evsario.wifi.core.model.NofoundWifiEvent;
import cn.evsario.wifi.core.model.WepiLoginEvent;
import cn.evsario.wifi.core.model.WifiSearchEvent;
import cn.evsario.wifi.core.model.WifiStateChangedEvent;

import java.util.List;

/**
 * 免费wifi主页：根据wifi开关、连接及认证状态切换视图
 */
public class WifiLauncherActivity extends BaseActivity {

	private static final String TAG = "FreeWifiLauncher";

	/** 特殊提示ssid*/
	private static final String SPEC_TIPS_SSID = "114 Free";
	
	/**
	 * Consulted only in the search handler, where it widens which scan results count as a service
	 * area.
	 */
	@Inject
	private SSIDConfigurator ssidCfg;

	/**
	 * These view fields are package-private because the generated injector assigns them directly.
	 */
	@InjectView(R.id.tx_wifi_none_ap)
	TextView tvNoneAp;

	@InjectView(R.id.tx_wifi_ap_desc)
	TextView tvWifiApDesc;

	@InjectView(R.id.img_wifi_signal)
	ImageView signalLevelImageView;

	@InjectView(R.id.tx_wifi_operation)
	Button btnWifiOperation;

	@InjectView(R.id.tx_wifi_online_tips)
	TextView tvOnlineTips;

	@Inject(name="WiFiLaunchController")
	WifiLaunchController launchController;
	
	/** FreeWifiLauncher内的wifi状态常量*/
	enum WifiState {
		/**
		 * This is the starting tag and also the tag behind the refresh button, so clicking in this
		 * state starts a new search.
		 */
		WIFI_UNKNOWN,
		WIFI_CLOSED, //wifi已关闭
		WIFI_UNCONNECTED, //wifi已打开，但未连接
		WIFI_CONNECTED, //已连接特殊wifi
		WIFI_NEED_AUTHENTICATION, //连接成功后，需要验证
		WIFI_AUTHORIZATION, //wifi已打开、授权成功
		/**
		 * Set when a scan found a service area. A click then connects, and both
		 * updateWifiStateView and the Wi-Fi change handler leave this view in place.
		 */
		WIFI_SWITCHABLE;
	}


	private String account;
	private String userId;
	private PopMenu popMenuInst;
	private List<AbPopVo> popAuthMenu;//认证信息菜单
	/**
	 * Set true in onResume and false in onPause and onDestroy. It gates image updates from the
	 * signal and no-signal callbacks.
	 */
	private volatile boolean isVisibled = true;
	/**
	 * This is a one-shot flag armed by a login click or an intent extra. The next failed login
	 * result consumes it to show a single toast, and it is saved across instance state.
	 */
	private volatile boolean shownLoginToastOnce = false;

	@Override
	public void initView() {
		// initUI runs first because it sets the content view that the button tag and later calls
		// need.
		initUI();
		initTitle();
		initData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(null != intent){
			// Only the presence of the extra matters; its value is ignored.
			if(intent.hasExtra("SHOW_LOGIN_RESULT_TOAST")){
				shownLoginToastOnce = true;
			}
		}
	}

	private void initUI() {
		customActionBar();
		setContentView(R.layout.activity_free_wifi_launcher);
		// This starting tag makes the first scan result and updateWifiStateView treat the screen
		// as not yet connected.
		btnWifiOperation.setTag(WifiState.WIFI_UNKNOWN);
	}

	private void customActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// A BitmapDrawable without a bitmap draws nothing, which blanks the up indicator.
		getSupportActionBar().setHomeAsUpIndicator(
				new BitmapDrawable(getResources()));
		View view = getLayoutInflater().inflate(
				R.layout.custom_actionbar_home_title, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.LEFT);
		TextView tv = (TextView) view.findViewById(R.id.titleTv);
		ImageView iconView = (ImageView) view.findViewById(R.id.iconIv);
		tv.setText(R.string.app_name);
		getSupportActionBar().setCustomView(view, lp);
		this.hideRightView(false);
	}

	private void initTitle() {
		this.setTitle("免费wifi");
	}

	private void initData() {
		userId = getGlobalSp().getString(SPConfig.LOG_USER_ID, "");
		account = getGlobalSp().getString(SPConfig.LOG_USER_NAME, "");
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		//检测应用更新
		Intent chkVerIntent = new Intent();
		// This explicit intent names the service class in this package. It is sent on every
		// onStart, so each return to the foreground requests a version check.
		chkVerIntent.setClassName(this.getPackageName(), "cn.evsario.wifi.core.component.CoreService");
		chkVerIntent.setAction("CORE_ACTION_CHECKVERSION_INIT");
		startService(chkVerIntent);
		
	}

	private Menu mMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_head_actionbar, menu);
		menu.setGroupVisible(R.id.group, true);
		// The menu group is shown, but its first item is hidden.
		menu.getItem(0).setVisible(false);
		mMenu = menu;
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisibled = true;
		// Events are attached before the refresh, signal and catch-up requests, so anything those
		// calls post can reach the handlers below.
		launchController.attachEvents();		
		launchController.initialRefreshActionIfNeed(); //刷新定时器	
		launchController.needRefreshSignal();
		launchController.catchUpWifiChangedAction();
		Log.d(TAG, "当前按键状态：" + btnWifiOperation.getTag());
		// The state is then read directly, so the view is correct even if no event arrives.
		updateWifiStateView();
		WePiPrefs.getGlobalInstance().setBoolean("NOTIFY_SHOWN", false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisibled = false;
		// These steps undo onResume in reverse order.
		launchController.stopRefreshAction();
		launchController.ignoreWifiChangedAction();
		launchController.detachEvents();
		WePiPrefs.getGlobalInstance().setBoolean("NOTIFY_SHOWN", true);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isVisibled = false;
		// The refresh is stopped again on destroy. Events were already detached in onPause.
		launchController.stopRefreshAction();
	}

	public ImageView getSignalLevelImageView() {
		return signalLevelImageView;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persisting the flag keeps a pending failure toast across activity recreation.
		outState.putBoolean("SHOW_LOGIN_RESULT_TOAST", shownLoginToastOnce);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		shownLoginToastOnce = savedInstanceState.getBoolean("SHOW_LOGIN_RESULT_TOAST", false);
	}

	/**
	 * 更新wifi及视图状态逻辑
	 */
	private void updateWifiStateView() {
		// The tag is captured before any view changes it, so later checks see the state from
		// before this refresh.
		Object curState = btnWifiOperation.getTag();
		if (WifiState.WIFI_UNCONNECTED == curState
				|| WifiState.WIFI_UNKNOWN == curState) {
		}

		// Priority runs as follows: Wi-Fi off gives the closed view; the special network connected
		// gives a login attempt; otherwise a search starts unless a switchable offer is showing.
		if (!launchController.checkWifiOpenState()) {
			showClosedWifiView();
		} else if (launchController.checkConnectedSpecWifi()) {			
			showConnectedSpecWifi();
			// The login result returns synchronously. VailLogin leads to the authorized view.
			// LoginError, or an earlier need-authentication tag, restores the verify view. Any
			// other result keeps the connected view, whose button is hidden.
			LoginState loginState = launchController.loginFreeWifi();
			if (LoginState.VailLogin.equals(loginState)) {
				showAuthenticationWifiView();
			} else if (LoginState.LoginError.equals(loginState)
					|| WifiState.WIFI_NEED_AUTHENTICATION.equals(curState)) {
				showSecurityAuthWifiView();
			}
		} else if (!WifiState.WIFI_SWITCHABLE.equals(curState)) {
			launchController.searchWifi();
			showSearchWifiView();
		}
	}

	/**
	 * 搜索中视图
	 */
	private void showSearchWifiView() {
		// The tag is left unchanged, so the next scan result still sees the previous state.
		tvWifiApDesc.setText(R.string.wifi_second_title_searching);
		tvOnlineTips.setVisibility(View.GONE);
		btnWifiOperation.setVisibility(View.GONE);
		tvNoneAp.setVisibility(View.GONE);
	}

	/**
	 * wifi 关闭时视图
	 */
	private void showClosedWifiView() {
		tvNoneAp.setVisibility(View.GONE);
		tvWifiApDesc.setText(R.string.wifi_second_title_access);
		tvOnlineTips.setText(R.string.wifi_tips_open_required);
		tvOnlineTips.setVisibility(View.VISIBLE);
		btnWifiOperation.setText(R.string.wifi_btn_turn_on);
		// The CLOSED tag lets a click open Wi-Fi, and it lets the opening and opened views
		// recognise the prior state.
		btnWifiOperation.setTag(WifiState.WIFI_CLOSED);
		btnWifiOperation.setVisibility(View.VISIBLE);
		
		/*特殊化处理：数据上网场景的描述与图标*/
		String cnnTypeName = launchController.queryConnectedType();
		if (StringUtils.isEmpty(cnnTypeName)) {
			tvWifiApDesc.setText(R.string.wifi_second_title_error);
		} else if ("MOBILE".equalsIgnoreCase(cnnTypeName)) {
			signalLevelImageView.setImageResource(R.drawable.pic_wifi_phone);
			String secondTitle = getResources().getString(
					R.string.wifi_second_title_other, "手机");
			tvWifiApDesc.setText(secondTitle);
		}
	}

	/**
	 * 展示“无信号”视图：数据上网且不可切换wifi时显示手机图标，否则显示无信号
	 * 
	 * @param event
	 *            - 其typeName为当前网络类型
	 */
	public void onEventMainThread(NofoundWifiEvent event) {
		Log.d(TAG, "刷新wifi无信号");
		Object curState = btnWifiOperation.getTag();
		// The null check covers views cleared by reset.
		if (isVisibled && signalLevelImageView != null) {
			// The phone icon is shown only for mobile data without a switchable offer. Otherwise
			// the no-signal icon appears.
			if ("mobile".equalsIgnoreCase(event.typeName) && !WifiState.WIFI_SWITCHABLE.equals(curState)) {
				signalLevelImageView.setImageResource(R.drawable.pic_wifi_phone);
			} else {
				signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
			}
		}
	}

	/**
	 * 刷新wifi信号强度的事件回调
	 * 
	 * @param recEvent 信号强度事件
	 */
	public void onEvent(final NeedRefreshSignalEvent recEvent) {
		// onEvent is not bound to the main thread, so the image update is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "刷新wifi信号强度：" + recEvent.signalLevel);
				try {
					// The drawable is found by name; for example, level 3 looks up "pic_wifi3".
					// getIdentifier returns 0 when no such drawable exists, so an unknown level
					// leaves the icon unchanged.
					int signalResId = getResources().getIdentifier(
							"pic_wifi" + recEvent.signalLevel, "drawable",
							getPackageName());
					if (isVisibled && signalResId > 0) {
						signalLevelImageView
								.setImageResource(signalResId);
					}
				} catch (Exception e) {
					Log.w(TAG, "刷新信号强度出现异常", e);
				}
			}
		});
	}

	@OnClick(R.id.tx_wifi_operation)
	public void onWifiOperationButtonClick(View view) {
		Button button = (Button) view;
		Object tagObject = button.getTag();
		// Every setTag in this class stores a WifiState, so the cast holds. CONNECTED, UNCONNECTED
		// and AUTHORIZATION match no branch, and clicks in those states do nothing.
		WifiState state = (WifiState) tagObject;

		/** 打开wifi */
		if (state == WifiState.WIFI_CLOSED) {
			// On success the tag is still CLOSED, so showWifiOpeningView applies its opening
			// texts. On failure the closed view is redrawn.
			if (launchController.openWifi()) {
				showWifiOpeningView();
			} else {
				showClosedWifiView();
			}
		} 
		/** 连接免费Wifi */
		else if (state == WifiState.WIFI_SWITCHABLE) {
			if (launchController.connectSpecWifi()) {
				showConnectedSpecWifi();
				// A login is attempted only for a user who is already logged in. Otherwise the
				// connected view stays, with its button hidden.
				boolean isLogin = launchController.checkIfLogin();
				if (isLogin) {
					if (LoginState.VailLogin.equals(launchController.loginFreeWifi())) {
						showAuthenticationWifiView();
					}
				}
			} else {
				// If the connection fails, the refresh view sets the tag to UNKNOWN.
				showRefreshWifiView();
			}
		}
		/** 刷新Wifi */
		else if (state == WifiState.WIFI_UNKNOWN) {
			// Only the search starts here; the outcome arrives later as a WifiSearchEvent.
			launchController.searchWifi();
		} 
		else if(state == WifiState.WIFI_NEED_AUTHENTICATION){
			// The toast is armed before the login, so a failure reported by WepiLoginEvent shows
			// it once. The return value is ignored here. Without a login, the user is sent to
			// choose an auth method.
			if(launchController.checkIfLogin()){
				activeShownLoginToastOnce();
				launchController.loginFreeWifi();
			} else {
				showAuthMethodSelector();	
			}
		}
	}

	/**
	 * 选择认证方式 
	 */
	private void showAuthMethodSelector() {
		tvNoneAp.setVisibility(View.GONE);

		Intent startWifiVerifyIntent = new Intent();
		// The activity is started by class name within this package.
		startWifiVerifyIntent.setClassName(this.getPackageName(),
				"cn.evsario.wifi.account.component.WifiVerifyActivity");
		startActivity(startWifiVerifyIntent);
		return;
	}

	/**
	 * 连接威Pi的视图
	 */
	private void showConnectedSpecWifi() {
		// The button is hidden in this state, so clicks cannot reach the CONNECTED tag.
		btnWifiOperation.setTag(WifiState.WIFI_CONNECTED);
		tvWifiApDesc.setText(R.string.wifi_second_title_access);
		tvOnlineTips.setText(R.string.wifi_tips_online);
		tvOnlineTips.setVisibility(View.VISIBLE);
		btnWifiOperation.setText(R.string.wifi_btn_security_verify);
		btnWifiOperation.setVisibility(View.GONE);
		tvNoneAp.setVisibility(View.GONE);
	}

	/**
	 * wifi连接中视图
	 */
	private void showWifiOpeningView() {
		// 当wifi为已关闭时才显示
		if (WifiState.WIFI_CLOSED.equals(btnWifiOperation.getTag())) {
			tvWifiApDesc.setText(R.string.wifi_second_title_opening);
			tvOnlineTips.setVisibility(View.GONE);
			btnWifiOperation.setVisibility(View.GONE);
		}

		// This runs even when the tag is not CLOSED, so the no-AP hint is always cleared.
		tvNoneAp.setVisibility(View.GONE);
	}
	
	/**
	 * wifi已打开,但未连接视图
	 */
	private void showOpenedWifiView() {
		Object currentState = btnWifiOperation.getTag();
		boolean isClosed = WifiState.WIFI_CLOSED == currentState;
		
		/*当前关闭状态->转已打开未连接*/
		if (isClosed) {
			tvWifiApDesc.setText(R.string.wifi_second_title_access);
			tvOnlineTips.setText(R.string.wifi_tips_online);
			btnWifiOperation.setTag(WifiState.WIFI_UNCONNECTED);
			tvOnlineTips.setVisibility(View.VISIBLE);
			tvNoneAp.setVisibility(View.GONE);
		}
	}

	/**
	 * 可一键切换wifi的视图
	 */
	private void showSwitchWifiView() {
		updateApDesc();
		tvOnlineTips.setText(R.string.wifi_tips_login_free);
		tvOnlineTips.setVisibility(View.VISIBLE);
		tvNoneAp.setVisibility(View.GONE);
		btnWifiOperation.setTag(WifiState.WIFI_SWITCHABLE);
		btnWifiOperation.setText(R.string.wifi_btn_switch_onekey);
		btnWifiOperation.setVisibility(View.VISIBLE);
	}
	
	/** 更新展示ssid*/
	private void updateApDesc() {
		String ssid = launchController.queryConnectedSSID();
		boolean connected = launchController.checkConnectedSpecWifi();
		String secondTitle = null;
		// An empty SSID or the literal "0x" gives the error title. Otherwise the SSID is formatted
		// with " WiFi"; for example, "Cafe" becomes "Cafe WiFi". A connection to the special
		// network overrides both with the in-use title.
		if("0x".equals(ssid) || StringUtils.isEmpty(ssid)){
			secondTitle = getResources().getString(
					R.string.wifi_second_title_error);
		} else {
			secondTitle = getResources().getString(
					R.string.wifi_second_title_other, ssid + " WiFi");	
		}
		
		if(connected){
			secondTitle = getResources().getString(
					R.string.wifi_second_title_using);
		}
		tvWifiApDesc.setText(secondTitle);
	}

	public void onEventMainThread(WifiSearchEvent event) {
		boolean isCoverArea = false;
		// A scan counts as a covered area when it holds "Mellerex" or matches the injected SSID
		// config; a null config leaves only the "Mellerex" check.
		if(event.ssids.contains("Mellerex") || 
				(ssidCfg != null && ssidCfg.match(event.ssids))){ isCoverArea = true; }
		// Only the unconnected, closed and unknown states react to scans, so a scan result never
		// overwrites a connected, switchable or login view.
		Object currentState = btnWifiOperation.getTag();
		boolean isUnconnected = (WifiState.WIFI_UNCONNECTED == currentState
				|| WifiState.WIFI_CLOSED == currentState
				|| WifiState.WIFI_UNKNOWN == currentState);
		
		if (isUnconnected) {
			if(isCoverArea) {
				showSwitchWifiView();	
			} else {
				showOutOfServeAreaView();
			}	
		}
	}

	/**
	 * 展示非可服务区域
	 */
	private void showOutOfServeAreaView() {
		String cnnType = launchController.queryConnectedType();
		String secondTitle = getResources().getString(
				R.string.wifi_second_title_other, cnnType);
		tvWifiApDesc.setText(secondTitle);
		tvNoneAp.setVisibility(View.VISIBLE);
		tvOnlineTips.setText(R.string.wifi_tips_open_required);
		tvOnlineTips.setVisibility(View.VISIBLE);
		// The UNKNOWN tag with the refresh label makes the next click search again.
		btnWifiOperation.setTag(WifiState.WIFI_UNKNOWN);
		btnWifiOperation.setText(R.string.wifi_btn_refresh);
		btnWifiOperation.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据wifi是否被打开切换不同视图
	 */
	public void onEventMainThread(WifiStateChangedEvent event) {
		// curState is read before showOpenedWifiView may change the tag. For example, going from
		// CLOSED to opened on a non-special network sets UNCONNECTED, but the pre-event CLOSED is
		// not SWITCHABLE, so the refresh view follows.
		Object curState = btnWifiOperation.getTag();
		if (event.wifiOpened) { //情况1:wifi已打开		
			if(btnWifiOperation.getTag() == WifiState.WIFI_CLOSED){
				showOpenedWifiView(); //已打开但未连接的视图
			}
			if (launchController.checkConnectedSpecWifi()) //且为特殊wifi
			{
				updateApDesc();
				// Only LoginError changes the view here. Other results keep the description set by
				// updateApDesc.
				if (LoginState.LoginError.equals(launchController.loginFreeWifi())) {
					showSecurityAuthWifiView();
				}
			} 
			else { //非特殊wifi
				if (!WifiState.WIFI_SWITCHABLE.equals(curState)) {
					showRefreshWifiView();
				}
			}
		} 
		else { //情况2:wifi已关闭
			showClosedWifiView();
		}
	}

	private void showSecurityAuthWifiView() {
		// Once the screen is authorized, later failures cannot push it back to the verify view.
		if (!WifiState.WIFI_AUTHORIZATION
				.equals(btnWifiOperation.getTag())) {
			tvWifiApDesc.setText(R.string.wifi_second_title_connected);
			tvOnlineTips.setText(R.string.wifi_tips_security);
			btnWifiOperation.setTag(WifiState.WIFI_NEED_AUTHENTICATION);
			btnWifiOperation.setVisibility(View.VISIBLE);
			btnWifiOperation.setText(R.string.wifi_btn_security_verify);
			tvNoneAp.setVisibility(View.GONE);
		}
	}
	
	/** 威Pi登录结果提示*/
	public void onEventMainThread(WepiLoginEvent event) {
		/*威Pi登录成功后，尝试更新ssid配置*/
		if (event.loginWepi) {
			launchController.tryUpdateSSIDCfg();
		}

		// Success needs both flags. On failure in the authorized state, both view calls do
		// nothing, and only the armed toast can appear.
		if (event.loginWepi && event.loginWifi) {
			WiFiUtil.triggerKeeplive();
			showAuthenticationWifiView();
		} else {
			showSecurityAuthWifiView();
			showLoginFailView();

			if(shownLoginToastOnce){
				shownLoginToastOnce = false;
				showToastLong("WiFi登录失败");
			}
		}
	}

	/**
	 * 认证失败
	 */
	private void showLoginFailView() {
		// The failure text replaces the tips only while authentication is pending.
		if (WifiState.WIFI_NEED_AUTHENTICATION.equals(btnWifiOperation
				.getTag())) {
			tvOnlineTips.setText(R.string.wifi_tips_login_fail);
		}
	}

	/**
	 * 授权成功
	 */
	private void showAuthenticationWifiView() {
		btnWifiOperation.setTag(WifiState.WIFI_AUTHORIZATION);
		btnWifiOperation.setVisibility(View.GONE);
		String ssid = launchController.queryConnectedSSID();
		// An exact match on the special SSID selects the alternative title and tips.
		if(SPEC_TIPS_SSID.equals(ssid)){
			tvWifiApDesc.setText(R.string.wifi_second_title_using_114free);
			tvOnlineTips.setText(R.string.wifi_tips_online_114free);
		}else{
			tvWifiApDesc.setText(R.string.wifi_second_title_using);
			tvOnlineTips.setText(R.string.wifi_tips_online);
		}
		
		tvOnlineTips.setVisibility(View.VISIBLE);
		tvNoneAp.setVisibility(View.GONE);
	}

	private void showRefreshWifiView() {
		tvNoneAp.setVisibility(View.VISIBLE);
		btnWifiOperation.setTag(WifiState.WIFI_UNKNOWN);
		btnWifiOperation.setText(R.string.wifi_btn_refresh);
		btnWifiOperation.setVisibility(View.VISIBLE);
		String typeName = launchController.queryConnectedType();
		String tips = getResources().getString(R.string.wifi_second_title_error);
		// A null type gives the error title; otherwise the type is formatted into the title
		// template.
		if (typeName != null) {
			tips = getResources().getString(R.string.wifi_second_title_other, typeName);
		}
		tvWifiApDesc.setText(tips);
		tvOnlineTips.setText(R.string.wifi_tips_online);
		tvOnlineTips.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: //返回键时将应用退到后台
			// Back sends the task to the background instead of passing the key on, so the activity
			// is kept.
			moveTaskToBack(true);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * The click handler uses this to arm the one-shot failure toast, and outside callers can use
	 * it too.
	 */
	public void activeShownLoginToastOnce(){
		shownLoginToastOnce = true;
	}

}
