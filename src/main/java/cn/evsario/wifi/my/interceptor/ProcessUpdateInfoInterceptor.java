/*
 * Reports the result of saving profile data as a BaseEvent on the default EventBus. A normal
 * response posts success or failure according to resultcode "0". A request exception also posts a
 * failure event before the superclass handles it, so subscribers get an answer on that path too.
 * HTTP errors only print the message and defer to DefaultSceneInterceptor.
 */
package cn.evsario.wifi.my.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.wifi.account.model.BaseEvent;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ProcessUpdateInfoInterceptor extends DefaultSceneInterceptor {

	private static final String TAG = ProcessUpdateInfoInterceptor.class.getSimpleName();
	
	private EventBus eventBus;

	public ProcessUpdateInfoInterceptor() {
		super();
	}

	@Override
	public boolean beforeRequest(Map<String, Object> context, SceneConfig.WePiDataHeader requestHeader,
			SceneConfig.WePiRequestBody requestBody, Map<String, Object> params) {
		return super.beforeRequest(context, requestHeader, requestBody, params);
	}

	@Override
	public boolean onResponsedWePiMessage(Map<String, Object> context, SceneConfig.WePiDataHeader dataHeader,
			SceneConfig.WePiResponseBody dataBody) {
		boolean isSuceessful = "0".equals(dataBody.resultcode);
		eventBus = EventBus.getDefault();

		if (isSuceessful) {
			// The resultcode is parsed to the int the event carries: 0 here, the server's code on
			// failure.
			eventBus.post(new BaseEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "资料保存成功"));
		} else {
			eventBus.post(new BaseEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "资料保存失败!"));
		}
		return true;
	}
	
	@Override
	public boolean onException(Map<String, Object> context, Request request, Throwable exception) {
		// The exception event uses result code 0, the same number as a success, so subscribers
		// must go by isSuccess and not by the code.
		eventBus = EventBus.getDefault();
		eventBus.post(new BaseEvent(false, 0, "资料保存失败!"));
		return super.onException(context, request, exception);
	}

	@Override
	public boolean onError(Map<String, Object> context, Response response) {
		System.out.println(response.message());
		return super.onError(context, response);
	}
}
