/*
 * Builds the login request body before sending. It takes the username and password from the call
 * parameters, falling back to an empty name or to the password saved in global preferences. These
 * are combined with the OS, app version name, device IMEI and device model into a login model,
 * which is serialized to JSON as the request content. Any content already there is overwritten. If
 * the header's sender field is empty, it is filled with the username.
 */
package cn.evsario.core.network.interceptor;

import android.content.Context;
import android.os.Build;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.model.LoginModel;
import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.utils.AndroidDeviceUtils;
import cn.evsario.utils.StringUtils;
import cn.evsario.utils.SystemUtils;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.config.SPConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class PrepareLoginInterceptor extends DefaultSceneInterceptor {

    public static final String PARAMS_USERNAME = "username";
    public static final String PARAMS_PASSWORD = "password";

    protected Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

    @Override
    public boolean beforeRequest(Map<String, Object> dataContext, SceneConfig.WePiDataHeader requestHeader,
                                 SceneConfig.WePiRequestBody requestBody, Map<String, Object> params) {
        Context appContext = WePiApplication.getInstance().getApplicationContext();
        WePiPrefs sp = WePiPrefs.getGlobalInstance();

        // A key that is present with a null value yields null rather than the empty default. A
        // non-String value throws ClassCastException at the cast.
        String userName = params.containsKey(PARAMS_USERNAME) ? (String) params.get(PARAMS_USERNAME) : "";
        String userPsw = params.containsKey(PARAMS_PASSWORD) ? (String) params.get(PARAMS_PASSWORD) :
                sp.getString(SPConfig.LOGIN_USER_PSW, "");
        String currentClientTye = Build.MODEL;
        LoginModel model = new LoginModel(Config.OS, userPsw, SystemUtils.getCurrentVersionName(appContext),
                AndroidDeviceUtils.getIMEI(appContext), userName, currentClientTye);

        if (StringUtils.isEmpty(requestHeader.from)) {
            requestHeader.from = userName;
        }
        requestBody.content = gson.toJson(model);
        return true;
    }
}
