/*
 * Static WiFi and connectivity helpers. They reach system services through the application
 * instance, so none of them takes a Context. CreateWifiInfo builds a fresh configuration for a
 * given security type. updateWifiConfiguration rewrites the key of an existing configuration and
 * hands it back to WifiManager. quote adds the double quotes the platform expects around SSIDs and
 * text keys, and purifySSID strips them again.
 */
package cn.evsario.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.evsario.core.component.WePiApplication;

/**
 * 网络/WiFi 工具类（使用应用上下文 WePiApplication.getInstance()）。
 */
public final class NetworkUtilities {

	private NetworkUtilities() {
	}

	/**
	 * GET 请求，返回响应内容；失败返回 null
	 */
	public static String doRequest(String url) {
		return HttpClientUtils.doGet(url);
	}

	/**
	 * 当前连接的 WiFi 信息
	 */
	public static WifiInfo queryConnectedWifiInfo() {
		WifiManager wifiMgr = getWifiManager();
		// Null when the WiFi service cannot be obtained; otherwise the manager's view of the
		// current connection.
		return wifiMgr != null ? wifiMgr.getConnectionInfo() : null;
	}

	/**
	 * 去掉 SSID 两边的双引号
	 */
	public static String purifySSID(WifiInfo info) {
		// A null info throws at getSSID; the String overload leaves the quote stripping to
		// StringUtils.
		return purifySSID(info.getSSID());
	}

	/**
	 * 去掉 SSID 两边的双引号
	 */
	public static String purifySSID(String ssid) {
		return StringUtils.trimDoubleQuote(ssid);
	}

	/**
	 * 当前活动网络是否为已连接的 WiFi
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) WePiApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// All three must hold: an active network that is WiFi and connected, so mobile data or
		// WiFi still connecting returns false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI
				&& info.isConnected();
	}

	/**
	 * 用新密码更新已保存的 WiFi 配置
	 */
	public static void updateWifiConfiguration(WifiConfiguration cfg, String password) {
		// Checked in order: WPA-PSK, then enterprise, then a WEP key in slot 0; an open network
		// matches none of these and keeps its settings.
		if (cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			cfg.preSharedKey = quote(password);
		} else if (cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			// Enterprise passwords go into enterpriseConfig without quotes.
			cfg.enterpriseConfig.setPassword(password);
		} else if (cfg.wepKeys[0] != null) {
			// Only slot 0 is rewritten, and it is made the transmit key.
			cfg.wepKeys[0] = quote(password);
			cfg.wepTxKeyIndex = 0;
		}
		WifiManager wifiMgr = getWifiManager();
		if (wifiMgr != null) {
			// The config goes back to the manager even when no branch changed it.
			wifiMgr.updateNetwork(cfg);
		}
	}

	/**
	 * 创建 WiFi 配置
	 * 
	 * @param ssid ssid（不带引号）
	 * @param password 密码
	 * @param type 安全类型："WEP"、"PSK"、"EAP"、"Open"
	 */
	public static WifiConfiguration CreateWifiInfo(String ssid, String password, String type) {
		WifiConfiguration config = new WifiConfiguration();
		// Every set is cleared first, so only the bits set below for the chosen type remain.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// SSIDs are given in double quotes, e.g. MyNet becomes "MyNet".
		config.SSID = quote(ssid);

		// Matching is exact and case-sensitive; any other string, null included, falls through to
		// the open branch.
		if ("WEP".equals(type)) {
			config.wepKeys[0] = quote(password);
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// Both the 40-bit and the 104-bit WEP group ciphers are allowed, so either key length
			// can be used.
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		} else if ("PSK".equals(type)) {
			config.preSharedKey = quote(password);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			// WPA and RSN are both enabled with TKIP and CCMP, so mixed-mode access points also
			// match.
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		} else if ("EAP".equals(type)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			// Only the password is set; every other enterprise field keeps its default.
			config.enterpriseConfig.setPassword(password);
		} else {
			// Open
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/**
	 * WifiInfo.getIpAddress() 的整数（低字节在前）转为 "a.b.c.d"
	 */
	public static String parseIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}

	private static WifiManager getWifiManager() {
		// Uses the application context, so the manager is not tied to any activity.
		return (WifiManager) WePiApplication.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	private static String quote(String s) {
		// Wraps the value in double quotes; a null s becomes "null" in quotes.
		return "\"" + s + "\"";
	}
}
