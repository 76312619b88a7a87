/*
 * Requests free WiFi access for the current user, choosing between two online actions by function
 * number. It reads the user's stored FREE_WIFI_LOGIN_TIME; when the request has an extend without
 * FORCE_LOGIN and that time is more than an hour old, it returns a success Response flagged
 * ALREALY_LOGIN with no network call. Otherwise it posts the login, logs which kind of credentials
 * the result carries, and returns the server Response unchanged.
 */
package cn.evsario.core.service.functions;

import android.util.Log;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.model.vo.WifiAuthResult;
import cn.evsario.core.service.BodyConfig;
import cn.evsario.core.service.FreeWifiService;
import cn.evsario.core.service.NetworkServiceHelper;
import cn.evsario.core.service.ServiceCodes;
import cn.evsario.core.tool.BaseSharedPreferences;
import cn.evsario.wifi.config.SPConfig;

import java.util.Map;

public class FreeWifiOnlineFun implements Function {
    private final static String TAG = "FreeWifiService";
    /**
     * Marker looked for inside the request's extend; its presence skips the cached-login shortcut
     * and always posts a login.
     */
    public static final String LOGIN_FORCE = "FORCE_LOGIN";
    /**
     * Extend key set to "true" on the synthetic Response returned when the network login is
     * skipped.
     */
    public static final String LOGIN_ALREALY = "ALREALY_LOGIN";

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        String action ;
        // FREE_WIFI_ONLINE2 selects the second online action; every other function number falls
        // back to the default one.
        if (request.getFunctionNumber() == ServiceCodes.FREE_WIFI_ONLINE2) {
            action = BodyConfig.FREE_WIFI_ONLINE_ACTION2;
        } else {
            action = BodyConfig.FREE_WIFI_ONLINE_ACTION;
        }
        NetworkServiceHelper helper = new NetworkServiceHelper("2001", "S2001", action);

        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WePiApplication.getInstance().getApplicationContext());
        String userId = sp.getString(SPConfig.LOG_USER_ID, "");
        // A value of -1 means no cached login; it is both the default when nothing is stored and
        // the value FreeWifiOfflineFun writes on logout.
        long lastLoginTime = sp.getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1l);
        // True only for a positive stored time more than 3,600,000 ms old: stored 90 minutes ago
        // gives true, 30 minutes ago gives false, and -1 gives false.
        boolean isVailLogin;
        //单位：毫秒
        if (lastLoginTime > 0
                && System.currentTimeMillis() - lastLoginTime > (1000 * 60 * 60)) {
            //有效的登录缓存
            isVailLogin = true;
        } else {
            isVailLogin = false;
        }
        //没有被强制登录并且已经存在登录缓存则不再自动登录。
        Response response;
        // A null extend bypasses the shortcut, so requests without any extend always reach the
        // network login.
        if (request.getExtend() != null
                && !request.getExtend().contains(LOGIN_FORCE)
                && isVailLogin) {
            Response alreadyLoggedInResponse = new Response();
            alreadyLoggedInResponse.setResultCode(0);
            alreadyLoggedInResponse.setExtend(LOGIN_ALREALY, Boolean.TRUE.toString());
            response = alreadyLoggedInResponse;
        } else {
            //强制登录或者尚无登录缓存则执行登录。
            Response loginResponse = helper.doLoginPost(request, WifiAuthResult.class, true);
            // Result codes only drive logging here; the login Response is returned as is, whatever
            // its code.
            if (loginResponse != null && loginResponse.getResultCode() == FreeWifiService.RESULT_CODE_LOGIN_SMART) {
                //获取智能wifi登录地址
                WifiAuthResult wifiAuthResult = (WifiAuthResult) loginResponse.getResult();
                // The cast relies on the result having been built as WifiAuthResult, the class
                // handed to doLoginPost above.
                Log.d(TAG, String.format("免费wifi获取智能wifi登录地址：%s, %s", wifiAuthResult.registerUrl, wifiAuthResult.loginUrl));
            }
            if (loginResponse != null && loginResponse.getResultCode() == FreeWifiService.RESULT_CODE_LOGIN_COMMON) {
                //获取公共wifi登录密码
                Log.d(TAG, "公共wifi已获取登陆密码");
            }
            Log.d(TAG, "免费wifi已请求登录");
            response = loginResponse;
        }
        return response;
    }

    private void mockRequestOverride(Request request) {
        request.setExtend("ip","172.16.6.224");
        request.setExtend("ssid","wepi2");
        request.setExtend("mobile","10000000000");
    }
}
