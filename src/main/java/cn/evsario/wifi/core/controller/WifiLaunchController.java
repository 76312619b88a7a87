/*
 * Manages the device's Wi-Fi for a free-Wi-Fi login feature: it turns Wi-Fi on or off, scans for
 * SSIDs, joins an access point that matches the SSID rules, and runs a login through named network
 * scenes. Results go out as EventBus events, not as return values. A background HandlerThread
 * polls the signal level once a second. A connectivity receiver forwards Wi-Fi state through that
 * thread's handler, so initialRefreshActionIfNeed must run before needRefreshSignal and before
 * catchUpWifiChangedAction delivers anything. Two volatile flags, isSearching and
 * isLoginExecuting, stop overlapping scans and logins.
 */
package cn.evsario.wifi.core.controller;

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

import cn.evsario.core.component.BaseController;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.annotation.Inject;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.network.NetworkSceneProvider;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.utils.NetSceneUtils;
import cn.evsario.utils.NetworkUtilities;
import cn.evsario.utils.StringUtils;
import cn.evsario.utils.WiFiUtil;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.connection.component.WiFiScanner;
import cn.evsario.wifi.core.model.NeedRefreshSignalEvent;
import cn.evsario.wifi.core.model.NofoundWifiEvent;
import cn.evsario.wifi.core.model.WepiLoginEvent;
import cn.evsario.wifi.core.model.WifiSearchEvent;
import cn.evsario.wifi.core.model.WifiStateChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiLaunchController extends BaseController {

	private static final String TAG = "WiFiLaunchController";

	/** 控制SSID获取、匹配规则的控制器 */
	@Inject
	SSIDConfigurator ssidCfg;

	/** 刷新wifi信号强度间隔时间 */
	public static final int SIGNAL_REFRESH_INTERVAL_MS = 1000;

	/** WiFi管理器 */
	private WifiManager wifiManager;

	/** Application上下文环境 */
	private Context context;

	/** 是否正在执行免费wifi的登录操作，避免重复登录 */
	private volatile boolean isLoginExecuting = false;

	/** 是否正在执行免费wifi的搜索操作，避免重复搜索 */
	private volatile boolean isSearching = false;

	/**
	 * Guards only the lazy creation of wifiManager in getWifiManager.
	 */
	private Object lockObject = new Object();

	/**
	 * Number of buckets passed to calculateSignalLevel, so posted levels run from 0 to 4.
	 */
	private static final int MAX_SIGNAL_LEVEL = 5;

	private HandlerThread refreshWorkerThread;


	/**
	 * Shared by the polling loop and the connectivity receiver; it is null until
	 * initialRefreshActionIfNeed runs and again after stopRefreshAction.
	 */
	private Handler refreshSignalHandler;

	public WifiLaunchController(Context context) {
		super();
		this.context = context;
	}

	/**
	 * wifi信号强度刷新操作
	 */
	private Runnable refreshSignalLevelAction = new Runnable() {

		// Each run posts one event and then reschedules itself on refreshSignalHandler. The loop
		// therefore keeps going until the handler is cleared or the WifiManager lookup fails, in
		// which case nothing is rescheduled.
		@Override
		public void run() {
			ConnectivityManager cnnMgr = (ConnectivityManager) WePiApplication.getInstance().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo nif = cnnMgr.getActiveNetworkInfo();
			String typeName = "UNKNOWN";
			if (nif != null) {
				typeName = nif.getTypeName();
			}
			WifiManager wifiManager = (WifiManager) WePiApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				Log.w(TAG, "wifi管理器实例未获取");
			} else {
				int wifiState = wifiManager.getWifiState();
				if (NetworkUtilities.isWifiConnected() && wifiState == WifiManager.WIFI_STATE_ENABLED) {
					WifiInfo cif = wifiManager.getConnectionInfo();
					int signalLevel = 0;
					if (cif != null) {
						// With 5 levels, an RSSI at or above -55 dBm gives 4 and one at or below
						// -100 dBm gives 0.
						signalLevel = WifiManager.calculateSignalLevel(cif.getRssi(), MAX_SIGNAL_LEVEL);
					}
					getEventBus().post(new NeedRefreshSignalEvent(signalLevel, typeName));
					if (refreshSignalHandler != null) {
						// The handler is re-checked because stopRefreshAction may have cleared it
						// while this run was in progress.
						refreshSignalHandler.postDelayed(refreshSignalLevelAction, SIGNAL_REFRESH_INTERVAL_MS);
					}
				} else {
					if (refreshSignalHandler != null) {
						// The loop keeps polling while Wi-Fi is off or disconnected, so it picks
						// up a later connection within one interval.
						refreshSignalHandler.postDelayed(refreshSignalLevelAction, SIGNAL_REFRESH_INTERVAL_MS);
					}
					// wifi未启动，发出通知
					Log.w(TAG, "wifi未启动，延迟1s后再检测");
					getEventBus().post(new NofoundWifiEvent(new Date().getTime(), typeName));
				}
			}
		}

	};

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
	 * Quitting the looper drops its queued messages, and removeCallbacks also clears a pending
	 * poll. Both fields are then nulled so initialRefreshActionIfNeed builds a fresh thread.
	 */
	public void stopRefreshAction() {
		if (refreshWorkerThread != null) {
			refreshWorkerThread.quit();
		}
		if (refreshSignalHandler != null) {
			refreshSignalHandler.removeCallbacks(refreshSignalLevelAction);
		}
		refreshWorkerThread = null;
		refreshSignalHandler = null;
	}

	/**
	 * Rebuilds the worker when it was never created, has died or lost its handler, and quits any
	 * stale thread first. It does not start polling itself.
	 */
	public void initialRefreshActionIfNeed() {
		if (refreshWorkerThread == null || !refreshWorkerThread.isAlive() || refreshSignalHandler == null) {
			if (refreshWorkerThread != null) {
				refreshWorkerThread.quit();
				refreshWorkerThread = null;
			}
			refreshWorkerThread = new HandlerThread("refresh_signal_thread");
			refreshWorkerThread.start();
			refreshSignalHandler = new Handler(refreshWorkerThread.getLooper());
		}
	}

	/**
	 * Posting at the front makes the poll run before anything else queued; each run then repeats
	 * every SIGNAL_REFRESH_INTERVAL_MS.
	 */
	public void needRefreshSignal(){
		refreshSignalHandler.postAtFrontOfQueue(refreshSignalLevelAction);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 判断WiFi是否打开
	 */
	public boolean checkWifiOpenState() {
		WifiManager wifiManager = getWifiManager();
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 无论wifi打开状态，都打开wifi
	 */
	public boolean openWifi() {
		// Scanning starts at once, without waiting for the radio to report that it is enabled.
		WifiManager wifiManager = getWifiManager();
		wifiManager.setWifiEnabled(true);
		this.searchWifi();
		return true;
	}

	/**
	 * 搜索周边免费wifi
	 */
	public void searchWifi() {
		// Set here, only the listener callbacks reset isSearching, and a result, success or
		// failure, is always posted as a WifiSearchEvent.
		if (!isSearching) {
			isSearching = true;
			WiFiScanner scanner = new WiFiScanner(context, new WiFiScanner.SearchWifiListener() {

				@Override
				public void onSearchWifiFailed(WiFiScanner.ErrorType errorType) {
					EventBus.getDefault().post(new WifiSearchEvent(Collections.<String> emptyList(), errorType));
					isSearching = false;
				}

				@Override
				public void onSearchWifiSuccess(List<String> results) {
					EventBus.getDefault().post(new WifiSearchEvent(results, null));
					isSearching = false;
				}

			});
			scanner.search();
		}
	}

	/**
	 * 为什么要追赶WiFi改变事件？<br>
	 * 有些情况下，因为各种原因，放弃用代码手动打开和连接wifi时，这时就需要捕获连接结果事件。<br>
	 */
	public void catchUpWifiChangedAction() {
		// CONNECTIVITY_ACTION fires on any change of the active network, not only Wi-Fi, so the
		// state is worked out again from the current active network.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		networkChangedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (Config.DEBUG) {
					debugIntent(intent, "debug_intent");
				}
				boolean opened;
				// Opened here means the active network is Wi-Fi, not that the radio is on.
				if (info != null && ConnectivityManager.TYPE_WIFI == info.getType()) {
					opened = true;
				} else {
					opened = false;
				}
				boolean connected;
				// Because opened is only true when info is non-null, the dereference here cannot
				// see null.
				if (opened && info.isAvailable() && info.isConnected()) {
					connected = true;
				} else {
					connected = false;
				}
				// The receiver runs on the context's main thread, and the event is re-posted from
				// the refresh worker thread.
				refreshSignalHandler.post(new Runnable() {

					@Override
					public void run() {
						EventBus.getDefault().post(new WifiStateChangedEvent(opened, connected));
					}
				});
			}
		};
		context.registerReceiver(networkChangedReceiver, filter);
	}

	private BroadcastReceiver networkChangedReceiver;

	/**
	 * 忽略付费wifi网络改变事件
	 */
	public void ignoreWifiChangedAction() {
		if (networkChangedReceiver != null) {
			// The field is cleared after unregistering, so a second call does nothing.
			context.unregisterReceiver(networkChangedReceiver);
			networkChangedReceiver = null;
		}
	}

	private void debugIntent(Intent intent, final String tag) {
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

	/**
	 * 检查已连接的wifi有效性
	 */
	public boolean checkConnectedSpecWifi() {
		// Returns false whenever Wi-Fi is not connected, whatever SSID the radio last reported.
		boolean conn = false;
		WifiManager wifiMgr = getWifiManager();

		if (NetworkUtilities.isWifiConnected()) {
			WifiInfo connInfo = wifiMgr.getConnectionInfo();
			String pureSSID = NetworkUtilities.purifySSID(connInfo);
			// The connected SSID is accepted when it equals "Mellerex" or matches the SSID rules;
			// with no configurator, only "Mellerex" is accepted.
			if ("Mellerex".equals(pureSSID) || (ssidCfg != null && ssidCfg.match(pureSSID))) {
				conn = true;
			}
		}
		return conn;
	}

	/**
	 * Results of loginFreeWifi: Logining means a login is running in the background or has just
	 * started. NoLogin is not returned by the code shown.
	 */
	public enum LoginState {
		Logining, NoLogin, LoginError, VailLogin;
	}

	/**
	 * 异步WiFi登录操作，然后发出WepiLoginEvent事件
	 * <p>
	 * 功能描述 1、判断是否在执行登陆(isloging) 2、如果是，返回Logining(给下次重复用户点击用)
	 */
	public LoginState loginFreeWifi() {
		// A call made while a login is running returns at once; the flag is cleared on every exit
		// path below and in the task's onError.
		if (isLoginExecuting)
			return LoginState.Logining;

		isLoginExecuting = true;
		Log.d(TAG, "触发wifi登录操作");
		WePiPrefs pf = WePiPrefs.getGlobalInstance();
		final long loginTime = pf.getLong("FREE_WIFI_LOGIN_TIME", -1);
		final long now = System.currentTimeMillis();
		// 因为之前已经进行过验证，在一小时内可以跳过验证过程
		if (loginTime > 0 && now - loginTime < 60 * 1000 * 60) {
			WiFiUtil.triggerKeeplive();
			isLoginExecuting = false;
			return LoginState.VailLogin;
		}

		// 1.确认用户是否登录
		final String username = pf.getString(SPConfig.LOG_USER_NAME, "");
		final String password = pf.getString("USER_PASSWORD_KEY", "");
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			EventBus.getDefault().post(new WepiLoginEvent(false, false));// 通知用户用户未登录
			isLoginExecuting = false;
			return LoginState.LoginError;
		}
		NetworkSceneProvider ncp = WePiApplication.getNetworkSceneProvider();
		// The network scenes run on a worker thread, so the caller only gets Logining and must
		// wait for WepiLoginEvent to learn the result.
		ThreadWorker.execute(false, new Task(context) {

			@Override
			public void doInBackground() {
				WePiPrefs pf = WePiPrefs.getGlobalInstance();
				// A missing session id after this scene is taken to mean the user login failed.
				NetSceneUtils.executeWePiLoginScene(ncp, true);

				String sessionId = pf.getString(SPConfig.LOG_SESSION_ID, "");
				if (StringUtils.isEmpty(sessionId)) {
					Log.d(TAG, "用户未登录，跳过wifi验证");
					EventBus.getDefault().post(new WepiLoginEvent(false, false)); // 通知用户用户未登录
					isLoginExecuting = false;
				} else {
					executeWifiLogin(ncp);
					isLoginExecuting = false;
				}
			}

			@Override
			public void onError(Object param, Integer errorCode) {
				isLoginExecuting = false;
			}

		});

		return LoginState.Logining;
	}

	/**
	 * Runs on the worker thread. The first flag of WepiLoginEvent is true because the user is
	 * logged in, and the second reports whether a positive login time was found after the scene.
	 */
	private void executeWifiLogin(NetworkSceneProvider ncp) {
		// The user preferences are reloaded for the user now logged in; the login scene writes the
		// login time to the global preferences.
		WePiPrefs.reloadUserPrefs();
		WePiPrefs pf = WePiPrefs.getGlobalInstance();
		NetworkScene wifiLoginScene = ncp.loadScene("wifi_login");
		if (!NetworkUtilities.isWifiConnected()) {
			// Wi-Fi dropped before the scene could run, so the Wi-Fi login is reported as not
			// done.
			EventBus.getDefault().post(new WepiLoginEvent(true, false));
		} else {
			Map<String, Object> authParams = NetSceneUtils.prepareWifiParams();
			wifiLoginScene.execute(authParams);
			long loginTime = pf.getLong("FREE_WIFI_LOGIN_TIME", -1);
			EventBus.getDefault().post(new WepiLoginEvent(true, loginTime > 0));
		}
	}

	/**
	 * 查询当前连接的网络类型
	 */
	public String queryConnectedType() {
		String cnnTypeName = "";
		ConnectivityManager cnnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nif = cnnMgr.getActiveNetworkInfo();
		if (nif != null) {
			cnnTypeName = nif.getTypeName();
		}
		return cnnTypeName;
	}

	/**
	 * 连接指定的WiFi
	 */
	public boolean connectSpecWifi() {
		WifiManager wifiMgr = getWifiManager();
		if (!wifiMgr.isWifiEnabled()) {
			return false;
		}

		if (checkConnectedSpecWifi()) {
			return true;
		}

		List<String> freeSSIDs = new ArrayList<String>();
		for (ScanResult sr : wifiMgr.getScanResults()) {
			// Strips one leading and one trailing quote, so "\"Abc\"" becomes "Abc" before rule
			// matching.
			String pureSSID = !StringUtils.isEmpty(sr.SSID) ? sr.SSID.replaceAll("^\"|\"$", "") : null; // 消除wifi名称的前后“
			if (pureSSID != null && ssidCfg.match(pureSSID)) {
				freeSSIDs.add(sr.SSID);
			}
		}

		// 没搜索到付费wifi
		if (freeSSIDs.isEmpty()) {
			return false;
		}

		List<WifiConfiguration> wifiCfgs = wifiMgr.getConfiguredNetworks();
		WifiConfiguration specCfg = null;
		// 检查已有的wifi配置，如果已配置了相应的SSID，则优先使用这个配置，不再添加配置
		for (WifiConfiguration cfg : wifiCfgs) {
			String cfgSsid = cfg.SSID != null ? cfg.SSID.replaceAll("^\"|\"$", "") : null;
			if (WifiConfiguration.Status.ENABLED == cfg.status && cfgSsid != null && freeSSIDs.contains(cfgSsid)) {
				specCfg = cfg;
				break;
			}
		}

		int netId;
		if (specCfg == null) {
			// With no usable saved configuration, a new one is added for the first matching SSID
			// in scan order.
			netId = WiFiUtil.addSpecWifiCfg(wifiMgr, freeSSIDs.get(0));
		} else {
			netId = specCfg.networkId;
		}

		// A negative id is treated as a failed add. enableNetwork with true also disables the
		// other saved networks so the system joins this one.
		if (netId <= -1 || !wifiMgr.enableNetwork(netId, true)) {
			return false;
		}

		// 不等待WIFI连接上即返回
		return true;
	}

	/**
	 * 获取连接的SSID
	 */
	public String queryConnectedSSID() {
		String ssid = "";
		WifiManager wifiMgr = getWifiManager();
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if (wifiInfo != null) {
			ssid = NetworkUtilities.purifySSID(wifiInfo);
		}
		return ssid;
	}

	/**
	 * 手动触发更新ssid文件功能
	 */
	public void tryUpdateSSIDCfg() {
		ThreadWorker.execute(false, new Task(context) {

			@Override
			public void doInBackground() {
				WePiPrefs pf = WePiPrefs.getGlobalInstance();

				NetworkScene scene = WePiApplication.getNetworkSceneProvider().loadScene("fetch_ssid");
				Map<String, Object> params = new HashMap<String, Object>();
				// The request parameter's name is read from preferences and falls back to the key
				// itself; the version sent defaults to "0".
				String svParam = pf.getString("wifiSsidVer", "wifiSsidVer"); // 参数名取自配置
				String curSSIDVer = pf.getString("WIFI_SSID_CURRENT_VERSION", "0");

				params.put(svParam, curSSIDVer);
				scene.execute(params);
			}

			@Override
			public void onError(Object param, Integer errorCode) {
				// Only failures reported to onError show a toast; a successful fetch gives no
				// feedback here.
				WepiToastUtil.showLong(WifiLaunchController.this.context, "更SSID文件失败！");
			}
		});
	}

	/**
	 * 检测用户是否登录
	 */
	public boolean checkIfLogin() {
		// Uses the same credential check as loginFreeWifi, without starting a login.
		WePiPrefs pf = WePiPrefs.getGlobalInstance();
		final String username = pf.getString(SPConfig.LOG_USER_NAME, "");
		final String password = pf.getString("USER_PASSWORD_KEY", "");
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			return false;
		}
		return true;
	}

	public void disabledWifi() {
		WifiManager wifiMgr = getWifiManager();
		WifiInfo cnnInfo = wifiMgr.getConnectionInfo();
		if (cnnInfo != null) {
			// Deletes the saved configuration of the current network, so it is not rejoined
			// automatically, before disconnecting and turning the radio off.
			wifiMgr.removeNetwork(cnnInfo.getNetworkId());
		}
		wifiMgr.disconnect();
		wifiMgr.setWifiEnabled(false);
	}

}
