/*
 * Keeps the login session in WePiPrefs. loginSubmit hashes the password with MD5 and sends a
 * LoginModel with OS, app version, IMEI, username and device model through ServiceFacade.App. On
 * result code 0 it calls saveUserInfo, which stores the user, company, session and access-server
 * fields plus derived request URL and From header values. removeUserInfo clears those same keys
 * and resets the login flags, optionally keeping the stored username and password.
 */
package cn.evsario.utils;

import android.content.Context;
import android.os.Build;

import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.model.LoginModel;
import cn.evsario.core.model.LoginResultModel;
import cn.evsario.core.tool.BaseSharedPreferences;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.config.SPConfig;

public class LoginUtil {
	
	/** 服务器返回成功的标志 */
	private static final int SERVER_SUCESS = 0;

	/**
	 * The username goes under two keys. USER_PASSWORD_KEY takes result.getPassWord(), so the
	 * password argument itself is never stored.
	 */
	public static void saveUserInfo(LoginResultModel result,String username,String password){
		WePiPrefs sp = WePiPrefs.getGlobalInstance();
		sp.setBoolean("firstInstallation", false);
		sp.setString(SPConfig.LOG_USER_NAME, username);
		sp.setString("USER_NAME_KEY", username);
		sp.setString("USER_PASSWORD_KEY", result.getPassWord());
		sp.setString("LOG_USER_REALNAME", result.getRealName());
		sp.setBoolean("USER_IF_LOGIN", true);
		sp.setString(SPConfig.LOG_USER_ID, result.getUserId());
		sp.setString(SPConfig.IS_COMPANY_MANAGER, result.getIsCompanyManager());
		sp.setString(SPConfig.LOG_USER_LOGO, result.logo);
		sp.setString(SPConfig.LOG_USER_COMPANY_ID, result.getCompanyId());
		sp.setString(SPConfig.LOG_USER_COMPANY_NAME, result.getCompanyName());
		sp.setString(SPConfig.LOG_ACCESS_SERVICE_NAME, result.getAccessSeverName());
		sp.setString(SPConfig.LOG_SESSION_ID, result.getSessionId());
		sp.setString(SPConfig.LOG_USER_LEVEL, result.getUserLevel());
		sp.setString(SPConfig.LOG_COMPANYMANAGER, result.getIsCompanyManager());
		sp.setString(SPConfig.ORG_ID, result.getCompanyId());

		// 请求URL成静态对象
		StringBuffer sb = new StringBuffer();
		sb.append("http://").append(result.getAccessSeverIp()).append(":").append(result.getAccessSeverPort());
		sp.setString(SPConfig.LOG_REQUEST_URL, sb.toString());

		// hdrRequest头的From参数赋值
		StringBuffer sb2 = new StringBuffer();
		// From header value. For example, userId 42 on server name "svc" gives "U42@svc".
		sb2.append("U").append(result.userId).append("@").append(result.getAccessSeverName());
		sp.setString(SPConfig.HEAD_FROM, sb2.toString());

		sp.setLong(SPConfig.LOGIN_USER_TIME, System.currentTimeMillis());
		sp.setBoolean("LOGIN_FULFIL", true);
		// A static field that is not persisted. It is false only for exactly "N"; null or any
		// other value gives true.
		SPConfig.IS_SAME_LASTTIME = "N".equals(result.isSameLastTime) ? false : true;
		
	}
	public static void removeUserInfo(){
		removeUserInfo(false);
	}
	/**
	 * With isKeepAuthParams true, the name and password keys survive so they can be reused. It
	 * also clears keys saveUserInfo never writes, such as SMS_CODE_LOGIN_WEPI, LOG_USER_PHONE and
	 * LOG_USER_PASSWORD.
	 */
	public static void removeUserInfo(boolean isKeepAuthParams){
		WePiPrefs sp = WePiPrefs.getGlobalInstance();
		sp.setBoolean("firstInstallation", false);
		if(!isKeepAuthParams){
			sp.setString(SPConfig.LOG_USER_NAME, "");
			sp.setString("USER_NAME_KEY", "");
			sp.setString("USER_PASSWORD_KEY", "");
		}
		sp.setString(SPConfig.LOG_USER_ID, "");
		sp.setString(SPConfig.IS_COMPANY_MANAGER, "");
		sp.setString("LOG_USER_REALNAME", "");
		sp.setBoolean("SMS_CODE_LOGIN_WEPI", false);
		sp.setString(SPConfig.LOG_USER_COMPANY_ID, "");
		sp.setString(SPConfig.LOG_USER_COMPANY_NAME, "");
		sp.setString(SPConfig.LOG_ACCESS_SERVICE_NAME, "");
		sp.setString(SPConfig.LOG_SESSION_ID, "");
		sp.setString(SPConfig.LOG_USER_LEVEL, "");
		sp.setString(SPConfig.LOG_COMPANYMANAGER, "");
		sp.setString(SPConfig.ORG_ID, "");

		// 请求URL成静态对象
		sp.setString(SPConfig.LOG_REQUEST_URL, "");

		// hdrRequest头的From参数赋值
		sp.setString(SPConfig.HEAD_FROM, "");

		// 第一次运行登录的手机号和密码
		sp.setString("LOG_USER_PHONE", "");
		sp.setString("LOG_USER_PASSWORD", "");
		sp.setLong(SPConfig.LOGIN_USER_TIME, 0l);
		sp.setBoolean("LOGIN_FULFIL", false);
		sp.setBoolean("USER_IF_LOGIN", false);
	}
	/**
	 * Note the argument order: password first, then username. The Response is returned unchanged
	 * and may be null; local state is written only when the result code equals SERVER_SUCESS (0).
	 */
	public static Response loginSubmit(Context context,String userpsw,String username){
		Request request = new Request();
		request.setServiceCode(200001);
		String loginPassword = "";
		boolean useMd5 = true;
		// 设置MD5加密标识
		if (useMd5) {
			try {
				// Sends the lowercase MD5 of the password. If hashing throws, loginPassword stays
				// "" and the request is still sent.
				loginPassword = MD5.encryptMD5(userpsw.toString()).toLowerCase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loginPassword = userpsw;
		}
		String device=Build.MODEL;
		BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_COMPANY_ID, "");
		LoginModel model = new LoginModel(Config.OS, loginPassword, SystemUtils.getCurrentVersionName(context),
				AndroidDeviceUtils.getIMEI(context), username, device);
		request.putParam(model);
		Response resp = ServiceFacade.App.callService(request);
	    if(resp!=null && resp.getResultCode()==SERVER_SUCESS){
	    	LoginResultModel result = (LoginResultModel) resp.getResult();
	    	// Casts the result to LoginResultModel before saving; the raw userpsw is passed along,
	    	// but saveUserInfo does not store it.
	    	saveUserInfo(result, username, userpsw);
	    }
			
		return resp;
	}
}
