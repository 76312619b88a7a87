/*
 * Logs the device into a captive-portal smart WiFi in three HTTP steps driven by
 * SmartWifiClient.login. It probes a fixed URL: a 200 means the device is already online, and
 * anything else supplies a redirect URL whose gateway id, address and port fill a LoginParams. The
 * client then fetches productSpecId and a password from the register service, posts the login,
 * cuts a token out of the returned redirect, follows that redirect, and on success sends the token
 * to the app server. The last token lives in a static field shared by all instances, and progress
 * is reported through a SmartWifiCallback.
 */
package cn.evsario.core.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.service.BodyConfig;
import cn.evsario.core.service.NetworkServiceHelper;
import cn.evsario.core.tool.BaseSharedPreferences;
import cn.evsario.core.tool.logger.Log;
import cn.evsario.utils.SmartWiFiUtil;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.config.SPConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:智慧wifi登录
 */
public class FreeWifiSmartLoginFun implements Function {
    private static final String TAG = "FreeWifiSmartLogin";
    /**
     * This is static, so the last token is shared across all instances and calls; each login
     * result clears it before parsing. Reads and writes go through the synchronized accessors.
     */
    private static AuthToken mLastToken;

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        try {

            String registerUrl = request.getExtend("registerUrl");
            String loginBaseURL = request.getExtend("loginUrl");
            SmartWifiCallback cb = new DefaultSmartWifiCallback();
            SmartWifiClient swc = new SmartWifiClient(registerUrl, loginBaseURL, cb);
            // Any exception thrown along the chain, including the IllegalArgumentException from
            // fetchProductSpecId, lands in the catch below and makes execute return null rather
            // than a failure Response.
            return swc.login(request);
        } catch (Exception e) {
            Log.e(TAG, "登录智慧wifi出现错误", e);
        }
        return null;
    }

    /**
     * Posts the user id and token synchronously with the send-token action. The helper's result is
     * not inspected, and the user id stays empty when no preferences instance is available.
     */
    private void sendToken(String token) {
        BaseSharedPreferences baseSharedPreferences = BaseSharedPreferences.getInstance(WePiApplication.getInstance());
        String userId = "";
        if (baseSharedPreferences != null) {
            userId = baseSharedPreferences.getString(SPConfig.LOG_USER_ID, "");
        }
        NetworkServiceHelper helper = new NetworkServiceHelper("2001", "S2001", BodyConfig.FREE_WIFI_SEND_TOKEN_ACTION);
        Request request = new Request();
        request.setExtend("userId", userId);
        request.setExtend("token", token);
        helper.doSyncPost2(request);
    }

    /**
     * Mutable state for one login attempt: mobilePhone and password start from the request, the
     * gateway fields from the redirect URL, and productSpecId plus a replacement password from the
     * register service.
     */
    private class LoginParams {
        String gwid;
        String mobilePhone;
        String password;
        String productSpecId;
        /**
         * Sent as the autoAuth argument of SmartWiFiUtil.login; nothing in this class changes it.
         */
        String autoAuth = "1";
        String gw_address;
        String gw_port;
    }

    /**
     * Holds the URLs and callback for one login. loginParams is recreated at the start of each
     * login call, so the parse and fetch steps must run after login has set it.
     */
    class SmartWifiClient {
        /**
         * 重定向URL中网关参数的键名
         */
        private final String URL_KEY_GW_ID = "gw_id", URL_KEY_GW_ADDRESS = "gw_address", URL_KEY_GW_PORT = "gw_port";
        /**
         * Probe address: a 200 reply means no portal intercepted the request.
         */
        public static final String DETECT_REDIRECT_URL = "http://www.baidu.com";
        LoginParams loginParams;
        SmartWifiCallback smartWifiCallback;
        private String registerBaseUrl;
        /**
         * Appended to registerBaseUrl, then followed by "?" and the joined gwId and mobilePhone
         * parameters.
         */
        private String registerURI = "/wifiSwai/wifi/appRegister";
        private String loginBaseUrl;
        private int status;

        /**
         * Leaves the URLs and callback null, so only the three-argument constructor prepares an
         * instance for login.
         */
        public SmartWifiClient() {

        }

        public SmartWifiClient(String registerBaseUrl, String loginBaseUrl, SmartWifiCallback smartWifiCallback) {
            this.smartWifiCallback = smartWifiCallback;
            this.registerBaseUrl = registerBaseUrl;
            this.loginBaseUrl = loginBaseUrl;
        }

        public Response login(Request request) throws Exception {
            loginParams = new LoginParams();
            loginParams.mobilePhone = request.getExtend("mobile");
            loginParams.password = request.getExtend("password");
            Response response = new Response();
            // The mobile number goes along with the probe; on a non-200 reply the response text is
            // taken as the portal's redirect URL.
            SmartWiFiUtil.HttpResponse redirectResponse = SmartWiFiUtil.getDoGetURL2(DETECT_REDIRECT_URL, loginParams.mobilePhone);
            // Already online: success is reported with an empty result, code 0 is returned, and no
            // token is fetched or sent.
            if (redirectResponse.responseCode == 200) {
                smartWifiCallback.onLoginSuccess(loginParams, "");
                response.setResultCode(0);
                Log.d(TAG, "访问测试URL直接200: " + DETECT_REDIRECT_URL);
            } else {
                String loginURL = redirectResponse.responseText;
                SmartWiFiUtil.HttpResponse finalLoginResponse = null;
                //解析重定向URL，获取登录参数
                parseLoginParams(loginURL);
                //请求获取ProductSpecId
                String fetchResult = fetchProductSpecId();
                // When productSpecId cannot be fetched or parsed, finalLoginResponse stays null
                // and parseLoginResult reports a failure, giving result code -1.
                if (parseProductSpecId(fetchResult)) {
                    finalLoginResponse = doSmartWifiLogin();

                }
                if (parseLoginResult(finalLoginResponse != null ? finalLoginResponse.responseText : null)) {
                    response.setResultCode(0);
                    // The token is read back from the static field that parseTokenData filled
                    // during this call, then returned as the token extend and sent to the server.
                    if (getLastToken() != null && getLastToken().token != null) {
                        response.setExtend("token", getLastToken().token);
                        sendToken(getLastToken().token);
                    }
                } else {
                    response.setResultCode(-1);
                }
            }
            return response;
        }

        /**
         * 智能wifi登录
         */
        private SmartWiFiUtil.HttpResponse doSmartWifiLogin() {
            String gatewayId = loginParams.gwid;
            String gw_address = loginParams.gw_address;
            String gw_port = loginParams.gw_port;
            return SmartWiFiUtil.login(loginBaseUrl, loginParams.mobilePhone, loginParams.password, loginParams.productSpecId, gw_address, gw_port, gatewayId, loginParams.autoAuth);
        }


        /**
         * 介绍：解析重定向URL的参数，获取Gwid及网关地址、端口
         */
        protected LoginParams parseLoginParams(String loginURL) {
            // Expects a URL with a query string; without "?", indexOf yields -1 and substring
            // throws, and the exception ends up in execute's catch.
            if (!StringUtils.isEmpty(loginURL)) {
                int signIndex = loginURL.indexOf("?");
                String[] parameter = loginURL.substring(signIndex, loginURL.length()).replace("?", "&").split("&");
                for (int i = 0; i < parameter.length; i++) {
                    String[] para = parameter[i].split("=");
                    // Only exact key=value pieces count: "gw_id=" splits into one part and "a=b=c"
                    // into three, so both are ignored. A key that appears twice keeps its last
                    // value.
                    if (para.length == 2) {
                        if (para[0].equals(URL_KEY_GW_ID)) {
                            loginParams.gwid = para[1];
                            if (!StringUtils.isEmpty(loginParams.gwid)) {
                            }
                        }
                        if (para[0].equals(URL_KEY_GW_ADDRESS)) {
                            loginParams.gw_address = para[1];
                        }
                        if (para[0].equals(URL_KEY_GW_PORT)) {
                            loginParams.gw_port = para[1];
                        }
                    }
                }
                Log.d(TAG, "-----gwid-----" + loginParams.gwid);
            } else {
                Log.e(TAG, "获取重定向数据失败");
                // Reassigned only so the step log below shows the failure text; loginParams is
                // returned with its gateway fields still null.
                loginURL = "获取重定向数据失败";
            }
            Log.d(TAG, "第一步--->连接wifi，获取重定向的URL:" + loginURL);
            return loginParams;
        }


        /**
         * 介绍：获取ProductSpecId
         */
        protected String fetchProductSpecId() {
            // Both gwid and mobilePhone are required; the message names gwid first when both are
            // empty.
            if (StringUtils.isEmpty(loginParams.gwid) || StringUtils.isEmpty(loginParams.mobilePhone)) {
                throw new IllegalArgumentException((StringUtils.isEmpty(loginParams.gwid) ? "gwid" : "mobilePhone") + "为空，无法继续执行动作fetchProductSpecId");
            }
            String gwId = loginParams.gwid;
            String mobilePhone = loginParams.mobilePhone;
            String fetchResult = null;
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("gwId", gwId);
            mapParams.put("mobilePhone", mobilePhone);
            String url = registerBaseUrl + registerURI + "?" + SmartWiFiUtil.joinParas(mapParams);
            Log.d(TAG, "fetch ProductSpecId from: " + url);
            try {
                // On a request failure the callback is told and null is returned, which
                // parseProductSpecId treats as a failed fetch.
                fetchResult = SmartWiFiUtil.requestByGet(url);
            } catch (Exception e) {
                e.printStackTrace();
                smartWifiCallback.onFetchProductSpecIdFail(loginParams, e);
            }
            return fetchResult;
        }

        /**
         * 介绍：解析返回数据，取得登录所需的productSpecId, password
         */
        protected boolean parseProductSpecId(String fetchResult) {
            boolean isParsed = false;
            if (fetchResult == null || fetchResult.equals("")) {
                Log.e(TAG, "获取ProductSpecId失败");
                fetchResult = "获取ProductSpecId失败";
            } else {
                // On success, parseJSONString writes productSpecId and password straight into
                // loginParams.
                if (parseJSONString(fetchResult, loginParams)) {
                    isParsed = true;
                } else {
                    Log.e(TAG, "解析ProductSpecId失败");
                    isParsed = false;
                }
            }
            // Logs the productSpecId when parsing worked, otherwise the fetch body or the failure
            // text.
            Log.d(TAG, "第二步--->获取productSpecId结果：" + (isParsed ? loginParams.productSpecId : fetchResult));
            return isParsed;
        }

        /**
         * 第三步：登录
         */
        protected boolean parseLoginResult(String result) {
            Log.d(TAG, "第三步--->登录返回结果：" + result);
            // An empty result, or one whose token parse or redirect fails, returns false.
            if (result == null || result.equals("")) {
                Log.e(TAG, "登录失败");
                smartWifiCallback.onLoginFailure(loginParams, "登录失败");
                return false;
            } else {
                Log.d(TAG, "最终返回===" + result);
                // Both the token parse and the token redirect must succeed before success is
                // reported; if either fails, no callback runs and false is returned.
                if (parseTokenData(result) && redirectAuthWithToken()) {
                    smartWifiCallback.onLoginSuccess(loginParams, result);
                    return true;
                }
            }
            return false;
        }

        private boolean redirectAuthWithToken() {
            // An empty token, as from a redirect ending in "token=", fails this check, so login
            // reports failure.
            if (mLastToken != null && !StringUtils.isEmpty(mLastToken.token)) {
                try {
                    SmartWiFiUtil.HttpResponse response = SmartWiFiUtil.getDoGetURL2(mLastToken.redirect, "");
                    // Only HTTP 200 from the redirect counts; any exception is logged and yields
                    // false.
                    return response.responseCode == 200;
                } catch (Exception ex) {
                    Log.w(TAG, "跳转token认证地址出错", ex);
                }
            }
            return false;
        }

        private boolean parseTokenData(String result) {
            // Cleared first so a failed parse never leaves a token from an earlier login behind.
            setLastToken(null);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Missing fields default to "-1" and "", so a result without a redirect yields no
                // token rather than an exception.
                String resultCode = jsonObject.optString("resultCode", "-1");
                String redirect = jsonObject.optString("redirect", "");
                String token = null;
                String tokenPartial = "token=";
                int tokenValPos = redirect.indexOf(tokenPartial);

                if (tokenValPos > -1) {
                    int tokenEndPos = redirect.indexOf('&', tokenValPos);
                    if (tokenEndPos == -1)
                        tokenEndPos = redirect.length();
                    token = redirect.substring(tokenValPos + tokenPartial.length(), tokenEndPos);
                }
                if (token != null) {
                    setLastToken(new AuthToken(resultCode, redirect, token));
                }
            } catch (JSONException e) {
                Log.w(TAG, "解析token出错！！！", e);
            }

            // True only when this result carried a token.
            return getLastToken() != null;
        }

        /**
         * Expects an object with a "resHead" object whose resCode is "0". A missing resHead throws
         * JSONException, which is caught and gives false; any other resCode also gives false after
         * resInfo is logged.
         */
        private boolean parseJSONString(String JSONString, LoginParams loginParams) {
            boolean isFinished = false;
            JSONObject ObjectJson;
            try {
                ObjectJson = new JSONObject(JSONString);
                JSONObject resHead = ObjectJson.getJSONObject("resHead");
                String resCode = resHead.optString("resCode");
                String resInfo = resHead.optString("resInfo");
                if (resCode.equals("0")) {
                    loginParams.productSpecId = ObjectJson.optString("productSpecId");
                    // Replaces the password taken from the request with the service's value;
                    // optString gives "" when the field is absent.
                    loginParams.password = ObjectJson.optString("password");
                    isFinished = true;
                } else {
                    Log.e(TAG, resInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return isFinished;
        }


    }

    /**
     * Hooks into the login chain: the failure hook runs only when the final login result is empty,
     * and the fetch hook only when the register request throws.
     */
    interface SmartWifiCallback {
        /**
         * 登录成功回调
         */
        void onLoginSuccess(LoginParams loginParams, String finalResult);

        /**
         * 登录失败回调，在登录链路中出现。<br/>
         * <p/>
         * 注意：若检测已联网未调用上一步登录，则不会调用本方法。
         */
        void onLoginFailure(LoginParams loginParams, String errorMessage);

        void onFetchProductSpecIdFail(LoginParams loginParams, Exception e);
    }

    /**
     * The implementation used by execute; each hook only writes a debug log line.
     */
    public static class DefaultSmartWifiCallback implements SmartWifiCallback {

        @Override
        public void onLoginSuccess(LoginParams loginParams, String finalResult) {
            Log.d(TAG, "onLoginSuccess: " + finalResult);
        }

        @Override
        public void onLoginFailure(LoginParams loginParams, String errorMessage) {
            Log.d(TAG, "onLoginFailure: " + errorMessage);
        }

        @Override
        public void onFetchProductSpecIdFail(LoginParams loginParams, Exception e) {
            Log.d(TAG, "onFetchProductSpecIdFail: " + e.getMessage());
        }
    }

    /**
     * One parsed login result: the result code and full redirect URL from the JSON, plus the token
     * cut out of that URL.
     */
    class AuthToken {
        String resultCode;
        String redirect;
        String token;

        AuthToken(String resultCode, String redirect, String token) {
            this.resultCode = resultCode;
            this.redirect = redirect;
            this.token = token;
        }
    }

    /**
     * Synchronized on the class, so reads and writes of the static token through these two methods
     * are serialized.
     */
    public static synchronized AuthToken getLastToken() {
        return mLastToken;
    }

    public static synchronized void setLastToken(AuthToken token) {
        mLastToken = token;
    }
}
