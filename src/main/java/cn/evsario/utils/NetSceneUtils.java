/*
 * Builds and optionally runs named network scenes for portal and Wi-Fi login. Each helper loads a
 * scene by name from the given provider. It fills a parameter map from the global preferences and,
 * for the Wi-Fi scenes, from the currently connected network. It calls execute only when
 * autoExecute is set and returns the scene either way, so a caller can execute it later. The
 * one-argument overloads always pass autoExecute as true.
 */
package cn.evsario.utils;

import android.net.wifi.WifiInfo;

import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.network.NetworkSceneProvider;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.wifi.config.SPConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络辅助工具类
 *
 */
public class NetSceneUtils {
	
	/**
	 * Credentials come from the global preferences, and a missing user name or password becomes an
	 * empty string rather than null, so the scene always receives both keys.
	 */
	public static NetworkScene executeWePiLoginScene(NetworkSceneProvider ncp, boolean autoExecute) {
		WePiPrefs pf = WePiPrefs.getGlobalInstance();
		
		Map<String, Object> authParams = new HashMap<String, Object>();
		String username = pf.getString(SPConfig.LOG_USER_NAME, "");
		authParams.put("username", username);
		String psw = pf.getString("USER_PASSWORD_KEY", "");
		authParams.put("password", psw);
		NetworkScene wpLoginScene = ncp.loadScene("wepi_login");
		if(autoExecute) {
			wpLoginScene.execute(authParams);
		}
		return wpLoginScene;
	}
	
	/**
	 * 创建wifi登录所需参数
	 * @return
	 */
	public static Map<String, Object> prepareWifiParams() {
		WePiPrefs pf = WePiPrefs.getGlobalInstance();
		Map<String, Object> authParams = new HashMap<String, Object>();
		// Relies on a connected network being reported; parseIp turns the integer address into
		// dotted text.
		WifiInfo connInfo = NetworkUtilities.queryConnectedWifiInfo();
		String ipStr = NetworkUtilities.parseIp(connInfo.getIpAddress());
		// Strips the surrounding double quotes Android puts around SSIDs, so a quoted name "Cafe"
		// becomes Cafe; a null SSID becomes an empty string.
		String ssid = connInfo.getSSID() != null ? connInfo.getSSID().replaceAll("(^\")|(\"$)", "") : "";
		// The "mobile" value is the stored login user name, the same preference that supplies the
		// portal login user name.
		String mobile = pf.getString(SPConfig.LOG_USER_NAME, "");
		authParams.put("ssid", ssid);
		authParams.put("mobile", mobile);
		authParams.put("ip", ipStr);
		return authParams;
	}

	public static NetworkScene executeWifiLoginScene(NetworkSceneProvider ncp) {
		return executeWifiLoginScene(ncp, true);
	}
	
	public static NetworkScene executeWifiLogoutScene(NetworkSceneProvider ncp) {
		return executeWifiLogoutScene(ncp, true);
	}
	
	public static NetworkScene executeWifiVerificateionPhoneScene(NetworkSceneProvider ncp) {
		return executeWifiVerificateionPhoneScene(ncp, true);
	}

	public static NetworkScene executeWifiLoginScene(NetworkSceneProvider ncp, boolean autoExecute) {
		return executeWifiScene(ncp, autoExecute, "wifi_login");
	}
	
	public static NetworkScene executeWifiLogoutScene(NetworkSceneProvider ncp, boolean autoExecute) {
		return executeWifiScene(ncp, autoExecute, "wifi_logout");
	}
	
	public static NetworkScene executeWifiVerificateionPhoneScene(NetworkSceneProvider ncp, boolean autoExecute) {
		return executeWifiScene(ncp, autoExecute, "wepi_verification_phone");
	}

	/**
	 * Parameters are gathered before the autoExecute check, so the connected-network lookup runs
	 * even when the scene is only returned.
	 */
	private static NetworkScene executeWifiScene(NetworkSceneProvider ncp, boolean autoExecute, String sceneName) {
		NetworkScene scene = ncp.loadScene(sceneName);
		Map<String, Object> authParams = prepareWifiParams();
		if(autoExecute) {
			scene.execute(authParams);
		}
		return scene;
	}
	
}
