/*
 * Handles the login response. Result code "0" stores the current time under FREE_WIFI_LOGIN_TIME
 * and triggers the WiFiUtil keep-alive. Any other code stores 0 there. True is returned either
 * way.
 */
package cn.evsario.wifi.core.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.utils.WiFiUtil;

import java.util.Map;

/**
 * Wepi认证，返回结果处理接口器
 */
public class WifiLoginProcesserInterceptor extends DefaultSceneInterceptor {
	
	private static final String TAG = "WifiLoginProcesserInterceptor";
	
	private static final String RESULT_CODE_SUCCESS = "0";

	@Override
	public boolean onResponsedWePiMessage(Map<String, Object> context, SceneConfig.WePiDataHeader dataHeader, SceneConfig.WePiResponseBody dataBody) {

		WePiPrefs pf = WePiPrefs.getGlobalInstance();
		
		// A null result code counts as failure and resets the stored time to 0.
		if ( RESULT_CODE_SUCCESS.equals(dataBody.resultcode)) {
			
			pf.setLong("FREE_WIFI_LOGIN_TIME", System.currentTimeMillis()); //记下认证的时间点

			//认证成功之后，启动wifi的侦测服务
			WiFiUtil.triggerKeeplive();
		}
		else{
			pf.setLong("FREE_WIFI_LOGIN_TIME", 0); // 注册标识
		}
		
		return true;
	}

}
