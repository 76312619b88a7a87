/*
 * Reuses the login result handling for SMS code login. It reads the username from the "mobile"
 * param and passes a null password to LoginUtil.saveUserInfo.
 */
package cn.evsario.wifi.account.interceptor;

import java.util.Map;

/**
 * 处理验证码登录的拦截器
 */
public class VerifyLoginResultInterceptor extends ProcessLoginResultInterceptor
{
    @Override
    protected AuthParams getAuthParams(Map<String, Object> params)
    {
        String username = (String) params.get("mobile");
        return new AuthParams(username, null);
    }
}
