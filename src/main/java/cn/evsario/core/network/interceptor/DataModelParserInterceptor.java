/*
 * Turns the JSON response content into an object of the class named by cfg.responseModel, using
 * Gson, and attaches it to the response body through setParsedModel. The config is captured in
 * beforeSence. Without it, or without a model name, nothing is parsed.
 */
package cn.evsario.core.network.interceptor;

import cn.evsario.core.network.SceneConfig;

import com.google.gson.Gson;

import java.util.Map;

/**
 * 使用gson类库将json字符串转换为真实model对象的拦截器
 */
public class DataModelParserInterceptor extends DefaultSceneInterceptor {
    private SceneConfig cfg;

    @Override
    public boolean beforeSence(SceneConfig cfg, Map<String, Object> dataContext, Map<String, Object> params) {
        this.cfg = cfg;
        return true;
    }

    @Override
    public boolean onResponsedWePiMessage(Map<String, Object> dataContext,
                                          SceneConfig.WePiDataHeader dataHeader, SceneConfig.WePiResponseBody dataBody) {
        Gson gsonInst = initGson();
        parseResponseContent(dataBody, gsonInst);
        return true;
    }

    // 对 响应结果中 对应的json数据 进行解析
    private void parseResponseContent(SceneConfig.WePiResponseBody dataBody, Gson gsonInst) {
        if (cfg != null && cfg.responseModel != null) {
            try {
                // An unknown class name only prints the stack trace, no model is set, and the hook
                // still returns true. A Gson parse error is unchecked and is not caught here.
                Class<?> modelClz = Class.forName(cfg.responseModel);
                dataBody.setParsedModel(gsonInst.fromJson(dataBody.content, modelClz));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
