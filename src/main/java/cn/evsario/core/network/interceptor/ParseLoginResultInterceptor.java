/*
 * Reads a login response. A result code of "0" marks success. Non-empty content is parsed from
 * JSON into a login result, and its company name and real name fields are Base64-decoded in place.
 * The outcome goes to the subclass through onLoginResult, which is called for every response
 * whether it succeeded or not.
 */
package cn.evsario.core.network.interceptor;

import cn.evsario.core.model.LoginResultModel;
import cn.evsario.core.network.SceneConfig;
import cn.evsario.utils.Base64;
import cn.evsario.utils.StringUtils;

import java.util.Map;

/**
 * 专门用来解析登录结果的拦截器.
 */

public abstract class ParseLoginResultInterceptor extends DefaultSceneInterceptor {

    @Override
    public boolean onResponsedWePiMessage(Map<String, Object> dataContext, SceneConfig.WePiDataHeader dataHeader,
                                          SceneConfig.WePiResponseBody dataBody) {
        // 成功失败

        boolean isSuceessful = "0".equals(dataBody.resultcode);

        // 解析消息体
        LoginResultModel loginResult = null;
        if (!StringUtils.isEmpty(dataBody.content)) {
            loginResult = initGson().fromJson(dataBody.content, LoginResultModel.class);
        }

        // loginResult stays null when content is empty, and onLoginResult then receives null.
        if (null != loginResult) {
            if (!StringUtils.isEmpty(loginResult.companyName)) {
                loginResult.setCompanyName(Base64.decodeString(loginResult.companyName));
            }

            if (!StringUtils.isEmpty(loginResult.realName)) {
                loginResult.setRealName(Base64.decodeString(loginResult.realName));
            }
        }

        // The raw result code is passed along so subclasses can tell different failure codes
        // apart.
        onLoginResult(isSuceessful, dataBody.resultcode, loginResult);
        return true;
    }

    /**
     * 子类进行数据存储或者其他业务处理
     *
     * @param success
     * @param resultcode
     * @param loginResult 如果登陆出现异常则loginResult可能为空
     */
    protected abstract void onLoginResult(boolean success, String resultcode,
                                          LoginResultModel loginResult);
}
