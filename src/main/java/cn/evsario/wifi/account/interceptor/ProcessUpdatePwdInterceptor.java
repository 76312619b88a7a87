/*
 * Posts the result of a password update as a BasesEvent tagged "wepi_update_pwd" on the default
 * EventBus, holding the success flag, the numeric resultcode and a success or failure message.
 * Only beforeRequest, onResponsedWePiMessage and onError are overridden, so request exceptions
 * fall to DefaultSceneInterceptor, and this class posts no event for them.
 */
package cn.evsario.wifi.account.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.wifi.account.model.BasesEvent;

import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * @Description: ProcessUpdatePwdInterceptor
 */

public class ProcessUpdatePwdInterceptor extends DefaultSceneInterceptor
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
        // Success here means the resultcode parses to 0 (as ForgotPwdPwdFragment checks); any other
        // numeric code is failure, and a non-numeric code throws.
        boolean isSuceessful = SERVER_SUCESS == Integer.parseInt(dataBody.resultcode);
        eventBus = EventBus.getDefault();
        if (isSuceessful)
        {
            eventBus.post(new BasesEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "修改密码成功！", "wepi_update_pwd"));
        } else
        {
            // The failure event carries the actual server code, so listeners can tell failure
            // codes apart even though the message is the same for all of them.
            eventBus.post(new BasesEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "修改密码失败！", "wepi_update_pwd"));
        }
        return true;
    }

    @Override
    public boolean onError(Map<String, Object> context, Response response)
    {
        // This only logs the message and delegates. No BasesEvent is posted from this class on an
        // HTTP error.
        System.out.println(response.message());
        return super.onError(context, response);
    }
}
