/*
 * Turns the feedback-submission response into a BaseEvent on the default EventBus. Success means
 * resultcode is "0", and that code is also passed as an int. The other hooks defer to
 * DefaultSceneInterceptor, and onError prints the response message first.
 */
package cn.evsario.wifi.my.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.wifi.account.model.BaseEvent;

import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ProcessFeedbackInterceptor extends DefaultSceneInterceptor {

	private static final String TAG = ProcessFeedbackInterceptor.class.getSimpleName();
	
	private EventBus eventBus;

	public ProcessFeedbackInterceptor() {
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
			// On this branch the parsed code is always 0; the failure branch carries whatever
			// numeric code the server sent.
			eventBus.post(new BaseEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "提交反馈成功!"));
		} else {
			eventBus.post(new BaseEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "提交反馈失败!"));
		}
		return true;
	}

	@Override
	public boolean onError(Map<String, Object> context, Response response) {
		// The message goes to standard output; the superclass then decides how the error is
		// handled.
		System.out.println(response.message());
		return super.onError(context, response);
	}
}
