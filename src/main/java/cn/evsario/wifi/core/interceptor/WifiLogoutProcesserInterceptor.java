/*
 * Handles the logout response whatever its result code. It first sends a cancel-keep-alive action
 * to CoreService, then stores -1 under FREE_WIFI_LOGIN_TIME. That value is distinct from the login
 * handler's 0 for failure and its timestamp for success.
 */
package cn.evsario.wifi.core.interceptor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.core.tool.WePiPrefs;

import java.util.Map;

/**
 * Wepi注销（下线），返回结果处理接口器
 */
public class WifiLogoutProcesserInterceptor extends DefaultSceneInterceptor {
	
	private static final String TAG = "WifiLogoutProcesserInterceptor";

	@Override
	public boolean onResponsedWePiMessage(Map<String, Object> context, SceneConfig.WePiDataHeader dataHeader, SceneConfig.WePiResponseBody dataBody) {

		WePiPrefs pf = WePiPrefs.getGlobalInstance();
		
		//关闭wifi的侦测服务
		cancleKeeplive();
		
		pf.setLong("FREE_WIFI_LOGIN_TIME", -1); //此参数为该用户是否连接上网络的标识
		
		return true;
	}	
	
	
	/**
	 * 取消wifi常连
	 * @return 是否已发出取消请求
	 */
	private boolean cancleKeeplive(){
		Log.w(TAG, "取消保持wifi在线");

		Context appContext = null;
		WePiApplication wpInst = WePiApplication.getInstance();
		if ( wpInst != null ){
			appContext = wpInst.getApplicationContext();
		}
		
		// With no application instance or no context, no intent is sent and false is returned; the
		// caller ignores this result.
		if (appContext == null){
			return false;
		}
		else{
			Intent startIntent = new Intent();
			// The component is named inside the app's own package, so only that service class
			// receives the action.
			startIntent.setClassName(appContext.getPackageName(), "cn.evsario.wifi.core.component.CoreService");
			startIntent.setAction("CORE_ACTION_WIFI_CANCLE_KEEPLIVE");
			// Starts the service if it is not running, and delivers the action either way.
			appContext.startService(startIntent);
			return true;
		}
	}
}
