/*
 * Reports the password-change reply as a BaseEvent (not the tagged BasesEvent) on the default
 * EventBus, carrying the success flag, the numeric resultcode and a message. The message is a
 * shared prefix plus a success or failure suffix. A request exception posts code 999 with a
 * failure text, while an HTTP error is only logged and passed on.
 */
package cn.evsario.wifi.account.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.wifi.account.model.BaseEvent;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * @Description: ProcessUpdataPswInterceptor
 */

public class ProcessUpdataPswInterceptor extends DefaultSceneInterceptor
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
        // Success is a string match on "0", but the code is still parsed in both branches. A
        // non-numeric failure code therefore throws on parse instead of posting an event.
        boolean isSuceessful = "0".equals(dataBody.resultcode);
        eventBus = EventBus.getDefault();
        // This shared prefix gets "成功!" appended on success and "失败!" on failure.
        String msg = "修改密码";
        if (isSuceessful)
        {
            eventBus.post(new BaseEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), msg + "成功!"));
        } else
        {
            eventBus.post(new BaseEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), msg + "失败!"));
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
        // Uses code 999 to mark a failure with no server reply, and returns true without calling
        // super.
        EventBus.getDefault().post(new BaseEvent(false, 999, "修改密码失败!"));
        return true;
    }

}
