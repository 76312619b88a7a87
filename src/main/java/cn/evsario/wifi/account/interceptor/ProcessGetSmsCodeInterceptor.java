/*
 * Reports the result of asking the server to send an SMS code as a SmsCodeEvent tagged
 * "getSmsCode" on the default EventBus. A resultcode of "0" posts a success event, and any other
 * code is mapped to a message by failSmg. An exception during the request posts a generic failure
 * event. An HTTP error is only logged and handed to the base class.
 */
package cn.evsario.wifi.account.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.wifi.account.model.SmsCodeEvent;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 获取验证码的Interceptor<br>
 */

public class ProcessGetSmsCodeInterceptor extends DefaultSceneInterceptor
{
    private EventBus eventBus;

    @Override
    public boolean beforeRequest(Map<String, Object> context, SceneConfig.WePiDataHeader requestHeader, SceneConfig.WePiRequestBody requestBody, Map<String, Object> params)
    {
        return super.beforeRequest(context, requestHeader, requestBody, params);
    }

    @Override
    public boolean onResponsedWePiMessage(Map<String, Object> context, SceneConfig.WePiDataHeader dataHeader, SceneConfig.WePiResponseBody dataBody)
    {
        boolean isSuceessful = "0".equals(dataBody.resultcode);
        eventBus = EventBus.getDefault();
        if (isSuceessful)
        {
            eventBus.post(new SmsCodeEvent(isSuceessful, "获取验证码成功!", "getSmsCode"));
        } else
        {
            // Example: resultcode "200123" gives the try-again-in-a-minute message, while an
            // unknown code such as "500" falls through to the generic failure text.
            eventBus.post(new SmsCodeEvent(isSuceessful, failSmg(dataBody.resultcode), "getSmsCode"));
        }
        return true;
    }

    @Override
    public boolean onError(Map<String, Object> context, Response response)
    {
        System.out.println(response.message());
        return super.onError(context, response);
    }

    @Override
    public boolean onException(Map<String, Object> context, Request request, Throwable exception)
    {
        // Posts a failure event and returns true without calling super, unlike onError, which
        // delegates.
        EventBus.getDefault().post(new SmsCodeEvent(false, "获取验证码失败", "getSmsCode"));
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
        // The chained ternary checks "200111" first (too many codes for this number today), then
        // "200123" (requests too frequent), and otherwise returns the generic failure. A null code
        // also gets the generic text, because equals is called on the literal.
        return "200111".equals(resultcode) ? "很抱歉，您输入的手机号今天获取的验证码次数过多，请明天再试" : "200123".equals(resultcode) ? "您请求验证码太频繁，请于一分钟后重试！"
                : "获取验证码失败!";
    }

}
