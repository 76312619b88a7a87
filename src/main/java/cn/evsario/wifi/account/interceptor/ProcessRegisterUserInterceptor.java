/*
 * Turns the registration reply into a BasesEvent tagged "register_user" on the default EventBus,
 * carrying the success flag, the numeric resultcode and a message. Success means the code parses
 * to 0, and any other code is reported with the account-already-exists text. A request exception
 * posts code 999 with a registration-failed text. An HTTP error is only logged before the base
 * class handles it.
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
 * 用户注册拦截器<br>
 */

public class ProcessRegisterUserInterceptor extends DefaultSceneInterceptor
{
    private EventBus eventBus;

    private final int SERVER_SUCESS = 0;

    @Override
    public boolean beforeRequest(Map<String, Object> context, SceneConfig.WePiDataHeader requestHeader, SceneConfig.WePiRequestBody requestBody, Map<String, Object> params)
    {
        return super.beforeRequest(context, requestHeader, requestBody, params);
    }

    @Override
    public boolean onResponsedWePiMessage(Map<String, Object> context, SceneConfig.WePiDataHeader dataHeader, SceneConfig.WePiResponseBody dataBody)
    {
        // Integer.parseInt runs on the raw resultcode, so a null or non-numeric code throws
        // NumberFormatException before any event is posted.
        boolean isSuceessful =
                Integer.parseInt(dataBody.resultcode) == SERVER_SUCESS;
        eventBus = EventBus.getDefault();
        if (isSuceessful)
        {
            eventBus.post(new BasesEvent(isSuceessful,
                    Integer.parseInt(dataBody.resultcode), "注册成功！", "register_user"));
        } else
        {
            if (200106 == Integer.parseInt(dataBody.resultcode))
            {

            }
            // This event is posted for every non-zero code, whether 200106 or any other, always
            // with the same message.
            eventBus.post(new BasesEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "账号已存在！", "register_user"));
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
        // The value 999 stands in for a failure that produced no server code. This method returns
        // true without calling super.
        EventBus.getDefault().post(new BasesEvent(false, 999, "注册失败", "register_user"));
        return true;
    }

}
