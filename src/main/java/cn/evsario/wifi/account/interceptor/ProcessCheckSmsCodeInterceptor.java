/*
 * Turns the server's reply to an SMS code check into a SmsCodeEvent tagged "checkSmsCode" and
 * posts it on the default EventBus, so screens learn the outcome without a callback. A resultcode
 * of "0" counts as success. Every other code is a failure: "200108" gets its own
 * phone-not-verified message, and all others get the wrong-code text.
 */
package cn.evsario.wifi.account.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.wifi.account.model.SmsCodeEvent;

import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 校验验证码Interceptor<br>
 */

public class ProcessCheckSmsCodeInterceptor extends DefaultSceneInterceptor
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
        // The comparison is made on the literal string, so a null resultcode or one like "00"
        // counts as failure rather than throwing.
        boolean isSuceessful = "0".equals(dataBody.resultcode);
        eventBus = EventBus.getDefault();
        // This is the default failure text. It is replaced only on success or for code 200108.
        String msg = "你输入的验证码有误";
        if (isSuceessful)
        {
            msg = "验证验证码成功";
            eventBus.post(new SmsCodeEvent(isSuceessful, msg, "checkSmsCode"));
        } else
        {
            if (!isSuceessful && "200108".equals(dataBody.resultcode))
            {
                msg = "手机未验证";
            }
            eventBus.post(new SmsCodeEvent(isSuceessful, msg, "checkSmsCode"));
        }
        return true;
    }

    @Override
    public boolean onError(Map<String, Object> context, Response response)
    {
        // This only logs the HTTP message and passes it to the base class. No SmsCodeEvent is
        // posted from this class on an HTTP error.
        System.out.println(response.message());
        return super.onError(context, response);
    }

}
