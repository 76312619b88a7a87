/*
 * Writes one debug log entry before each request, with the outgoing header and body as JSON. It
 * writes another when a response message arrives, with the incoming header and body. Each entry is
 * framed by lines of asterisks. Where this interceptor sits relative to the encoding interceptors
 * decides whether the logged content is plain or encoded. It logs through the project's own logger
 * class rather than android.util.Log.
 */
package cn.evsario.core.network.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.tool.logger.Log;

import com.google.gson.Gson;

import java.util.Map;

public class LoggerInterceptor extends DefaultSceneInterceptor {

    private final static String TAG = "LoggerInterceptor";

    private SceneConfig cfg;

    @Override
    public boolean beforeSence(SceneConfig cfg, Map<String, Object> dataContext,
                               Map<String, Object> params) {
        this.cfg = cfg;
        // Delegating to the base class keeps its return value of true, so this hook never stops
        // the scene.
        return super.beforeSence(cfg, dataContext, params);
    }

    @Override
    public boolean beforeRequest(Map<String, Object> dataContext, SceneConfig.WePiDataHeader requestHeader,
                                 SceneConfig.WePiRequestBody requestBody, Map<String, Object> params) {
        StringBuilder loggerBuilder = new StringBuilder();
        // Comes from the base class with HTML escaping off, so the logged JSON shows symbols
        // unescaped.
        Gson gson = initGson();

        loggerBuilder.append("****************************************************\n").
                append("wepi api request: \n").
                append("<<--header: ").append(gson.toJson(requestHeader)).append('\n').
                append("<<--tbody:  ").append(gson.toJson(requestBody)).append('\n').
                append("****************************************************");
        // The whole entry goes out in one log call, so the header and body stay together in the
        // output.
        Log.d(TAG, loggerBuilder.toString());
        return true;
    }

    @Override
    public boolean onResponsedWePiMessage(Map<String, Object> dataContext, SceneConfig.WePiDataHeader dataHeader,
                                          SceneConfig.WePiResponseBody dataBody) {
        StringBuilder loggerBuilder = new StringBuilder();
        Gson gson = initGson();
        loggerBuilder.append("****************************************************\n").
                append("wepi api response: \n").
                append("-->>header: ").append(gson.toJson(dataHeader)).append('\n').
                append("-->>body:   ").append(gson.toJson(dataBody)).append('\n').
                append("****************************************************");
        // Logs the body as it stands at this point in the chain: decoded if a decoding interceptor
        // ran earlier, encoded otherwise.
        Log.d(TAG, loggerBuilder.toString());
        return true;
    }

}
