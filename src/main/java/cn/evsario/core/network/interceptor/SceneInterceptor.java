package cn.evsario.core.network.interceptor;

import cn.evsario.core.network.SceneConfig;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * 统一网络场景访问接口 {@link SceneConfig}的拦截器接口。实现类可以在特定的场景下想（1）请求校验；（2）返回拦截器等。
 */
public interface SceneInterceptor {

    /**
     * 网络场景执行前回调
     *
     * @param cfg         当前的场景配置
     * @param dataContext 数据上下文
     * @param params      当前场景访问的参数
     * @return 是否执行后续操作
     */
    boolean beforeSence(SceneConfig cfg,
                        Map<String, Object> dataContext,
                        Map<String, Object> params);


    // 请求发送前修改消息头与消息体的机会
    boolean beforeRequest(Map<String, Object> dataContext,
                          SceneConfig.WePiDataHeader requestHeader,
                          SceneConfig.WePiRequestBody requestBody,
                          Map<String, Object> params);

    /**
     * 网络返回响应
     *
     * @param dataContext 当前场景数据上下文
     * @param response    返回的内容
     * @return 是否继续执行后续操作
     */
    boolean afterResponsed(Map<String, Object> dataContext, Response response);

    /**
     * 解析已返回的响应
     *
     * @param dataContext 数据上下文
     * @param dataHeader  返回数据的消息头
     * @param dataBody    返回数据的消息体
     * @return 是否继续执行后续操作
     */
    boolean onResponsedWePiMessage(Map<String, Object> dataContext,
                                   SceneConfig.WePiDataHeader dataHeader,
                                   SceneConfig.WePiResponseBody dataBody);

    /**
     * 网络场景执行之后的回调方法。
     *
     * @param cfg 当前场景配置
     * @param dataContext 数据上下文
     * @param response   返回的内容
     * @return 是否要执行后续方法
     */
    boolean afterSence(SceneConfig cfg,
                       Map<String, Object> dataContext,
                       Response response);
    /**
     * 网络请求出现异常时回调
     *
     * @param dataContext 数据上下文
     * @param request     请求对象
     * @param exception   当前异常
     * @return 是否要执行后续回调
     */
    boolean onException(Map<String, Object> dataContext,
                        Request request, Throwable exception);

    /**
     * 网络请求完成但收到的非正常返回
     *
     * @param dataContext 数据上下文
     * @param response    收到的返回
     * @return 是否要执行后续回调
     */
    boolean onError(Map<String, Object> dataContext, Response response);


    // 网络请求失败时回调
    boolean onFailure(Request request, IOException ex);
}
