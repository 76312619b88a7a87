/*
 * Handles the token response. Non-empty content is Base64 text; it is decoded and mapped by Gson
 * to a GetTokenModel. Then a GetTokenEvent is posted on the default EventBus with the success
 * flag, the numeric result code, a message and the model. onError prints the HTTP message and
 * defers to DefaultSceneInterceptor.
 */
package cn.evsario.wifi.my.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.utils.Base64;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.my.model.GetTokenEvent;
import cn.evsario.wifi.my.model.GetTokenModel;

import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ProcessGetTokenInterceptor extends DefaultSceneInterceptor {

	private static final String TAG = ProcessGetTokenInterceptor.class.getSimpleName();
	
	private EventBus eventBus;

	public ProcessGetTokenInterceptor() {
		super();
	}

	@Override
	public boolean onResponsedWePiMessage(Map<String, Object> context, SceneConfig.WePiDataHeader dataHeader,
			SceneConfig.WePiResponseBody dataBody) {
		boolean isSuceessful = "0".equals(dataBody.resultcode);
		GetTokenModel getTokenModel = null;
		// When content is null or empty no decoding happens and the model stays null, so
		// subscribers must null-check getTokenModel even when isSuccess is true.
		if (!StringUtils.isEmpty(dataBody.content)) {
			// The string is Base64-decoded before Gson sees it, because the JSON travels encoded.
			getTokenModel = initGson().fromJson(Base64.decodeString(dataBody.content), GetTokenModel.class);
		}
			
		eventBus = EventBus.getDefault();
		if (isSuceessful) {
			eventBus.post(new GetTokenEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "资料保存成功", getTokenModel));
		} else {
			eventBus.post(new GetTokenEvent(isSuceessful, Integer.parseInt(dataBody.resultcode), "资料保存失败!", getTokenModel));
		}
		return true;
	}

	@Override
	public boolean onError(Map<String, Object> context, Response response) {
		System.out.println(response.message());
		return super.onError(context, response);
	}
}
