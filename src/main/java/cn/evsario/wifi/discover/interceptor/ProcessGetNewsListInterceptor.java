/*
 * Turns the outcome of the news-list request into a NewsEvent posted on the default EventBus,
 * whichever way the request ends. A normal reply is checked by its result code, and an HTTP error
 * or thrown exception is reported as a failure. Every event carries the method tag
 * "get_news_list", so subscribers can tell these apart from other NewsEvents.
 */
package cn.evsario.wifi.discover.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.wifi.discover.model.NewsEvent;
import cn.evsario.wifi.discover.model.NewsResponeModle;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ProcessGetNewsListInterceptor extends DefaultSceneInterceptor {
	private EventBus eventBus;

	@Override
	public boolean beforeRequest(Map<String, Object> sceneContextMap,
			SceneConfig.WePiDataHeader wepiRequestHeader, SceneConfig.WePiRequestBody wepiRequestBody,
			Map<String, Object> reqEntity) {

		return super.beforeRequest(sceneContextMap, wepiRequestHeader,
				wepiRequestBody, reqEntity);
	}

	@Override
	public boolean onResponsedWePiMessage(Map<String, Object> sceneContextMap,
			SceneConfig.WePiDataHeader wepiResponseHeader, SceneConfig.WePiResponseBody wepiResponseBody) {

		String result = wepiResponseBody.resultcode;
		// Only the exact string "0" counts as success; a null or any other code, such as "1",
		// takes the failure branch.
		boolean success = "0".equals(result);

		// The model is parsed before the branch, so failure events still carry whatever the reply
		// body held.
		NewsResponeModle model = wepiResponseBody
				.getParsedModel(NewsResponeModle.class);
		eventBus = EventBus.getDefault();

		if (success) {
			eventBus.post(new NewsEvent(success, 0, "获取新闻列表成功!", "get_news_list", model));
		} else {
			eventBus.post(new NewsEvent(success, 1, "获取新闻列表失败!", "get_news_list", model));
		}

		return true;
	}

	@Override
	public boolean onError(Map<String, Object> sceneContextMap,
			Response httpResponse) {
		System.out.println(httpResponse.message());

		// An empty NewsResponeModle is sent rather than null, so subscribers can read the model
		// without a null check.
		EventBus.getDefault().post(
				new NewsEvent(false, 1, "获取新闻列表失败!", "get_news_list",
						new NewsResponeModle()));

		return true;
	}

	@Override
	public boolean onException(Map<String, Object> sceneContextMap,
			Request httpRequest, Throwable e) {

		// Carries the same failure event as onError; the exception itself is not passed on.
		EventBus.getDefault().post(
				new NewsEvent(false, 1, "获取新闻列表失败!", "get_news_list",
						new NewsResponeModle()));

		return true;
	}
}
