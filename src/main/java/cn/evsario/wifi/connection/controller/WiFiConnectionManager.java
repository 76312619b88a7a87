/*
 * Manages the device's Wi-Fi link and a free Wi-Fi portal login for the account stored in global
 * preferences. Wi-Fi state comes from a WifiManager that is fetched once and reused, and scan
 * results and connectivity changes are posted as EventBus events. Login and logout run as
 * Runnables posted with a one-second delay to a HandlerThread, so initWiFiActionExecutor must run
 * before executeWiFiOnlineAction or executeWiFiOfflineAction can start anything. Each action calls
 * remote services through ServiceFacade, stores the outcome in per-user shared preferences and
 * posts sticky auth events, while recordAuthResult reports attempts on an async task. destroy
 * clears the account, and resetUserInfo reloads it.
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
import android.text.TextUtils;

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
import cn.evsario.core.tool.logger.Log;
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
import cn.evsario.wifi.connection.model.event.WiFiAuthCompletedEvent;
import cn.evsario.wifi.connection.model.event.WiFiAuthRejectedEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

public class WiFiConnectionManager extends BaseController {
	private static final String TAG = "WifiLaunchController2";

	/**
	 * Sent as the "error" extend by recordAuthResult: "0" marks success and "1" marks an error.
	 */
	private static final String AUTH_ERROR = "1", AUTH_SUCCESS = "0";
	/**
	 * Both are copied from global preferences by resetUserInfo. userId keys the login time and
	 * type preferences, and account keys the request builders and the institute preferences. An
	 * empty account makes the login action abort.
	 */
	public String userId;
	public String account;
	private WifiManager wifiManager;
	/**
	 * Guards the lazy creation of wifiManager in getWifiManager.
	 */
	private final Object lockObject = new Object();

	/**
	 * Filled by the container. connectSpecWifi, detectCommonWifi and isConnectedCommonWifi
	 * dereference it directly, so injection must happen before they run.
	 */
	@Inject(name = "SSIDConfigurator")
	private SSIDConfigurator mSSIDConfig;
	private final Context context;

	private ExecutorService serializedActionExecutor;
	/**
	 * The thread and the handler on its looper are created by initWiFiActionExecutor and cleared
	 * by destroy.
	 */
	private HandlerThread mWifiActionExecutor;
	private Handler mWifiActionHandler;

	private BroadcastReceiver networkChangedReceiver;

	private WiFiLoginAction mWiFiLoginAction;
	private WiFiLogoutAction mWiFiLogoutAction;

	/**
	 * Set by the login action when the online response code is 200124. It is used in log text and
	 * stored as FREE_WIFI_TYPE ("smart" or "wepi").
	 */
	private boolean isSmartWifi;

	public WiFiConnectionManager(Context context) {
		this.context = context;
		resetUserInfo();
	}

	/**
	 * Missing preference keys give empty strings, not null.
	 */
	public void resetUserInfo() {
		this.account = WePiPrefs.getGlobalInstance().getString(
				SPConfig.LOG_USER_NAME, "");
		this.userId = WePiPrefs.getGlobalInstance().getString(
				SPConfig.LOG_USER_ID, "");
	}

	/**
	 * Each piece is created only while it is null, so repeated calls are harmless. After destroy,
	 * a new call rebuilds the thread, the handler and the login action.
	 */
	public void initWiFiActionExecutor() {
		if (mWifiActionExecutor == null) {
			mWifiActionExecutor = new HandlerThread("WifiActionExecutor");
			mWifiActionExecutor
					.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						public void uncaughtException(Thread thread,
								Throwable ex) {
							Log.d(TAG, "线程出现异常" + thread.getId(), ex);
						}
					});
			mWifiActionExecutor.start();
		}
		if (mWiFiLoginAction == null) {
			mWiFiLoginAction = new WiFiLoginAction(this);
		}
		if (mWiFiLogoutAction == null) {
			mWiFiLogoutAction = new WiFiLogoutAction(this);
		}
		if (mWifiActionHandler == null) {
			// getLooper only yields a looper for a started thread, so start() above must come
			// first.
			mWifiActionHandler = new Handler(mWifiActionExecutor.getLooper());
		}
	}

	/***
	 * 检测WiFi开关是否打开
	 * 
	 * @return 是否为打开状态
	 */
	public boolean checkWifiOpenState() {
		WifiManager wifiManager = getWifiManager();
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Always returns true and ignores the result of setWifiEnabled. A scan is requested right
	 * away.
	 */
	public boolean openWifi() {
		WifiManager wifiManager = getWifiManager();
		wifiManager.setWifiEnabled(true);

		searchWifi();
		return true;
	}

	/**
	 * Double-checked: a fast unlocked check, then a recheck under lockObject so only one thread
	 * fetches the system service.
	 */
	private WifiManager getWifiManager() {
		if (wifiManager == null) {
			synchronized (lockObject) {
				if (wifiManager == null) {
					wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
				}
			}
		}
		return wifiManager;
	}

	/**
	 * Volatile because the scanner callbacks that reset it may run on another thread.
	 */
	private volatile boolean isSearching = false;

	/***
	 * 主动查找wifi
	 */
	public void searchWifi() {
		// isSearching is set here and reset by the scanner callbacks, so scans do not overlap.
		if (!isSearching) {
			isSearching = true;
			// On failure an empty list is posted with the error type. On success the list is
			// posted with a null type, so subscribers tell the two apart by the type.
			WiFiScanner scanner = new WiFiScanner(context,
					new WiFiScanner.SearchWifiListener() {

						@Override
						public void onSearchWifiFailed(WiFiScanner.ErrorType type) {
							EventBus.getDefault().post(
									new WifiSearchEvent(Collections
											.<String> emptyList(), type));
							isSearching = false;
						}

						@Override
						public void onSearchWifiSuccess(List<String> wifiList) {
							EventBus.getDefault().post(
									new WifiSearchEvent(wifiList, null));
							isSearching = false;
						}
					});
			scanner.search();
		}
	}

	/***
	 * 检测wifi连接,匹配后台接口进行的wifi
	 */
	public boolean checkConnectedSpecWifi() {
		// True only while Wi-Fi is connected and the unquoted SSID matches the configurator or
		// equals Config.WIFI_SPEC_SSID. If mSSIDConfig is null, only the fixed SSID counts.
		WifiManager wifiMgr = getWifiManager();
		boolean cnnSpecWifi = false;
		if (NetworkUtilities.isWifiConnected()) {
			WifiInfo connInfo = wifiMgr.getConnectionInfo();
			String pureSSID = NetworkUtilities.purifySSID(connInfo);

			if ((mSSIDConfig != null && mSSIDConfig.match(pureSSID))
					|| Config.WIFI_SPEC_SSID.equals(pureSSID)) {
				cnnSpecWifi = true;
			}
		}
		return cnnSpecWifi;
	}

	/***
	 * 查询已连接的网络类型
	 */
	public String queryConnectedType() {
		// Falls back to "WiFi" when there is no active network.
		ConnectivityManager cnnMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nif = cnnMgr.getActiveNetworkInfo();
		String cnnTypeName = "WiFi";
		if (nif != null) {
			cnnTypeName = nif.getTypeName();
		}
		return cnnTypeName;
	}

	/***
	 * 查询所连接的wifi名称
	 */
	public String queryConnectedWifiName() {
		return queryConnectedSSID();
	}

	/***
	 * 连接指定的免费wifi
	 */
	public boolean connectSpecWifi() {
		// Returns false when Wi-Fi is off or no scan result matches, and true when already on a
		// matching network. Otherwise it returns what enableNetwork(id, true) reports, which also
		// disables the other networks.
		WifiManager wifiMgr = getWifiManager();
		boolean connected = false;
		if (!wifiMgr.isWifiEnabled()) {
			// 未打开wifi开关
			connected = false;
		} else {
			// 已打开wifi开关，尝试连接指定wifi
			if (checkConnectedSpecWifi()) {
				// 已经连接上
				connected = true;
			} else {
				// 若当前未连接
				String pureSSID;
				List<String> freeSSIDs = new ArrayList<String>();
				List<ScanResult> scanWifis = wifiMgr.getScanResults();
				for (ScanResult sr : scanWifis) {
					if (!StringUtils.isEmpty(sr.SSID)) {
						// Strips one leading and one trailing quote, so "\"Free\"" becomes Free.
						// The list keeps the raw sr.SSID.
						pureSSID = sr.SSID.replaceAll("^\"|\"$", "");
					} else {
						pureSSID = null;
					}
					Log.d(this.getClass().getName(), "wifi ssid match : "
							+ pureSSID);
					if (pureSSID != null && mSSIDConfig.match(pureSSID)) {
						freeSSIDs.add(sr.SSID);
					}
				}

				// With no matching access point in range, connected stays false.
				if (!freeSSIDs.isEmpty()) {
					// 查找已保存的匹配wifi配置，没有则新建
					List<WifiConfiguration> wifiCfgs = wifiMgr
							.getConfiguredNetworks();
					WifiConfiguration specCfg = null;
					// The first saved configuration that passes the check is used, and the loop
					// stops there.
					for (WifiConfiguration cfg : wifiCfgs) {
						String configSsid = null;
						if (cfg.SSID != null) {
							configSsid = cfg.SSID.replaceAll("^\"|\"$", "");
						}

						// Only an enabled saved configuration whose SSID is seen in the free scan
						// list is reused.
						if ((WifiConfiguration.Status.ENABLED == cfg.status) && (configSsid != null)
								&& freeSSIDs.contains(configSsid)) {
							specCfg = cfg;
							break;
						}
					}

					// For a reused configuration that is a common Wi-Fi (matched by BSSID or
					// SSID), the stored password is refreshed and a connected event of type
					// WIFI_TYPE_COMMON is posted.
					if (specCfg != null) {
						String mac = specCfg.BSSID;
						Log.d(TAG, "match wifi mac : " + mac);
						// 公共wifi则更新已保存配置的密码
						WifiCommonSsidResult wifiCommonSsidResult = mSSIDConfig
								.matchCommonwifiByMacOrSsid(mac, specCfg.SSID);
						if (wifiCommonSsidResult != null) {
							Log.d(TAG, "match connected common wifi ssid : "
									+ specCfg.SSID + " , mac : " + mac);
							NetworkUtilities.updateWifiConfiguration(specCfg,
									wifiCommonSsidResult.getPassword());

							WifiStateChangedEvent event = new WifiStateChangedEvent(
									true, true);
							event.wifiType = WifiStateChangedEvent.WIFI_TYPE_COMMON;
							EventBus.getDefault().post(event);
						}
					}
					// With no reusable configuration, a new one is added for the first matching
					// SSID. addNetwork gives -1 when it fails.
					int specNetId = specCfg == null ? addSpecWifiCfg(wifiMgr,
							freeSSIDs.get(0)) : specCfg.networkId;
					connected = wifiMgr.enableNetwork(specNetId, true);
				}
			}
		}

		return connected;
	}

	/***
	 * 查询wifi被连接的SSID
	 */
	public String queryConnectedSSID() {
		// Quotes are removed, a null SSID gives "", and missing connection info gives a fixed
		// placeholder text.
		WifiManager wifiMgr = getWifiManager();
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		String ssidResult = null;
		if (wifiInfo != null) {
			String ssid = wifiInfo.getSSID();
			ssidResult = ssid != null ? ssid.replaceAll("\"", "") : "";
		} else {
			ssidResult = "未知";
		}
		return ssidResult;
	}

	/**
	 * Returns -1 for a null manager. A common Wi-Fi found by detectCommonWifi gets a secured
	 * configuration with its password, and the creation is logged as success. Any other network
	 * gets an open configuration.
	 */
	public int addSpecWifiCfg(WifiManager wifiMgr, String defaultSSID) {
		WifiCommonSsidResult wifiCommonSsidResult;
		int netId = -1;
		if (wifiMgr == null) {
			netId = -1;
		} else {
			wifiCommonSsidResult = detectCommonWifi(wifiMgr, defaultSSID);
			WifiConfiguration wfc = new WifiConfiguration();
			if (wifiCommonSsidResult != null) {
				Log.d(TAG, "common wifi security type : "
						+ wifiCommonSsidResult.getSecurityType());
				wfc = NetworkUtilities
						.CreateWifiInfo(wifiCommonSsidResult.getSsid(),
								wifiCommonSsidResult.getPassword(),
								wifiCommonSsidResult.getSecurityType());
				recordAuthResult(AUTH_SUCCESS, "创建公共wifi："
						+ wifiCommonSsidResult.getSsid());
			} else {
				createDefaultOpenWifi(defaultSSID, wfc);
			}

			netId = wifiMgr.addNetwork(wfc);
		}
		return netId;
	}

	private static void createDefaultOpenWifi(String defaultSSID,
			WifiConfiguration wfc) {
		// WifiConfiguration needs the SSID in quotes, so Free becomes "\"Free\"". A null name
		// falls back to Config.WIFI_SPEC_SSID.
		wfc.SSID = "\"".concat(
				defaultSSID == null ? Config.WIFI_SPEC_SSID : defaultSSID)
				.concat("\"");
		wfc.status = WifiConfiguration.Status.DISABLED;
		wfc.priority = 1;

		// KeyMgmt.NONE makes the network open. The protocol and cipher bits only widen what it may
		// accept.
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wfc.allowedAuthAlgorithms.clear();
		wfc.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		wfc.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	}

	/**
	 * Looks only at the first scan result whose unquoted SSID equals defaultSSID and stops there,
	 * even when that access point is not a common Wi-Fi. defaultSSID must be non-null because
	 * equals is called on it.
	 */
	private WifiCommonSsidResult detectCommonWifi(WifiManager wifiMgr,
			String defaultSSID) {
		WifiCommonSsidResult wifiCommonSsidResult = null;
		List<ScanResult> scanWifis = wifiMgr.getScanResults();
		String pureSSID;
		for (ScanResult sr : scanWifis) {
			if (!StringUtils.isEmpty(sr.SSID)) {
				pureSSID = sr.SSID.replaceAll("^\"|\"$", "");
			} else {
				pureSSID = null;
			}

			if (defaultSSID.equals(pureSSID)) {
				wifiCommonSsidResult = mSSIDConfig.matchCommonwifiByMacOrSsid(
						sr.BSSID, defaultSSID);
				if (wifiCommonSsidResult != null) {
					wifiCommonSsidResult.setSecurityType(getScanResultSecurity(sr));
				}
				break;
			}
		}
		return wifiCommonSsidResult;
	}

	/**
	 * Return the security of a given {@link ScanResult}.
	 */
	public static String getScanResultSecurity(ScanResult scanResult) {
		// Scans the modes from the end, so EAP beats PSK and PSK beats WEP. For example,
		// "[WPA2-PSK-CCMP][ESS]" gives PSK, "[WPA2-EAP-CCMP]" gives EAP and "[ESS]" gives Open.
		final String cap = scanResult.capabilities;
		final String[] securityModes = { "WEP", "PSK", "EAP" };
		String mode = "Open";
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				mode = securityModes[i];
				break;
			}
		}
		return mode;
	}

	/***
	 * 尝试监听网络变化
	 */
	public void catchUpWifiChangedAction() {
		// Each call replaces networkChangedReceiver, so each call must be paired with one
		// ignoreWifiChangedAction before the next. Every broadcast posts a WifiStateChangedEvent
		// built from the active network.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		networkChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (Config.DEBUG) {
					debugIntent(intent, "debug_intent");
				}

				// "Opened" means the active network is Wi-Fi. With mobile data active, both flags
				// are false even if the Wi-Fi radio is on.
				boolean wifiOpened = info != null
						&& ConnectivityManager.TYPE_WIFI == info.getType();
				boolean wifiConnected = wifiOpened && info.isAvailable()
						&& info.isConnected();

				EventBus.getDefault().post(
						new WifiStateChangedEvent(wifiOpened, wifiConnected));

				String action = intent.getAction();
				if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
					// An authentication error re-enables every saved network without forcing a
					// connection.
					int errorInt = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
					// 认证出错，连接失败
					if (WifiManager.ERROR_AUTHENTICATING == errorInt) {

						WepiToastUtil
								.showLong(context,
										"连接失败。请您在\"微派团队\"里反馈问题，我们将尽快为您解决！");
						List<WifiConfiguration> wifiConfigurationList = getWifiManager()
								.getConfiguredNetworks();
						for (WifiConfiguration wifiConfig : wifiConfigurationList) {
							getWifiManager().enableNetwork(wifiConfig.networkId,
									false);
						}

					}
				}
			}
		};

		context.registerReceiver(networkChangedReceiver, filter);
	}

	/**
	 * Logs the action, the component and every extra at verbose level.
	 */
	private void debugIntent(Intent intent, String tag) {
		Log.v(tag, "action: " + intent.getAction());
		Log.v(tag, "component: " + intent.getComponent());

		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Log.v(tag, "key [" + key + "]: " + extras.get(key));
			}
		} else {
			Log.v(tag, "no extras");
		}
	}

	public void ignoreWifiChangedAction() {
		// The reference is cleared after unregistering, so a second call does nothing.
		if (networkChangedReceiver != null) {
			context.unregisterReceiver(networkChangedReceiver);
			networkChangedReceiver = null;
		}
	}

	/**
	 * True only when both SSIDs are non-empty and equal ignoring case. The disabled SSID is
	 * written by the logout action.
	 */
	public boolean isConnectedDisableSSID() {
		String cnnSSID = queryConnectedSSID();
		String disSSID = getSp().getString(
				"FREE_WIFI_DISABLE_SSID", "");
		Log.d(TAG, String.format("cnnSSID=%s, disSSID=%s", cnnSSID, disSSID));
		return !StringUtils.isEmpty(cnnSSID) && !StringUtils.isEmpty(disSSID)
				&& cnnSSID.equalsIgnoreCase(disSSID);
	}

	/**
	 * Builds the logger request on the calling thread and sends it from the AsyncTask, passing the
	 * request as its first parameter. The result and any error are ignored.
	 */
	private void recordAuthResult(String resultCode, String msg) {
		Request request = FreeWifiService
				.buildWifiLoggerRequest(account);
		request.setExtend("errorMsg", msg);
		request.setExtend("error", resultCode);
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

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

	/***
	 * 执行认证登陆
	 */
	public boolean executeWiFiOnlineAction() {
		// The check needs a usable MAC and IP, and the network must not be a common Wi-Fi.
		// Removing the pending login before posting folds calls made within one second into a
		// single run. Returns false while the handler is not initialized.
		boolean started = false;
		if (checkWiFiNormalState() && !isConnectedCommonWifi()) {
			if (mWifiActionHandler != null) {
				mWifiActionHandler.removeCallbacks(mWiFiLoginAction);
				mWifiActionHandler.postDelayed(mWiFiLoginAction, 1000);
				started = true;
			}
		}
		return started;
	}

	/**
	 * A MAC of "00:00:00:00:00:00" becomes "000000000000" and is rejected, and so is an IP of 0.
	 * Both checks must pass.
	 */
	private boolean checkWiFiNormalState() {
		boolean result = false;
		WifiInfo wifiInfo = NetworkUtilities.queryConnectedWifiInfo();
		if (wifiInfo != null) {
			String mac = wifiInfo.getMacAddress() != null ? wifiInfo
					.getMacAddress().replaceAll(":", "") : null;
			boolean isWellFormatMAC = !TextUtils.isEmpty(mac)
					&& !"000000000000".equals(mac);
			boolean isCorrectedIP = wifiInfo.getIpAddress() != 0;

			result = isWellFormatMAC & isCorrectedIP;
		}
		return result;
	}

	/***
	 * 执行注销下线Action
	 */
	public boolean executeWiFiOfflineAction() {
		// Debounced in the same way as login, but only common Wi-Fi blocks it.
		boolean started = false;
		if (!isConnectedCommonWifi()) {
			if (mWifiActionHandler != null) {
				mWifiActionHandler.removeCallbacks(mWiFiLogoutAction);
				mWifiActionHandler.postDelayed(mWiFiLogoutAction, 1000);
				started = true;
			}
		}
		return started;
	}

	protected void notifyWiFiLoginAbort() {
		notifyWiFiLoginAbort(null);
	}

	/**
	 * Sets the login time to -1 and posts a sticky rejection marked WIFI_WCL and isLogout, so late
	 * subscribers still receive it.
	 */
	protected void notifyWiFiLogout(String msg) {
		BaseSharedPreferences sp = getSp();
		sp.setLongByUserId(userId,
				"FREE_WIFI_LOGIN_TIME", -1L);
		Log.d(TAG, String.format("账号 %s 未登录 %s wifi", account,
				isSmartWifi ? "smart" : "wepi"));

		WifiAuthState authState = new WifiAuthState(false, msg);
		authState.wifiType = WifiAuthState.WIFI_WCL;
		authState.isLogout = true;
		WiFiAuthRejectedEvent event = new WiFiAuthRejectedEvent(authState);
		EventBus.getDefault().postSticky(event);
	}

	/**
	 * The stored login time is -1 after an abort, 0 after a failure and the current time after a
	 * success.
	 */
	protected void notifyWiFiLoginAbort(String msg) {
		BaseSharedPreferences sp = getSp();
		sp.setLongByUserId(userId,
				"FREE_WIFI_LOGIN_TIME", -1L);
		Log.d(TAG, String.format("账号 %s 未登录 %s wifi", account,
				isSmartWifi ? "smart" : "wepi"));

		WiFiAuthRejectedEvent event = new WiFiAuthRejectedEvent(
				new WifiAuthState(false, msg));
		EventBus.getDefault().postSticky(event);
	}

	protected void notifyWiFiLoginFailure(WifiAuthResult authResult) {
		BaseSharedPreferences sp = getSp();
		sp.setLongByUserId(userId,
				"FREE_WIFI_LOGIN_TIME", 0L);
		Log.d(TAG, String.format("账号 %s 登录 %s wifi失败", account,
				isSmartWifi ? "smart" : "wepi"));

		WifiAuthState state = new WifiAuthState(authResult);
		state.isAuth = false;
		// Only code 200128 gets its message replaced from the error table. Other codes keep the
		// message from authResult.
		if (authResult.errorCode == 200128) {
			state.message = getErrorMsg(context, authResult.errorCode);
		}

		WiFiAuthRejectedEvent event = new WiFiAuthRejectedEvent(state);
		EventBus.getDefault().postSticky(event);
	}

	/**
	 * Only non-empty messages are cached, so an unknown code reloads the table on every call.
	 */
	private Map<Integer, String> cachedErrorMessages = new HashMap<Integer, String>();

	/**
	 * Tries the cached file first, then the asset msg.txt read as UTF-8 properties. The key is the
	 * decimal code, so 200128 looks up "200128". A read failure returns "" and caches nothing.
	 */
	private String getErrorMsg(Context context, int errorCode) {
		String msg;
		if (cachedErrorMessages.containsKey(errorCode)) {
			msg = cachedErrorMessages.get(errorCode);
		} else {
			Properties p = FileCacheUtil.getLocalFile(context,
					Config.URL_CODE_ERROR);
			if (p == null) {
				p = new Properties();
				try {
					p.load(new InputStreamReader(context.getAssets().open(
							"msg.txt"), "UTF-8"));
				} catch (IOException e) {
					Log.e(TAG, "加载错误码表出现异常", e);
					return "";
				}
			}
			msg = p.getProperty(String.valueOf(errorCode), "");
			if (!StringUtils.isEmpty(msg)) {
				cachedErrorMessages.put(errorCode, msg);
			}
		}
		return msg;
	}

	/**
	 * Stores the login time and the Wi-Fi type for userId before posting the sticky completion
	 * event.
	 */
	protected void notifyWiFiLoginSuccess(WifiAuthResult lastResult) {
		long now = System.currentTimeMillis();

		BaseSharedPreferences sp = getSp();
		sp.setLongByUserId(userId,
				"FREE_WIFI_LOGIN_TIME", now);
		sp.setStringByUserId(userId,
				"FREE_WIFI_TYPE", isSmartWifi ? "smart" : "wepi");
		Log.d(TAG, String.format("账号 %s 登录 %s wifi成功", account, isSmartWifi ? "smart" : "wepi"));
		
		WifiAuthState curAuthState = new WifiAuthState(lastResult);
		curAuthState.isAuth = true;
		curAuthState.isLogout = false;

		resetDisableSSIDIfConnected();

		WiFiAuthCompletedEvent event = new WiFiAuthCompletedEvent(curAuthState);
		EventBus.getDefault().postSticky(event);
	}

	/**
	 * Clears the SSID recorded at logout once logged in on that same network, so
	 * isConnectedDisableSSID turns false again.
	 */
	private void resetDisableSSIDIfConnected() {
		String disSSID = getSp().getString(
				"FREE_WIFI_DISABLE_SSID", "");
		if (disSSID.equals(queryConnectedSSID())) {
			getSp().setString("FREE_WIFI_DISABLE_SSID",
					"");
		}
	}

	/**
	 * Sends the password stored under USER_PASSWORD_KEY and blocks until the service answers. It
	 * runs on the action thread.
	 */
	protected Response trySmartWiFiAuth(String account,
			WifiAuthResult lastResult) {
		String password = getSp().getString(
				"USER_PASSWORD_KEY", "");
		Request request = FreeWifiService.buildSmartWifiRequest(
				account, password, lastResult);
		return ServiceFacade.App.callService(request);
	}

	/**
	 * Only the login URL from lastResult goes into the request; the account is only logged.
	 */
	public Response trySearchInsitituteWifiAuth(String account,
			WifiAuthResult lastResult) {
		Log.d(this.getClass().getName(),
				String.format("研究院wifi登陆account [%s] url:[%s]", account,
						lastResult.loginUrl));
		Request request = FreeWifiService.buildSearchInsitituteWifiLoginRequest(lastResult);
		return ServiceFacade.App.callService(request);
	}

	/**
	 * Shuts down, drops the pending login and quits the action thread. account and userId become
	 * null, so resetUserInfo must run before the next login.
	 */
	public void destroy() {
		if (serializedActionExecutor != null) {
			serializedActionExecutor.shutdown();
			serializedActionExecutor = null;
		}

		if (mWifiActionHandler != null && mWiFiLoginAction != null) {
			mWifiActionHandler.removeCallbacks(mWiFiLoginAction);
			mWifiActionHandler = null;
			mWiFiLoginAction = null;
		}

		if (mWifiActionExecutor != null) {
			mWifiActionExecutor.quit();
			mWifiActionExecutor = null;
		}

		userId = null;
		account = null;
	}

	/**
	 * Matches the raw BSSID and SSID from WifiInfo against the common Wi-Fi list.
	 */
	public boolean isConnectedCommonWifi() {
		WifiManager wifiMgr = getWifiManager();
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		WifiCommonSsidResult wifiCommonSsidResult = mSSIDConfig
				.matchCommonwifiByMacOrSsid(wifiInfo.getBSSID(),
						wifiInfo.getSSID());
		return wifiCommonSsidResult != null;
	}

	/**
	 * Reads the wifiManager field directly, so getWifiManager must have run first. The BSSID it
	 * compares was stored by the login action.
	 */
	public boolean isConnectedSearchInsitituteWifi() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String bssid = getSp().getStringByUserId(account,
				"WIFI_SEARCH_INSTITUTE.BSSID", null);

		return !StringUtils.isEmpty(bssid) && bssid.equals(wifiInfo.getBSSID());
	}

	public boolean connectedSearchInsitituteWifiIsDefaultPwd() {
		return getSp().getBooleanByUserId(account,
				"WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", false);
	}

	/**
	 * The login action calls this before every attempt, so any stale institute data is dropped.
	 */
	public void cleanSearchInsitituteWifiCache() {
		getSp().setStringByUserId(account,
				"WIFI_SEARCH_INSTITUTE.BSSID", null);
		getSp().setBooleanByUserId(account,
				"WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", false);
	}

	private BaseSharedPreferences getSp() {
		return BaseSharedPreferences.getInstance(WePiApplication.getInstance());
	}

	/***
	 * 免费wifi认证登陆action
	 */
	private class WiFiLoginAction implements Runnable {
		private WiFiConnectionManager ctxCtrl;

		public WiFiLoginAction(WiFiConnectionManager ctxCtrl) {
			this.ctxCtrl = ctxCtrl;
		}

		/**
		 * Asks the server about the current network. A smart Wi-Fi is then checked for recharge or
		 * payment. An institute reply triggers a second login, and the final response code decides
		 * between success and failure. Every path posts exactly one auth event, and most also
		 * record the result.
		 */
		@Override
		public void run() {
			Log.d(TAG, "start wifi login action");
			try {
				// Both a Wi-Fi connection and a non-empty account are required, or the login
				// aborts.
				boolean isWifiConnected = NetworkUtilities.isWifiConnected()
						&& !StringUtils.isEmpty(account);
				if (isWifiConnected) {
					Request request = FreeWifiService
							.buildWifiOnlineRequest(account);
					Response response = ServiceFacade.App.callService(request);
					isSmartWifi = response != null
							&& 200124 == response
									.getResultCode();
					WifiAuthResult authResult = response != null ? (WifiAuthResult) response
							.getResult() : null;
					if (isSmartWifi && authResult != null) {
						// Stores 2 when recharge is needed, 1 when payment is needed and 0
						// otherwise. Recharge is checked first, so a result needing both stores 2.
						WePiPrefs.getGlobalInstance().setInt(
								"FREE_WIFI_NEED_PAY",
								authResult.isNeededRecharge() ? 2 : authResult
										.isNeededPay() ? 1 : 0);

						// Recharge fails at once. A free customer, or a paid and valid one, goes
						// on to the smart login. Everyone else fails.
						if (authResult.isNeededRecharge()) {
							ctxCtrl.notifyWiFiLoginFailure(authResult);
							return;
						} else if (authResult.isFreeCustomer()
								|| (authResult.isNeededPay() && authResult
										.isValid())) {
							// 登陆wifi
							response = ctxCtrl.trySmartWiFiAuth(account,
									authResult);
						} else {
							ctxCtrl.notifyWiFiLoginFailure(authResult);
							return;
						}
					}
					// Cleared before each attempt, so the institute data only survives when this
					// attempt stores it again.
					cleanSearchInsitituteWifiCache();
					// 需要执行尝试推测api地址进行wifi认证
					if (response != null
							&& response.getResultCode() == 200127) {
						Log.d(getClass().toString(), "研究院wifi登陆...");
						// The current BSSID is stored under the account, and the default-password
						// flag is set true only when isDefaultPwd is 1.
						WifiInfo connInf = NetworkUtilities
								.queryConnectedWifiInfo();
						getSp().setStringByUserId(account,
								"WIFI_SEARCH_INSTITUTE.BSSID",
								connInf.getBSSID());
						if (authResult.isDefaultPwd == 1) {
							getSp().setBooleanByUserId(account,
									"WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD",
									true);
						} else {
							getSp().setBooleanByUserId(account,
									"WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD",
									false);
						}
						response = ctxCtrl.trySearchInsitituteWifiAuth(
								account, authResult);
					}

					// 认证登陆
					if (response != null) {
						// Code 0 is success. Any other code is copied into authResult.errorCode,
						// and a result is created first if the server gave none.
						if (response.getResultCode() == 0) {
							ctxCtrl.notifyWiFiLoginSuccess(authResult);
							recordAuthResult(AUTH_SUCCESS, "");
						} else {
							if (authResult == null) {
								authResult = new WifiAuthResult();
							}
							authResult.errorCode = response.getResultCode();

							ctxCtrl.notifyWiFiLoginFailure(authResult);
							recordAuthResult(AUTH_ERROR, "服务端返回wifi登陆失败");
						}
					} else {
						// No response at all counts as an abort, not a failure.
						ctxCtrl.notifyWiFiLoginAbort();
						recordAuthResult(AUTH_ERROR, "未发出wifi登陆请求");
					}
				} else {
					// Without a connection or an account, the smart flag is reset and the login
					// aborts without recording anything.
					isSmartWifi = false;
					ctxCtrl.notifyWiFiLoginAbort();
				}
			} catch (Exception e) {
				// Any exception is logged and recorded, and the login aborts, so subscribers still
				// get an event.
				e.printStackTrace();
				Log.d(TAG, "执行wifi认证逻辑出现异常", e);
				recordAuthResult(AUTH_ERROR, e.getMessage());
				notifyWiFiLoginAbort();
			}
		}
	}

	private class WiFiLogoutAction implements Runnable {
		private WiFiConnectionManager ctxCtrl;

		public WiFiLogoutAction(WiFiConnectionManager ctxCtrl) {
			this.ctxCtrl = ctxCtrl;
		}

		@Override
		public void run() {
			// Records the current SSID as disabled before asking the server to go offline. Both
			// paths post a logout event, and the success message is used only for
			// Response.RESULT_SUCCESS.
			Log.d(TAG, "start wifi logout action");
			try {
				// 记录断开了的wifi
				getSp().setString("FREE_WIFI_DISABLE_SSID",
						ctxCtrl.queryConnectedSSID());

				Request request = FreeWifiService
						.buildWifiOfflineRequest(account);
				Response response = ServiceFacade.App.callService(request);

				String msg = "微WiFi下线失败！";
				if (response != null
						&& Response.RESULT_SUCCESS == response.getResultCode()) {
					msg = "微WiFi下线成功！";
				}
				ctxCtrl.notifyWiFiLogout(msg);
			} catch (Exception ex) {
				Log.w(TAG, ex);
				ctxCtrl.notifyWiFiLogout("微WiFi下线失败！");
			}
		}

	}
}
