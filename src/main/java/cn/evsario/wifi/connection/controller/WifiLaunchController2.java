/*
 * Scans for and joins configured free Wi-Fi networks, watches connectivity broadcasts, and runs a
 * backend portal login or logout for the current account. Results leave through EventBus events
 * (WifiSearchEvent, WifiStateChangedEvent, WifiAuthState) and through per-user shared preferences
 * read back by the query methods. initWiFiActionExecutor must run before executeWiFiOnlineAction
 * or executeWiFiOfflineAction do anything, because both skip while the handler is null. Login and
 * logout actions then run one at a time on a single background HandlerThread. The isSmartWifi flag
 * set by the login action is read by the notify methods to label the stored result.
 */
package cn.evsario.wifi.connection.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.component.BaseController;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.annotation.Inject;
import cn.evsario.core.model.vo.WifiAuthResult;
import cn.evsario.core.model.vo.WifiCommonSsidResult;
import cn.evsario.core.service.FreeWifiService;
import cn.evsario.core.tool.AsyncTask;
import cn.evsario.core.tool.BaseSharedPreferences;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.utils.FileCacheUtil;
import cn.evsario.utils.NetworkUtilities;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.connection.component.WiFiScanner;
import cn.evsario.wifi.connection.model.WifiAuthState;
import cn.evsario.wifi.connection.model.WifiSearchEvent;
import cn.evsario.wifi.connection.model.WifiStateChangedEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

public class WifiLaunchController2 extends BaseController {
	/**
	 * Values sent as the "error" field by recordAuthResult: "0" for a successful step, "1" for a
	 * failed one.
	 */
	private static final String AUTH_SUCCESS = "0";					//无误
	private static final String AUTH_ERROR = "1";					//异常
	private static final String	TAG = "WifiLaunchController2";
	private final Context context;
	/**
	 * Guards the lazy creation of wifiManager in getWifiManager.
	 */
	private final Object lockObject = new Object();

	/**
	 * Injected by the container. connectSpecWifi, detectCommonWifi and isConnectedCommonWifi call
	 * it directly and so need it set; only checkConnectedSpecWifi tolerates null.
	 */
	@Inject(name="SSIDConfigurator")
	private SSIDConfigurator mSSIDConfig;

	/**
	 * Volatile because it is cleared from the scanner callbacks. It is set before the scan starts
	 * and cleared in both the success and the failure callback, so at most one scan is in flight.
	 */
	private volatile boolean isSearching = false;

	private WifiManager wifiManager;

	/**   BroadcastReceiver for connectivity and supplicant state changes.   */
	private BroadcastReceiver networkChangedReceiver;
	private ExecutorService serializedActionExecutor;

	/**
	 * account and userId are read once here from global prefs. An empty account makes the login
	 * action abort.
	 */
	public WifiLaunchController2(Context context){
		this.context = context;
		this.account = WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_NAME, "");
		this.userId = WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_ID, "");
	}

	private HandlerThread mWifiActionExecutor;
	private Handler mWifiActionHandler;
	private WiFiLoginAction mWiFiLoginAction;
	private WiFiLogoutAction mWiFiLogoutAction;

	/**
	 * Caches messages found by getErrorMsg, keyed by error code. The keys are boxed Integers held
	 * weakly, so an entry can be collected, and the code is then looked up again.
	 */
	private WeakHashMap<Integer, String> cachedErrorMessages = new WeakHashMap<Integer,String>();

	/**
	 * Safe to call repeatedly, because each part is created only when null. The handler is bound
	 * to the thread's looper, so posted actions run in order off the main thread. Uncaught
	 * exceptions on that thread are only logged.
	 */
	public void initWiFiActionExecutor(){
		if(mWifiActionExecutor == null){
			mWifiActionExecutor = new HandlerThread("WifiActionExecutor");
			mWifiActionExecutor.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					Log.d(TAG, "线程出现异常" + thread.getId(), ex);
				}
			});
			mWifiActionExecutor.start();
		}
		if(mWiFiLoginAction == null){
			mWiFiLoginAction = new WiFiLoginAction(this);
		}
		if(mWiFiLogoutAction == null){
			mWiFiLogoutAction = new WiFiLogoutAction(this);
		}
		// The handler is created after the thread has started, because getLooper needs a running
		// thread to return its looper.
		if(mWifiActionHandler == null){
			mWifiActionHandler = new Handler(mWifiActionExecutor.getLooper());
		}
	}

	/**
	 * 检查wifi开启状态
	 *
	 * @return
	 */
	public boolean checkWifiOpenState() {
		WifiManager wifiMgr = getWifiManager();

		return wifiMgr.isWifiEnabled();
	}

	/**
	 * 开启wifi开关
	 *
	 * @return
	 */
	public boolean openWifi() {
		WifiManager wifiMgr = getWifiManager();
		// Enabling the radio completes asynchronously. The scan below therefore starts at once,
		// and any failure comes back as a WifiSearchEvent carrying an error type. The method
		// returns true whatever the outcome.
		wifiMgr.setWifiEnabled(true);
		searchWifi();
		return true;
	}

	private WifiManager getWifiManager() {
		if (wifiManager == null) {
			synchronized (lockObject) {
				if (wifiManager == null) {
					wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				}
			}
		}
		return wifiManager;
	}

	/**
	 * Calls made while a scan is running are dropped, not queued. On success the event carries the
	 * SSID list and a null error; on failure it carries an empty list and the error type.
	 */
	public void searchWifi() {
		if(!isSearching) {
			isSearching = true;
			WiFiScanner scanner = new WiFiScanner(context, new WiFiScanner.SearchWifiListener() {
				@Override
				public void onSearchWifiFailed(WiFiScanner.ErrorType errorType) {
					EventBus.getDefault().post(new WifiSearchEvent(Collections.EMPTY_LIST, errorType));
									isSearching = false;
				}

				@Override
				public void onSearchWifiSuccess(List<String> result) {
					EventBus.getDefault().post(new WifiSearchEvent(result, null));
									isSearching = false;
				}

			});
			scanner.search();
		}
	}

	/**
	 * 检查当前连接的wifi是否为指定的wifi名称<br>
	 * 连接成功且名称符合返回true，连接失败或者为非指定名称返回false
	 *
	 * @return
	 */
	public boolean checkConnectedSpecWifi() {
		// True only while Wi-Fi is connected and the unquoted SSID either matches mSSIDConfig or
		// equals Config.WIFI_SPEC_SSID.
		boolean connected = false;

		WifiManager wifiMgr = getWifiManager();
		if (NetworkUtilities.isWifiConnected()) {
			final WifiInfo connInfo = wifiMgr.getConnectionInfo();
			String pureSSID = NetworkUtilities.purifySSID(connInfo);

			connected =  (mSSIDConfig != null && mSSIDConfig.match(pureSSID)) || Config.WIFI_SPEC_SSID.equals(pureSSID);
		}

		return connected;
	}

	public String queryConnectedType(){
		ConnectivityManager cnnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nif = cnnMgr.getActiveNetworkInfo();
		// Falls back to "WiFi" when there is no active network.
		String cnnTypeName = "WiFi";
		if(nif != null){
			cnnTypeName = nif.getTypeName();
		}
		return cnnTypeName;
	}

	public String queryConnectedWifiName(){
		return queryConnectedSSID();
	}

	/**
	 * 连接指定的WiFi
	 */
	public boolean connectSpecWifi() {
		// Returns false when the radio is off and true at once when already on a matching network.
		// Otherwise it collects scan results whose unquoted SSID matches mSSIDConfig and looks for
		// an enabled saved configuration for one of them. It enables that configuration with
		// disableOthers true, or adds a new configuration for the first match. The result is
		// enableNetwork's boolean, and it stays false when no scan result matched.
		boolean result = false;

		WifiManager wifiMgr = getWifiManager();
		if (!wifiMgr.isWifiEnabled()) {
			return result;
		}

		if (checkConnectedSpecWifi()) {
			// 在指定wifi中，不做处理
			return true;
		}

		List<String> freeSSIDs = new ArrayList<String>();

		// 找出指定的WiFi
		Iterator<ScanResult> iterator = wifiMgr.getScanResults().iterator();
		while (iterator.hasNext()) {
			ScanResult sr = iterator.next();

			String pureSSID = null;
			if (!StringUtils.isEmpty(sr.SSID)) {
				// The regex strips one leading and one trailing quote, e.g. "\"Free\"" becomes
				// Free.
				pureSSID = sr.SSID.replaceAll("^\"|\"$", "");
			}
			Log.d(getClass().getName(), "wifi ssid match : " + pureSSID);

			if (pureSSID != null && mSSIDConfig.match(pureSSID)) {
				freeSSIDs.add(sr.SSID);
			}
		}

		// 找到指定的wifi
		if (!freeSSIDs.isEmpty()) {

			// 获取已配置过的指定wifi
			List<WifiConfiguration> wifiCfgs = wifiMgr.getConfiguredNetworks();
			WifiConfiguration specCfg = null;
			Iterator<WifiConfiguration> cfgIterator = wifiCfgs.iterator();
			while (cfgIterator.hasNext()) {
				WifiConfiguration cfg = cfgIterator.next();

				String cfgSsid = null;
				if (cfg.SSID != null) {
					cfgSsid = cfg.SSID.replaceAll("^\"|\"$", "");
				}

				// Only configurations whose status is ENABLED count, and the first such match
				// wins.
				if (WifiConfiguration.Status.ENABLED == cfg.status	&& cfgSsid != null && freeSSIDs.contains(cfgSsid)) {
					specCfg = cfg;
					break;
				}
			}

			//动态判断是否为公共wifi
			if(specCfg != null){
				String mac = specCfg.BSSID;
				Log.d(TAG, "match wifi mac : " + mac);
				WifiCommonSsidResult wifiCommonSsidResult = mSSIDConfig.matchCommonwifiByMacOrSsid(mac, specCfg.SSID);
				if(wifiCommonSsidResult != null){
					Log.d(TAG, "match connected common wifi ssid : " + specCfg.SSID + " , mac : " + mac);
					NetworkUtilities.updateWifiConfiguration(specCfg,wifiCommonSsidResult.getPassword());
					WifiStateChangedEvent event = new WifiStateChangedEvent(true, true);
					event.wifiType = WifiStateChangedEvent.WIFI_TYPE_COMMON;
					EventBus.getDefault().post(event);
				}
			}

			// 得到配置后可用，则连接否则添加配置
			result = wifiMgr.enableNetwork(specCfg == null ? addSpecWifiCfg(wifiMgr, freeSSIDs.get(0)) : specCfg.networkId, true);
		}

		return result;
	}

	/**
	 * 查询已连接的SSID
	 *
	 * @return
	 */
	public String queryConnectedSSID() {
		// All quote characters are removed, not only the outer ones. A null SSID gives "", and a
		// null connection info gives a fixed placeholder text.
		String ssidText = null;
		WifiManager wifiMgr = getWifiManager();
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if(wifiInfo != null) {
			String ssid = wifiInfo.getSSID();
			ssidText = ssid == null ? "" : ssid.replaceAll("\"", "");
		}else{
			ssidText = "未知";
		}
		return ssidText;
	}

	/**
	 * 添加指定的WiFi
	 *
	 * @param wifiMgr
	 */
	public int addSpecWifiCfg(WifiManager wifiMgr, String defaultSSID) {
		// Returns -1 when wifiMgr is null, and otherwise the id from addNetwork. A known common
		// Wi-Fi gets a configuration built from its SSID, password and scanned security type, and
		// a success record is sent to the server. Any other SSID gets an open configuration.
		int netId = -1;
		if(wifiMgr == null){
			return netId;
		}
		WifiCommonSsidResult wifiCommonSsidResult = detectCommonWifi(wifiMgr, defaultSSID); //是否是公共wifi
		WifiConfiguration wfc = new WifiConfiguration();
		if(wifiCommonSsidResult != null){
			Log.d(TAG, "common wifi security type : " +  wifiCommonSsidResult);
			wfc = NetworkUtilities.CreateWifiInfo(wifiCommonSsidResult.getSsid(), wifiCommonSsidResult.getPassword(), wifiCommonSsidResult.getSecurityType());
			recordAuthResult(AUTH_SUCCESS, "创建公共wifi：" + wifiCommonSsidResult.getSsid());
		}else{
			createDefaultOpenWifi(defaultSSID, wfc);
		}
		netId = wifiMgr.addNetwork(wfc);
		return netId;
	}

	private static void createDefaultOpenWifi(String defaultSSID, WifiConfiguration wfc) {
		// WifiConfiguration expects a quoted SSID, so the name is wrapped in quotes, e.g. Free
		// becomes "\"Free\"". A null name falls back to Config.WIFI_SPEC_SSID.
		wfc.SSID = "\"".concat(defaultSSID != null ? defaultSSID : Config.WIFI_SPEC_SSID).concat("\"");
		wfc.status = WifiConfiguration.Status.DISABLED;
		wfc.priority = 1;

		// SSID对应的加密方式
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		wfc.allowedAuthAlgorithms.clear();

		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	}

	/**
	 * Only the first scan result whose unquoted SSID equals defaultSSID is checked. The loop
	 * breaks after it whether or not it matched, so other access points with the same name are not
	 * tried.
	 */
	private WifiCommonSsidResult detectCommonWifi(WifiManager wifiMgr, String defaultSSID) {
		WifiCommonSsidResult wifiCommonSsidResult = null;
		for (ScanResult sr : wifiMgr.getScanResults()) {
			String pureSSID = null;
			if (!StringUtils.isEmpty(sr.SSID)) {
				pureSSID = sr.SSID.replaceAll("^\"|\"$", "");
			}
			if(!defaultSSID.equals(pureSSID)){
				continue;
			}

			wifiCommonSsidResult = mSSIDConfig.matchCommonwifiByMacOrSsid(sr.BSSID, defaultSSID);
			if(wifiCommonSsidResult != null){
				wifiCommonSsidResult.setSecurityType(getScanResultSecurity(sr));
			}
			break;
		}
		return wifiCommonSsidResult;
	}

	/**
	 * Gets the Security of the given ScanResult
	 */
	public static String getScanResultSecurity(ScanResult scanResult) {
		final String cap = scanResult.capabilities;
		final String[] securityModes = { "WEP", "PSK", "EAP" };
		// Scanning from the end gives EAP priority over PSK, and PSK over WEP. For example
		// "[WPA2-PSK-CCMP][ESS]" yields "PSK", "[WPA2-EAP-CCMP]" yields "EAP", and text with none
		// of the three yields "Open".
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				return securityModes[i];
			}
		}

		return "Open";// OPEN;
	}


	/**
	 * Every connectivity or supplicant broadcast posts a WifiStateChangedEvent. "Opened" means the
	 * active network is Wi-Fi; "connected" further needs it to be available and connected.
	 */
	public void catchUpWifiChangedAction(){
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		networkChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if(Config.DEBUG){
					debugIntent(intent, "debug_intent");
				}
				boolean wifiOpened = (info != null && ConnectivityManager.TYPE_WIFI == info.getType());
				boolean wifiConnected = (wifiOpened && info.isAvailable() && info.isConnected());

				EventBus.getDefault().post( new WifiStateChangedEvent(wifiOpened, wifiConnected) );

				String action = intent.getAction();
				if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)){
					int errorInt = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);

					// On an authentication error the user is shown a toast. Every saved network is
					// then re-enabled with disableOthers false, which leaves them all eligible for
					// connection again.
					if(WifiManager.ERROR_AUTHENTICATING == errorInt){
						WepiToastUtil.showLong(context, "连接失败。请您在\"微派团队\"里反馈问题，我们将尽快为您解决！");
						List<WifiConfiguration> wifiConfigurationList = getWifiManager().getConfiguredNetworks();
						for(WifiConfiguration wc : wifiConfigurationList){
							getWifiManager().enableNetwork(wc.networkId, false);
						}
					}

				}

			}
		};
		context.registerReceiver(networkChangedReceiver, filter);
	}

	/**
	 * Logs the action, the component and every extra at verbose level, or "no extras".
	 */
	private void debugIntent(Intent intent, String tag){
		Log.v(tag, "action: " + intent.getAction());
		Log.v(tag, "component: " + intent.getComponent());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key: extras.keySet()) {
				Log.v(tag, "key [" + key + "]: " + extras.get(key));
			}
		}
		else {
			Log.v(tag, "no extras");
		}
	}

	public void ignoreWifiChangedAction(){
		// The receiver field is cleared, so a second call does not unregister the same receiver again.
		if(networkChangedReceiver != null){
			context.unregisterReceiver(networkChangedReceiver);
			networkChangedReceiver = null;
		}
	}


	/**
	 * 表明当前已连接的WiFi是否为认证请求禁止的SSID
	 * @return
	 */
	public boolean isConnectedDisableSSID(){
		// The comparison ignores case, and an empty connected or stored SSID gives false. The
		// stored SSID is set by the logout action and cleared by resetDisableSSIDIfConnected.
		String cnnSSID = queryConnectedSSID();
		String disSSID = getSp().getString("FREE_WIFI_DISABLE_SSID", "");
		Log.d(TAG, String.format("cnnSSID=%s, disSSID=%s", cnnSSID, disSSID));
		return !StringUtils.isEmpty(cnnSSID) && !StringUtils.isEmpty(disSSID) && cnnSSID.equalsIgnoreCase(disSSID);
	}

	public String account;
	public String userId;

	private void recordAuthResult(String resultCode, String msg){
		// Sent through AsyncTask with the request as params[0]. The callbacks are empty, so the
		// response and any error are ignored.
		Request request = FreeWifiService.buildWifiLoggerRequest(account);
		request.setExtend("errorMsg", msg);
		request.setExtend("error", resultCode);

		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback(){
			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				Request request = (Request) params[0];
				return ServiceFacade.App.callService(request);
			}

			@Override
			public void onPostExecute(Object result) {
			}

			@Override
			public void onError(Exception result) {
			}

		}, request);
	}

	/**
	 * Set by WiFiLoginAction: true only when the online request returns code 200124. Read for log
	 * text and for the stored FREE_WIFI_TYPE.
	 */
	private boolean isSmartWifi;

	/**
	 * 后台登陆认证wifi
	 */
	public void executeWiFiOnlineAction(){
		// Skipped on a common Wi-Fi or before initWiFiActionExecutor. Removing the pending action
		// before reposting it with a 1 s delay collapses calls made within that second into one
		// run.
		if(!isConnectedCommonWifi() && mWifiActionHandler != null){
			mWifiActionHandler.removeCallbacks(mWiFiLoginAction);
			mWifiActionHandler.postDelayed(mWiFiLoginAction, 1000L);
		}
	}


	/**
	 * 后台登出wifi
	 */
	public void executeWiFiOfflineAction(){
		// Same debounce as the online action, applied to the logout action. A pending login is
		// left in place.
		if(!isConnectedCommonWifi() && mWifiActionHandler != null){
			mWifiActionHandler.removeCallbacks(mWiFiLogoutAction);
			mWifiActionHandler.postDelayed(mWiFiLogoutAction, 1000L);
		}
	}

	protected void notifyWiFiLoginAbort(){
		notifyWiFiLoginAbort(null);
	}

	/**
	 * 通知异常结束认证
	 */
	protected void notifyWiFiLoginAbort(String msg){
		//取消已保存的认证时间
		BaseSharedPreferences sp = getSp();
		// Writes -1 as the login time, while a failure writes 0 and a success writes the current
		// time. The no-argument overload posts a null message.
		sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1L);
		Log.d(TAG, String.format("账号 %s 未登录 %s wifi", account, isSmartWifi ? "smart" : "wepi"));

		EventBus.getDefault().post(new WifiAuthState(false, msg));
	}

	/**
	 * 通知认证失败
	 */
	protected void notifyWiFiLoginFailure(WifiAuthResult authResult){
		//取消已保存的认证时间
		BaseSharedPreferences sp = getSp();
		// authResult must be non-null because its errorCode is read. Only code 200128 has its
		// message replaced by text from the error table.
		sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", 0L);
		Log.d(TAG, String.format("账号 %s 登录 %s wifi失败", account, isSmartWifi ? "smart" : "wepi"));
		WifiAuthState state = new WifiAuthState(authResult);
		state.isAuth = false;
		if(authResult.errorCode == 200128){
			state.message = getErrorMsg(context, authResult.errorCode);
		}
		EventBus.getDefault().post(state);
	}

	/**
	 * Lookup order is the in-memory cache, then the properties cached by FileCacheUtil under
	 * Config.URL_CODE_ERROR, then the bundled msg.txt read as UTF-8. An unknown code or an
	 * IOException returns "". Only non-empty messages are cached, so unknown codes are looked up
	 * again each time.
	 */
	private String getErrorMsg(Context context, int errorCode) {
		String msg = null;
		if(cachedErrorMessages.containsKey(errorCode)){
			msg = cachedErrorMessages.get(errorCode);
		}else{
			Properties props = FileCacheUtil.getLocalFile(context, Config.URL_CODE_ERROR);
			if(props == null){
				props = new Properties();
				try {
					props.load(new InputStreamReader(context.getAssets().open("msg.txt"), "UTF-8"));
				} catch (IOException e) {
					Log.e(TAG, "加载错误码表出现异常", e);
					return "";
				}
			}
			msg = props.getProperty(String.valueOf(errorCode), "");
			if(!StringUtils.isEmpty(msg)){
				cachedErrorMessages.put(errorCode, msg);
			}
		}
		return msg;
	}

	/**
	 * 通知认证成功
	 */
	protected void notifyWiFiLoginSuccess(WifiAuthResult lastResult){
		//设置登录时间
		long now = System.currentTimeMillis();
		BaseSharedPreferences sp = getSp();
		sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", now);
		sp.setStringByUserId(userId, "FREE_WIFI_TYPE", isSmartWifi ? "smart" : "wepi");
		Log.d(TAG, String.format("账号 %s 登录 %s wifi成功", account, isSmartWifi ? "smart" : "wepi"));

		WifiAuthState curAuthState = new WifiAuthState(lastResult);
		curAuthState.isAuth = true;

		//如果自动切换为微派wifi，需要重置屏蔽的SSID
		resetDisableSSIDIfConnected();

		EventBus.getDefault().post(curAuthState);
	}

	private void resetDisableSSIDIfConnected() {
		String disSSID = getSp().getString("FREE_WIFI_DISABLE_SSID", "");
		// Clears the stored disabled SSID only when it equals the currently connected SSID.
		if(disSSID.equals(queryConnectedSSID())){//连接
			getSp().setString("FREE_WIFI_DISABLE_SSID", "");
		}
	}

	protected Response trySmartWiFiAuth(String account,	WifiAuthResult lastResult) {
		// The password comes from the USER_PASSWORD_KEY preference, empty by default. The call is
		// synchronous and runs on the action thread.
		String password = getSp().getString("USER_PASSWORD_KEY", "");
		Request request = FreeWifiService.buildSmartWifiRequest(account, password, lastResult);
		return ServiceFacade.App.callService(request);
	}

	public Response trySearchInsitituteWifiAuth(String account,	WifiAuthResult lastResult) {
		// Synchronous call built from lastResult only; account is used just for the log line.
		Log.d(getClass().getName(), String.format("研究院wifi登陆account [%s] url:[%s]", account, lastResult.loginUrl ));
		Request request = FreeWifiService.buildSearchInsitituteWifiLoginRequest(lastResult);
		return ServiceFacade.App.callService(request);
	}

	/**
	 * Logout records the current SSID as disabled, so that isConnectedDisableSSID reports true. It
	 * then sends the offline request. Success, failure and exceptions all end in
	 * notifyWiFiLoginAbort; only the message differs.
	 */
	private class WiFiLogoutAction implements Runnable {

		private WifiLaunchController2 ctxCtrl;

		public WiFiLogoutAction(WifiLaunchController2 ctxCtrl){
			this.ctxCtrl = ctxCtrl;
		}

		@Override
		public void run() {
			Log.d(TAG, "start wifi logout action");
			try {
				ctxCtrl.getSp().setString("FREE_WIFI_DISABLE_SSID", ctxCtrl.queryConnectedSSID());//logout wifi disable
				Request request = FreeWifiService.buildWifiOfflineRequest(account);
				Response response = ServiceFacade.App.callService(request);

				String msg = "微WiFi下线失败！";
				if(response != null && Response.RESULT_SUCCESS == response.getResultCode()){
					msg = "微WiFi下线成功！";
				}
				ctxCtrl.notifyWiFiLoginAbort(msg);
			} catch (Exception ex) {
				Log.w(TAG, ex);
				ctxCtrl.notifyWiFiLoginAbort("微WiFi下线失败！");
			}
		}

	}

	/**
	 * wifi认证线程
	 */
	private class WiFiLoginAction implements Runnable {
		private WifiLaunchController2 ctxCtrl;

		public WiFiLoginAction(WifiLaunchController2 ctxCtrl){
			this.ctxCtrl = ctxCtrl;
		}

		@Override
		public void run() {
			Log.d(TAG, "start wifi login action");
			try {
				if(!NetworkUtilities.isWifiConnected() || StringUtils.isEmpty(account)){
					isSmartWifi = false;
					ctxCtrl.notifyWiFiLoginAbort();
					return;
				}

				Response response = ServiceFacade.App.callService(FreeWifiService.buildWifiOnlineRequest(account));

				isSmartWifi = (response != null && 200124 == response.getResultCode());
				WifiAuthResult authResult = null;
				if(response != null){
					authResult = (WifiAuthResult)response.getResult();
				}
				if(isSmartWifi && authResult != null){
					//是否需要收费
					WePiPrefs.getGlobalInstance().setInt("FREE_WIFI_NEED_PAY", (authResult.isNeededRecharge() ? 2 : authResult.isNeededPay() ? 1 : 0));

					//认证状态判断,如果用户收费并且已欠费，不要尝试认证用户，避免锁定账号，需通知到前端，提示用户收费
					if (authResult.isNeededRecharge()) {
						ctxCtrl.notifyWiFiLoginFailure(authResult);
						return;
					}

					// A free customer always proceeds. A non-free one proceeds only when payment
					// is needed and the result is valid; e.g. needing payment but invalid fails
					// here.
					if (!authResult.isFreeCustomer() && (!authResult.isNeededPay() || !authResult.isValid())) {
						ctxCtrl.notifyWiFiLoginFailure(authResult);
						return;
					}

					//向服务端发起类型wifi登陆认证请求
					response = ctxCtrl.trySmartWiFiAuth(account, authResult);
				}

				//清除研究院缓存wifi
				cleanSearchInsitituteWifiCache();

				if(response != null && response.getResultCode() == 200127){
					Log.d(getClass().toString(), "研究院wifi登陆...");
					//保存研究院登录BSSID
					WifiInfo connInf = NetworkUtilities.queryConnectedWifiInfo();
					getSp().setStringByUserId(account, "WIFI_SEARCH_INSTITUTE.BSSID", connInf.getBSSID());
					// An isDefaultPwd of 1 is stored as true; any other value is stored as false.
					if(authResult.isDefaultPwd == 1){
						getSp().setBooleanByUserId(account, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", true);
					}else{
						getSp().setBooleanByUserId(account, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", false);
					}
					response = ctxCtrl.trySearchInsitituteWifiAuth(account, authResult);
				}

				if(response != null){
					//认证成功
					if(response.getResultCode() == 0){
						ctxCtrl.notifyWiFiLoginSuccess(authResult);
						recordAuthResult(AUTH_SUCCESS, "");
					}else{
						//认证失败
						if(authResult == null){
							authResult = new WifiAuthResult();
						}
						// A failure keeps the server result code in errorCode, so
						// notifyWiFiLoginFailure can map 200128 to a message.
						authResult.errorCode = response.getResultCode();
						ctxCtrl.notifyWiFiLoginFailure(authResult);
						recordAuthResult(AUTH_ERROR, "服务端返回wifi登陆失败");
					}
				} else {
					//认证异常
					ctxCtrl.notifyWiFiLoginAbort();
					recordAuthResult(AUTH_ERROR, "未发出wifi登陆请求");
				}

			} catch (Exception e) {
				// On an exception the error is logged and reported, and WifiAuthState(false) is
				// posted without touching the stored login time.
				Log.d(TAG, "执行wifi认证逻辑出现异常", e);
				recordAuthResult(AUTH_ERROR, e.getMessage());
				//发布异常结束通知，为触发前端显示使用
				EventBus.getDefault().post(new WifiAuthState(false));
			}
		}
	}

	/**
	 * Shuts down the executor, removes a pending login action, drops the handler and the login
	 * action, and quits the thread. With the handler null, the execute methods do nothing
	 * afterwards.
	 */
	public void destroy() {
		if(serializedActionExecutor != null){
			serializedActionExecutor.shutdown();
			serializedActionExecutor = null;
		}
		if(mWifiActionHandler != null && mWiFiLoginAction != null){
			mWifiActionHandler.removeCallbacks(mWiFiLoginAction);
			mWifiActionHandler = null;
			mWiFiLoginAction = null;
		}

		if(mWifiActionExecutor != null){
			mWifiActionExecutor.quit();
		}
	}

	/**
	 * 当前连接的wifi是否为公共wifi
	 * @return
	 */
	public boolean isConnectedCommonWifi(){
		WifiManager wifiMgr = getWifiManager();
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		// Matches on the connected BSSID or on the SSID exactly as getSSID returns it, without
		// removing quotes.
		WifiCommonSsidResult wifiCommonSsidResult = mSSIDConfig.matchCommonwifiByMacOrSsid(wifiInfo.getBSSID(), wifiInfo.getSSID());
		return wifiCommonSsidResult != null;
	}

	/**
	 * 当前连接的wifi是否为 研究院wifi
	 * @return
	 */
	public boolean isConnectedSearchInsitituteWifi(){
		WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
		String bssid = getSp().getStringByUserId(account, "WIFI_SEARCH_INSTITUTE.BSSID", null);
		// True only when a stored BSSID exists for this account and equals the connected BSSID.
		return !StringUtils.isEmpty(bssid) && bssid.equals(wifiInfo.getBSSID());
	}

	/**
	 * 连接研究院wifi 是否使用默认密码
	 * @return
	 */
	public boolean connectedSearchInsitituteWifiIsDefaultPwd(){
		return getSp().getBooleanByUserId(account, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", false);
	}

	/**
	 * 清除研究院缓存信息
	 */
	public void cleanSearchInsitituteWifiCache() {
		// Resets both per-account keys: the BSSID to null and the default-password flag to false.
		getSp().setStringByUserId(account, "WIFI_SEARCH_INSTITUTE.BSSID", null);
		getSp().setBooleanByUserId(account, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", false);
	}

	private BaseSharedPreferences getSp() {
		// Fetched on each call from the application-wide instance.
		return BaseSharedPreferences.getInstance(WePiApplication.getInstance());
	}

}
