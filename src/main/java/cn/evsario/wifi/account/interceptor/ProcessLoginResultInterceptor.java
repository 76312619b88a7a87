/*
 * Builds on ParseLoginResultInterceptor, which calls onLoginResult with the parsed outcome; this
 * class turns that outcome into a WepiLoginEvent on the default EventBus. beforeRequest keeps the
 * request params so that, on success, getAuthParams can recover the credentials and LoginUtil can
 * save them along with the LoginResultModel. Failures carry a message chosen from the resultcode.
 * HTTP errors post a generic login failure, and request exceptions post a network-unavailable
 * message. Subclasses change only where the credentials are read from, by overriding
 * getAuthParams.
 */
package cn.evsario.wifi.account.interceptor;

import cn.evsario.core.model.LoginResultModel;
import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.ParseLoginResultInterceptor;
import cn.evsario.utils.LoginUtil;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.account.model.WepiLoginEvent;
import cn.evsario.wifi.my.service.CheckVersionService;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 
 * 处理登录结果的拦截器
 */
public class ProcessLoginResultInterceptor extends ParseLoginResultInterceptor
{
    private final static String TAG = "ProceeLoginedInterceptor";
    /**
     * This is set in beforeRequest and read in onLoginResult, so beforeRequest must run first on
     * the same instance. A later request through the same instance overwrites it.
     */
    private Map<String, Object> params;
    private EventBus eventBus;

    @Override
    public boolean beforeRequest(Map<String, Object> context, SceneConfig.WePiDataHeader requestHeader, SceneConfig.WePiRequestBody requestBody, Map<String, Object> params)
    {
        this.params = params;
        return super.beforeRequest(context, requestHeader, requestBody, params);
    }

    @Override
    protected void onLoginResult(boolean isSuceessful, String resultcode, LoginResultModel loginResult)
    {
        eventBus = EventBus.getDefault();
        if (isSuceessful)
        {
            // Reads the params captured in beforeRequest. In this base version, the username and
            // password come from the "username" and "password" keys.
            AuthParams authParams = getAuthParams(params);
            // Credentials are saved before the success event is posted, so subscribers run after
            // the save.
            LoginUtil.saveUserInfo(loginResult, authParams.username, authParams.password);
            
            // Computes the password change count. An empty value or the literal "null" (in any
            // case) gives 0; otherwise the value is parsed, so "2" gives 2, and a non-numeric
            // value throws NumberFormatException before the event is posted.
            int changeCount = StringUtils.isEmpty(loginResult.getPwdChangeCount()) || "null".equalsIgnoreCase(loginResult.getPwdChangeCount()) ? 0 : Integer
                    .parseInt(loginResult.getPwdChangeCount());

            eventBus.post(new WepiLoginEvent(isSuceessful, "登录成功！", changeCount));
            if (CheckVersionService.getInstance().isNeedCheck())
            {
            }
        } else
        {
            String failSmg = failSmg(resultcode);
            eventBus.post(new WepiLoginEvent(isSuceessful, failSmg));
        }
    }

    protected AuthParams getAuthParams(Map<String, Object> params)
    {
        // The casts are unchecked. A missing key yields null, and a non-String value throws
        // ClassCastException.
        String username = (String) params.get("username");
        String password = (String) params.get("password");
        return new AuthParams(username, password);
    }

    @Override
    public boolean onError(Map<String, Object> context, Response response)
    {
        System.out.println(response.message());
        EventBus.getDefault().post(new WepiLoginEvent(false, "登录失败!"));
        return super.onError(context, response);
    }

    @Override
    public boolean onException(Map<String, Object> context, Request request, Throwable exception)
    {
        EventBus.getDefault().post(new WepiLoginEvent(false, "网络不通!"));
        // Posts the network-unavailable event and returns true without calling super.
        return true;
    }

    /**
     * 根据返回码拿到错误描述
     * 
     * @param resultcode
     * @return
     */
    private String failSmg(String resultcode)
    {
        // Codes "200107" and "200301" both map to user-does-not-exist. "200102" maps to wrong
        // number, "200109" to wrong password and "200104" to wrong verification code. "200116" and
        // any unlisted code give the generic login failure.
        return "200107".equals(resultcode) ? "用户不存在" : 
            "200102".equals(resultcode) ? "您输入的号码错误,请重新输入!" : 
                "200109".equals(resultcode) ? "您输入的密码错误,请重新输入!" : 
                    "200104".equals(resultcode) ? "您输入的验证码有误,请重新输入!" : 
                        "200116".equals(resultcode) ? "登录失败！" : 
                            "200301".equals(resultcode) ? "用户不存在" : "登录失败！";
                            

    }

    /**
     * Carries the credentials from the request params to LoginUtil.saveUserInfo. Its fields are
     * package-private, so only code in this package reads them directly.
     */
    public static class AuthParams
    {
        public AuthParams(String username, String password)
        {
            this.username = username;
            this.password = password;
        }

        String username;
        String password;
    }
}
