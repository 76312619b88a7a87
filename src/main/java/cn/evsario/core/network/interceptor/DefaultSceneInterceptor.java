/*
 * No-op implementation of the scene interceptor contract, which subclasses extend to override only
 * the hooks they need. Every hook returns true. onException and onError only add a debug log. It
 * also supplies initGson, a lazily built Gson that each instance reuses, with complex map key
 * serialization on and HTML escaping off.
 */
package cn.evsario.core.network.interceptor;

import android.util.Log;

import cn.evsario.core.network.SceneConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

public class DefaultSceneInterceptor implements SceneInterceptor {

    private static final String TAG = "DefaultSceneInterceptor";

    /**
     * Built on the first initGson call and kept afterwards. Subclasses reach it only through
     * initGson.
     */
    private Gson gson;

    public DefaultSceneInterceptor() {
    }

    @Override
    public boolean beforeSence(SceneConfig cfg, Map<String, Object> dataContext,
                               Map<String, Object> params) {
        return true;
    }

    @Override
    public boolean beforeRequest(Map<String, Object> dataContext, SceneConfig.WePiDataHeader requestHeader,
                                 SceneConfig.WePiRequestBody requestBody, Map<String, Object> params) {
        return true;
    }

    @Override
    public boolean afterResponsed(Map<String, Object> dataContext, Response response) {
        return true;
    }

    @Override
    public boolean onResponsedWePiMessage(Map<String, Object> dataContext,
                                          SceneConfig.WePiDataHeader dataHeader,
                                          SceneConfig.WePiResponseBody dataBody) {
        return true;
    }

    @Override
    public boolean afterSence(SceneConfig cfg, Map<String, Object> dataContext,
                              Response response) {
        return true;
    }

    @Override
    public boolean onException(Map<String, Object> dataContext, Request request, Throwable exception) {
        Log.d(TAG, "请求网络出现异常", exception);
        return true;
    }

    @Override
    public boolean onError(Map<String, Object> dataContext, Response response) {
        Log.d(TAG, "返回数据出现异常:" + response);
        return true;
    }

    @Override
    public boolean onFailure(Request request, IOException ex) {
        return true;
    }

    protected Gson initGson() {
        if (gson == null) {
            gson = new GsonBuilder().enableComplexMapKeySerialization().
                    disableHtmlEscaping().create();
        }
        return gson;
    }
}
