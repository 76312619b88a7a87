/*
 * Logs the free WiFi user out. It first clears the stored login and shown timestamps for the
 * current user, then posts the offline action to the server and hands back whatever Response that
 * post yields.
 */
package cn.evsario.core.service.functions;

import android.util.Log;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.service.BodyConfig;
import cn.evsario.core.service.NetworkServiceHelper;
import cn.evsario.core.tool.BaseSharedPreferences;
import cn.evsario.wifi.config.SPConfig;

import java.util.Map;

public class FreeWifiOfflineFun implements Function {
    private final static String TAG = "FreeWifiService";

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        // The reset runs before the network call, so the local timestamps are already cleared even
        // if the post fails or returns null.
        resetLogoutState();
        NetworkServiceHelper helper = new NetworkServiceHelper("2001", "S2001", BodyConfig.FREE_WIFI_OFFLINE_ACTION);
        Response response = helper.doLoginPost(request, null);
        Log.d(TAG, "免费wifi已注销登录");
        return response;
    }

    /**
     * 重置退出登录的状态
     */
    private void resetLogoutState() {
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WePiApplication.getInstance().getApplicationContext());
        if (sp != null) {
            String userId = sp.getString(SPConfig.LOG_USER_ID, "");
            // Writing -1 makes FreeWifiOnlineFun's lastLoginTime > 0 test fail, so the next online
            // call goes on to post a real login.
            sp.setLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1L);
            sp.setLongByUserId(userId, "FREE_WIFI_SHOWN_TIME", -1L);
        }

    }
}
