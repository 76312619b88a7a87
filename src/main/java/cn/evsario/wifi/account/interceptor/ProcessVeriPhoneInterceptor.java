/*
 * Turns the phone verification reply into a BasesEvent tagged "wepi_verification_phone" on the
 * default EventBus. Here resultcode 200107 counts as success and means the phone is not yet
 * registered. Any other code, 0 included, reports the phone as already registered. Request
 * exceptions post code 999 with a network-error text, and HTTP errors go straight to the base
 * class.
 */
package cn.evsario.wifi.account.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.wifi.account.model.BasesEvent;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * @Description: ProcessVeriPhoneInterceptor
 */

public class ProcessVeriPhoneInterceptor extends DefaultSceneInterceptor
{
    private EventBus eventBus;
    private final int CHECK_PHONE_OK = 200107;
    private final int SERVER_SUCESS = 0;
    private final int CHECK_PHONE_FAIL = 200106;

    @Override
    public boolean beforeRequest(Map<String, Object> context, SceneConfig.WePiDataHeader requestHeader, SceneConfig.WePiRequestBody requestBody, Map<String, Object> params)
    {
        return super.beforeRequest(context, requestHeader, requestBody, params);
    }

    @Override
    public boolean onResponsedWePiMessage(Map<String, Object> context, SceneConfig.WePiDataHeader dataHeader, SceneConfig.WePiResponseBody dataBody)
    {
        // Example: code "200107" gives true and the phone-not-registered message, while "0" or
        // "200106" gives false and the phone-already-registered message. A non-numeric code throws
        // NumberFormatException.
        boolean isSuceessful = CHECK_PHONE_OK == Integer.parseInt(dataBody.resultcode);
        eventBus = EventBus.getDefault();
        if (isSuceessful)
        {
            eventBus.post(new BasesEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "手机未注册！", "wepi_verification_phone"));
        } else
        {
            eventBus.post(new BasesEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "手机已注册！", "wepi_verification_phone"));
        }
        return true;
    }

    @Override
    public boolean onException(Map<String, Object> context, Request request, Throwable exception)
    {
        // Posts the network-error event and returns true without calling super.
        EventBus.getDefault().post(new BasesEvent(false, 999, "网络异常", "wepi_verification_phone"));
        return true;
    }

    @Override
    public boolean onError(Map<String, Object> context, Response response)
    {
        return super.onError(context, response);
    }
}
