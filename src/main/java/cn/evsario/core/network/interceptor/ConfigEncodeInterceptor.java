/*
 * Base class for interceptors that transform request and response content according to the scene
 * configuration. beforeSence stores the config in cfg, and subclasses read it in encodeContent and
 * decodeContent, so it must run before either hook in a scene. beforeRequest encodes non-null
 * request content, logs and swallows any failure, then puts the body, serialized as JSON, into the
 * data context under the request-body key. onResponsedWePiMessage passes each response body to
 * decodeContent.
 */
package cn.evsario.core.network.interceptor;

import android.util.Log;

import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.network.SceneConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public abstract class ConfigEncodeInterceptor extends DefaultSceneInterceptor {

    protected final static String TAG = "EncodeInterceptor";
    /**
     * Value in cfg.requestEncode or cfg.responseDecode that turns encoding or decoding on. Any
     * other value, including null, leaves content untouched.
     */
    protected final static String NEED_ENCODER = "1";
    protected final static String DEFAULT_CHARSET = "UTF-8";

    protected SceneConfig cfg;
    protected Gson gson = new GsonBuilder().enableComplexMapKeySerialization().
            disableHtmlEscaping().create();

    @Override
    public boolean beforeSence(SceneConfig cfg,
                               Map<String, Object> dataContext, Map<String, Object> params) {
        this.cfg = cfg;
        return true;
    }

    @Override
    public boolean beforeRequest(Map<String, Object> dataContext, SceneConfig.WePiDataHeader requestHeader,
                                 SceneConfig.WePiRequestBody requestBody, Map<String, Object> params) {

        if (requestBody.content != null) {
            try {
                encodeContent(requestBody);
            } catch (Exception e) {
                // Because the exception is swallowed, the JSON stored next holds the content in
                // whatever state encoding left it, possibly still plain text.
                Log.d(TAG, getEncoderName() + "编码失败: " + requestBody.content, e);
            }
            dataContext.put(NetworkScene.CONTEXT_REQUEST_BODY, gson.toJson(requestBody));
        }
        return true;
    }

    @Override
    public boolean onResponsedWePiMessage(Map<String, Object> dataContext, SceneConfig.WePiDataHeader dataHeader,
                                          SceneConfig.WePiResponseBody dataBody) {
        decodeContent(dataBody);
        return true;
    }

    protected abstract String getEncoderName();

    public abstract void encodeContent(SceneConfig.WePiRequestBody requestBody);

    public abstract void decodeContent(SceneConfig.WePiResponseBody dataBody);

}
