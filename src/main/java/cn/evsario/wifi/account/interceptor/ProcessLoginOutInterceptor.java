/*
 * Handles the logout reply. When the server returns resultcode "0", the saved user info is removed
 * through LoginUtil and a successful LoginOutEvent is posted on the default EventBus. A non-zero
 * code, a request exception and an HTTP error each post a failed LoginOutEvent with the same
 * logout-failed text. The exception and error paths then still delegate to the base class.
 */
package cn.evsario.wifi.account.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.utils.LoginUtil;
import cn.evsario.wifi.account.model.LoginOutEvent;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * @ClassName:ProcessLoginOutInterceptor
 */
public class ProcessLoginOutInterceptor extends DefaultSceneInterceptor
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
            // User info is removed before the event is posted, so any subscriber handling the
            // success event runs after the removal.
            LoginUtil.removeUserInfo();
            eventBus.post(new LoginOutEvent(isSuceessful, "退出成功!"));
        } else
        {
            eventBus.post(new LoginOutEvent(isSuceessful, "退出失败!"));
        }
        return true;
    }

    @Override
    public boolean onException(Map<String, Object> context, Request request, Throwable exception)
    {
        eventBus = EventBus.getDefault();
        eventBus.post(new LoginOutEvent(false, "退出失败!"));
        // After posting, this delegates to super, so the base class decides the return value here,
        // unlike the onException overrides that return true directly.
        return super.onException(context, request, exception);
    }

    @Override
    public boolean onError(Map<String, Object> context, Response response)
    {
        eventBus = EventBus.getDefault();
        eventBus.post(new LoginOutEvent(false, "退出失败!"));
        // The message is logged only after the failure event has been posted.
        System.out.println(response.message());
        return super.onError(context, response);
    }

}
