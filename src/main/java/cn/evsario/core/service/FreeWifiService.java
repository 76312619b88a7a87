/*
 * Maps free WiFi service codes to the function classes that handle them and builds the Request
 * objects sent to those functions. init registers each ServiceCodes entry with the dispatcher
 * through setRule. The static builders read the connected WiFi, fill the ssid, mobile, ip and mac
 * extends through createBaseRequest, and set a numeric service code. The smart builder adds URLs
 * and a password on top of that, while the institute builder sets only URLs.
 */
package cn.evsario.core.service;

import android.net.wifi.WifiInfo;

import cn.mellerex.wepi.mclient.framework.service.FunctionDispatcher;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.evsario.core.model.vo.WifiAuthResult;
import cn.evsario.core.service.functions.FreeWifiAuthFun;
import cn.evsario.core.service.functions.FreeWifiDetectAccess;
import cn.evsario.core.service.functions.FreeWifiLoggerFun;
import cn.evsario.core.service.functions.FreeWifiOfflineFun;
import cn.evsario.core.service.functions.FreeWifiOnlineFun;
import cn.evsario.core.service.functions.FreeWifiSmartLoginFun;
import cn.evsario.core.service.functions.SearchInsitituteWifiLoginFun;
import cn.evsario.core.service.functions.WifiSsidFetch;
import cn.evsario.utils.NetworkUtilities;
import cn.evsario.utils.StringUtils;

import java.util.Map;

/**
 * 现场免费WIFI
 * 
 * 
 */
public class FreeWifiService extends FunctionDispatcher implements SpecialService {

	// Functions
	@Override
	public void init(Map<String, String> params) {

		// 登录(强制刷新)
		setRule(ServiceCodes.FREE_WIFI_ONLINE, FreeWifiOnlineFun.class);

		// 登录(强制刷新)
		setRule(ServiceCodes.FREE_WIFI_ONLINE2, FreeWifiOnlineFun.class);

		// 端口断开
		setRule(ServiceCodes.FREE_WIFI_OFFLINE, FreeWifiOfflineFun.class);

		// 三级认证
		setRule(ServiceCodes.FREE_WIFI_AUTH, FreeWifiAuthFun.class);

		// wifi检测接入
		setRule(ServiceCodes.FREE_WIFI_DETECT_ACCESS, FreeWifiDetectAccess.class);

		// 获取wifi名称
		setRule(ServiceCodes.FREE_WIFI_SSID_FETCH, WifiSsidFetch.class);

		// 智能上网认证
		setRule(ServiceCodes.FREE_WIFI_SMART_AUTH, FreeWifiSmartLoginFun.class);

		// This code and the login code below both route to SearchInsitituteWifiLoginFun, just as
		// the two online codes above both route to FreeWifiOnlineFun.
		setRule(ServiceCodes.FREE_WIFI_SEARCH_INSITITUTE_PWD_MOD, SearchInsitituteWifiLoginFun.class);

		setRule(ServiceCodes.FREE_WIFI_SEARCH_INSITITUTE_LOGIN, SearchInsitituteWifiLoginFun.class);

		// wifi上网日志采集
		setRule(ServiceCodes.FREE_WIFI_LOGGER, FreeWifiLoggerFun.class);
	}

	public final static int RESULT_CODE_LOGIN_SUCCESS = 0;// WiFi连接成功
	public final static int RESULT_CODE_LOGIN_DENIED = 200119;// 权限拒绝
	public final static int RESULT_CODE_LOGIN_SMART = 200124;// 进入智能上网页面
	public final static int RESULT_CODE_LOGIN_COMMON = 200125;// 智能上网页面请求失败，通用型页面
	public final static int RESULT_CODE_SEARCH_INSTITUTE = 200127;// 勘察到子WiFi

	public static Request buildWifiOnlineRequest(String account) throws IllegalStateException {
		WifiInfo connInf = NetworkUtilities.queryConnectedWifiInfo();

		// The base request already carries ssid, mobile, ip and mac; this method only adds service
		// code 540001, and buildWifiOnlineRequest2 differs only in using 540030.
		Request request = createBaseRequest(account, connInf);

		request.setServiceCode(540001);
		return request;
	}

	public static Request buildWifiOnlineRequest2(String account) throws IllegalStateException {
		WifiInfo connInf = NetworkUtilities.queryConnectedWifiInfo();

		Request request = createBaseRequest(account, connInf);

		request.setServiceCode(540030);
		return request;
	}

	private static Request createBaseRequest(String account, WifiInfo connInf) {
		Request request = new Request();

		// The connection is queried a second time here: connInf supplies the IP and SSID, this
		// result supplies the BSSID, and a null here leaves mac empty.
		WifiInfo wifiInfo = NetworkUtilities.queryConnectedWifiInfo();

		// IP地址
		String ip = NetworkUtilities.parseIp(connInf.getIpAddress());

		// SSID地址，去除SSID字头双引号
		String ssid = "";
		if (connInf.getSSID() != null) {
			// Removes leading or trailing runs of double or single quotes, so an SSID reported as
			// "Cafe" with its quotes becomes Cafe; quotes inside the name are kept.
			ssid = connInf.getSSID().replaceAll("(^\"+)|(\"+$)|(^\'+)|(\'+$)", "");
		}

		// Mac地址，去除Mac地址中的冒号并大写
		String mac = "";
		if (wifiInfo != null) {
			// A BSSID of aa:bb:cc:01:02:03 becomes AABBCC010203.
			mac = StringUtils.optValue(wifiInfo.getBSSID(), "").replaceAll(":+", "").toUpperCase();
		}

		request.setExtend("ssid", ssid);
		request.setExtend("mobile", account);
		request.setExtend("ip", ip);
		request.setExtend("mac", mac);

		return request;
	}

	public static Request buildWifiOfflineRequest(String account) {
		WifiInfo connInf = NetworkUtilities.queryConnectedWifiInfo();
		Request request = createBaseRequest(account, connInf);

		request.setServiceCode(540002);

		return request;
	}

	public static Request buildSmartWifiRequest(String account, String password, WifiAuthResult wifiAuthResult) {
		// Starts from the online request, so the connection is read the same way, then replaces
		// 540001 with 540026; wifiAuthResult must be non-null here, unlike in the institute
		// builder.
		Request request = buildWifiOnlineRequest(account);
		request.setExtend("registerUrl", wifiAuthResult.registerUrl);
		request.setExtend("loginUrl", wifiAuthResult.loginUrl);
		request.setExtend("password", password);
		request.setServiceCode(540026);
		return request;
	}

	public static Request buildSearchInsitituteWifiLoginRequest(WifiAuthResult wifiAuthResult) {
		// A null result yields null instead of a request; missing URLs become empty strings, and
		// no ssid, mobile, ip or mac extend is set.
		if (wifiAuthResult == null) {
			return null;
		} else {
			Request request = new Request();
			request.setExtend("registerUrl", wifiAuthResult.registerUrl == null ? "" : wifiAuthResult.registerUrl);
			request.setExtend("loginUrl", wifiAuthResult.loginUrl == null ? "" : wifiAuthResult.loginUrl);
			request.setServiceCode(540099);
			return request;
		}
	}

	public static Request buildWifiLoggerRequest(String account) {
		WifiInfo connInf = NetworkUtilities.queryConnectedWifiInfo();
		Request request = createBaseRequest(account, connInf);

		request.setServiceCode(540007);

		return request;
	}
}
