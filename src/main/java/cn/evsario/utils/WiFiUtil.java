/*
 * Holds two Wi-Fi helpers. One asks the app's core service to start keeping the connection alive.
 * The other adds an open network configuration for a given SSID to the system's saved networks.
 */
package cn.evsario.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import cn.evsario.core.component.WePiApplication;

public class WiFiUtil {
	
	private static final String TAG = "WifiUtil";
	
	/**
	 * Returns true once the start request is sent, not when the service confirms it. Returns false
	 * when the application instance or its context is unavailable. The service is addressed by
	 * explicit class name together with the keep-alive action.
	 */
	public static final boolean triggerKeeplive() {
		Log.w(TAG, "开启保持wifi在线");
		
		Context appContext = null;
		WePiApplication wpInst = WePiApplication.getInstance();
		if (wpInst != null) {
			appContext = wpInst.getApplicationContext();
		}
		
		boolean result;
		if (appContext == null) {
			Log.w(TAG, "无法获取application context实例");
			result = false;
		} else {
			Intent i = new Intent();
			i.setClassName(appContext.getPackageName(), "cn.evsario.wifi.core.component.CoreService");
			i.setAction("CORE_ACTION_WIFI_START_KEEPLIVE");
			appContext.startService(i);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns the network id from addNetwork, or -1 when the manager is null; a null SSID falls
	 * back to the built-in default name.
	 */
	public static int addSpecWifiCfg(WifiManager wifiMgr, String defaultSSID) {
    	if (wifiMgr == null) return -1;
    	
    	final String CD_SSID = "ExampleNet";
		WifiConfiguration wfc = new WifiConfiguration();
		// The framework expects the SSID wrapped in double quotes, so Guest is stored as "Guest".
		wfc.SSID = "\"".concat(defaultSSID == null ? CD_SSID : defaultSSID).concat("\"");
		wfc.status = WifiConfiguration.Status.DISABLED;
		wfc.priority = 1;
		// Key management NONE makes this an open network; the protocol and cipher bits set below
		// do not add a password.
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wfc.allowedAuthAlgorithms.clear();
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		return wifiMgr.addNetwork(wfc);
    }

}
