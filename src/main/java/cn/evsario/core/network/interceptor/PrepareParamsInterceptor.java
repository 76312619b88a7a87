/*
 * Fills empty request content with the call parameters serialized as JSON, and leaves content set
 * by an earlier interceptor intact. The resulting content is then recorded in the data context.
 */
package cn.evsario.core.network.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.utils.StringUtils;

import java.util.Map;

public class PrepareParamsInterceptor extends DefaultSceneInterceptor {

    /**
     * Data context key under which the final request content is stored. Its text is the class
     * name.
     */
    private final static String CONTEXT_DATA_REQUEST_PARAMS = "PrepareParamsInterceptor";

    @Override
    public boolean beforeRequest(Map<String, Object> dataContext, SceneConfig.WePiDataHeader requestHeader,
                                 SceneConfig.WePiRequestBody requestBody, Map<String, Object> params) {

        if (StringUtils.isEmpty(requestBody.content)) {
            requestBody.content = initGson().toJson(params);
        }
        dataContext.put(CONTEXT_DATA_REQUEST_PARAMS, requestBody.content);
        return true;
    }
}
