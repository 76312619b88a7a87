/*
 * Runs one configured request. execute builds a header and body from the SceneConfig, sends them
 * with OkHttp as two JSON arrays separated by a tab, and splits the reply the same way. A context
 * map shared by all steps carries the request and response pieces to the interceptors. The
 * interceptors are called in list order at each stage, and one that returns false stops the rest
 * of that stage only. execute must run off the main thread and blocks until the call ends.
 */
package cn.evsario.core.network;

import android.os.Looper;
import android.util.Log;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.SceneConfig.WePiDataHeader;
import cn.evsario.core.network.SceneConfig.WePiRequestBody;
import cn.evsario.core.network.SceneConfig.WePiResponseBody;
import cn.evsario.core.network.interceptor.SceneInterceptor;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.config.SPConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NetworkScene {
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	public static final MediaType PLAIN = MediaType.parse("text/plain; charset=utf-8");

	/**
	 * Keys into the context map. The response content body key first holds the raw second part of
	 * the reply, then the parsed WePiResponseBody.
	 */
	public static final String CONTEXT_REQUEST_BODY = "$$$CONTEXT_REQUEST_BODY$$$";
	public static final String CONTEXT_REQUEST_CONTENT_HEADER = "$$$CONTEXT_REQUEST_CONTENT_HEADER$$$";
	public static final String CONTEXT_REQUEST_CONTENT_BODY = "$$$CONTEXT_REQUEST_CONTENT_BODY$$$";

	public static final String CONTEXT_RESPONSE_BODY = "$$$CONTEXT_RESPONSE_BODY$$$";
	public static final String CONTEXT_RESPONSE_CONTENT_HEADER = "$$$CONTEXT_RESPONSE_CONTENT_HEADER$$$";
	public static final String CONTEXT_RESPONSE_CONTENT_BODY = "$$$CONTEXT_RESPONSE_CONTENT_BODY$$$";

	private static final String TAG = "NetworkScene";

	private SceneConfig cfg;

	/**
	 * Filled by addAll from the constructor argument, so later changes to the caller's list do not
	 * affect this scene.
	 */
	private LinkedList<SceneInterceptor> intercepters = new LinkedList<>();
	private Gson gsonInst = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create();

	/**
	 * Kept across executions and never cleared as a whole, so values from an earlier call stay
	 * until they are overwritten.
	 */
	private Map<String, Object> context = new HashMap<>();

	/**
	 * The body text is stored before parsing because parseResponseDataHeader splits it and puts
	 * the second part into the context for parseResponseDataBody to read. That makes the
	 * header-then-body order required. A non-success status skips parsing and goes to onError
	 * instead.
	 */
	public void handleResponse(Response response) throws IOException {
		if (response.isSuccessful()) {
			context.put(CONTEXT_RESPONSE_BODY, response.body().string());
			WePiDataHeader header = parseResponseDataHeader(response);
			WePiResponseBody body = parseResponseDataBody(response);
			for (SceneInterceptor intercepter : intercepters) {
				if (!intercepter.onResponsedWePiMessage(context, header, body)) {
					break;
				}
			}
		} else {
			for (SceneInterceptor intercepter : intercepters) {
				if (!intercepter.onError(context, response)) {
					break;
				}
			}
		}
	}

	/**
	 * Reached only when sending and handling finished without an exception.
	 */
	private void triggerResponsePostAction(Response response) {
		for (SceneInterceptor intercepter : intercepters) {
			if (!intercepter.afterResponsed(context, response)) {
				break;
			}
		}
	}

	/**
	 * With this constructor cfg stays null and the interceptor list stays empty.
	 */
	public NetworkScene() {
		super();
	}

	public NetworkScene(SceneConfig cfg, List<SceneInterceptor> intercepters) {
		this();
		this.cfg = cfg;
		this.intercepters.addAll(intercepters);
	}

	/**
	 * Steps before the try block throw straight to the caller: the thread check, beforeSence and
	 * request preparation. From beforeRequest onward, any exception goes to onException. The
	 * request passed there is null if building failed.
	 */
	public void execute(Map<String, Object> params) {
		throwForMainThread();
		triggerBeforeSceneAction(params);
		OkHttpClient client = WePiApplication.getOkHttpClient();
		Request.Builder rqBd = new Request.Builder();
		prepareRequestHeader(rqBd);
		WePiDataHeader requestHeader = prepareRequestDataHeader();
		WePiRequestBody requestBody = prepareRequestDataBody();

		Request request = null;
		Response response = null;
		try {
			// Runs before serialization, so changes an interceptor makes to the header and body
			// objects reach the sent text.
			for (SceneInterceptor intercepter : intercepters) {
				if (!intercepter.beforeRequest(context, requestHeader, requestBody, params)) {
					break;
				}
			}
			String requestBodyContent = genrateRequestContent(requestHeader, requestBody);
			RequestBody body = RequestBody.create(PLAIN, requestBodyContent);
			request = rqBd.url(cfg.getDataUrl()).post(body).build();
			Call httpCall = client.newCall(request);
			response = httpCall.execute();
			handleResponse(response);
			triggerResponsePostAction(response);
		} catch (Exception e) {
			for (SceneInterceptor intercepter : intercepters) {
				if (!intercepter.onException(context, request,e)) {
					break;
				}
			}
		} 
		// Runs even after an exception; response is null when the call never returned.
		triggerAfterSceneAction(response);
	}

	private void throwForMainThread() {
		// Compares threads, so a call from any thread other than the main one passes.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new RuntimeException("不能在主线程执行网络场景");
		}
	}

	/**
	 * Wraps each JSON text in square brackets and joins them with a tab. For example, header JSON
	 * {h} and body JSON {b} give [{h}], a tab, then [{b}]. The copy stored in the context is
	 * trimmed; the returned text is not.
	 */
	private String genrateRequestContent(WePiDataHeader requestHeader, WePiRequestBody requestBody) {
		StringBuilder requestContentBuilder = new StringBuilder();
		requestContentBuilder.append('[').append(gsonInst.toJson(requestHeader)).append(']').append('\t').append('[')
				.append(gsonInst.toJson(requestBody)).append(']');
		context.put(CONTEXT_REQUEST_BODY, requestContentBuilder.toString().trim());
		return requestContentBuilder.toString();
	}

	private void triggerAfterSceneAction(Response response) {
		for (SceneInterceptor intercepter : intercepters) {
			if (!intercepter.afterSence(cfg, context, response)) {
				break;
			}
		}
	}

	private void triggerBeforeSceneAction(Map<String, Object> params) {
		for (SceneInterceptor intercepter : intercepters) {
			if (!intercepter.beforeSence(cfg, context, params)) {
				break;
			}
		}
	}

	protected WePiDataHeader parseResponseDataHeader(Response response) {
		WePiDataHeader header = null;
		// Part 0 is a JSON array of headers, of which only the first is used. Part 1 is the body
		// text. Any parts after that are ignored.
		String[] dataParts = ((String) context.get(CONTEXT_RESPONSE_BODY)).split("\\t");
		if (dataParts.length > 0) {
			try {
				Type type = new TypeToken<List<WePiDataHeader>>() {}.getType();
				List<WePiDataHeader> headers = gsonInst.fromJson(dataParts[0], type);
				// A null or empty header array leaves header null, while a syntax error gives an
				// empty WePiDataHeader instead.
				if(headers!=null && headers.size()>0) {
					header = headers.get(0);
				}
			} catch (JsonSyntaxException e) {
				Log.e(TAG, "解析wepi接口返回头出错", e);
				header = new WePiDataHeader();
			}
			context.put(CONTEXT_RESPONSE_CONTENT_HEADER, header);
		}
		if (dataParts.length > 1) {
			context.put(CONTEXT_RESPONSE_CONTENT_BODY, dataParts[1]);
		} else {
			// Removing the key stops a body left over from an earlier call from being parsed for
			// this reply.
			context.remove(CONTEXT_RESPONSE_CONTENT_BODY);
		}

		return header;

	}

	/**
	 * If the stored text is an array, only its first element is read. The fields resultcode, msg
	 * and encode are each copied only when present.
	 */
	private WePiResponseBody parseResponseDataBody(Response response) {
		String rawBody = (String) context.get(CONTEXT_RESPONSE_CONTENT_BODY);
		WePiResponseBody responseBody = new WePiResponseBody();
		if (rawBody != null) {
			try {
				JsonParser jp = new JsonParser();
				JsonElement je = jp.parse(rawBody);
				if (je.isJsonArray()) {
					je = je.getAsJsonArray().get(0);
				}
				JsonObject jo = je.getAsJsonObject();
				if (jo.has("resultcode")) {
					responseBody.resultcode = jo.get("resultcode").getAsString();
				}
				if (jo.has("msg")) {
					responseBody.msg = jo.get("msg").getAsString();
				}
				if (jo.has("encode")) {
					responseBody.encode = jo.get("encode").getAsString();
				}
				if (!jo.has("content")) {
					// Without content the body is returned as is, without default encoding or context update
					return responseBody;
				}
				JsonElement contentElement = jo.get("content");
				// Object content is kept as its JSON text and primitive content as its string.
				// JSON null or array content leaves content unset.
				if (contentElement.isJsonObject()) {
					responseBody.content = contentElement.getAsJsonObject().toString();
				} else if (contentElement.isJsonPrimitive()) {
					responseBody.content = contentElement.getAsString();
				}

			} catch (JsonSyntaxException e) {
				Log.e(TAG, "解析wepi接口返回数据内容出错", e);
				responseBody = new WePiResponseBody();
			}
		}

		// The configured decode is used only when the reply named no encoding.
		if (StringUtils.isEmpty(responseBody.encode) && !StringUtils.isEmpty(cfg.responseDecode)) {
			responseBody.encode = cfg.responseDecode;
		}
		// Replaces the raw body text under this key with the parsed object.
		context.put(CONTEXT_RESPONSE_CONTENT_BODY, responseBody);
		return responseBody;
	}

	protected WePiRequestBody prepareRequestDataBody() {
		WePiRequestBody requestBody = new WePiRequestBody();
		requestBody.action = cfg.getAction();
		requestBody.encode = cfg.getRequestEncode();
		return requestBody;
	}

	protected WePiDataHeader prepareRequestDataHeader() {
		WePiDataHeader header = WePiDataHeader.buildRequsetHeader();
		header.to = cfg.getServerName();
		header.type = cfg.getServerId();
		// Also written to the config, so the shared SceneConfig holds the header of the latest
		// request.
		cfg.header = header;
		context.put(CONTEXT_REQUEST_CONTENT_HEADER, header);
		return header;
	}

	protected void prepareRequestHeader(Request.Builder requestBuilder) {
		// A missing session id is sent as an empty header value.
		String sessionId = WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_SESSION_ID, "");
		requestBuilder.header("sync", cfg.getSyncFlag());
		requestBuilder.header("sessionId", sessionId);
		requestBuilder.header("Content-Type", "text/json; charset=utf-8");
	}

}
