/*
 * Login request whose six fields are all set through the constructor; the class declares no
 * setters or getters.
 */
package cn.evsario.core.model;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 登录请求参数（以 JSON 发送）
 */
public class LoginModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String os;
	private String password;
	private String version;
	private String imei;
	private String username;
	private String clientType;

	public LoginModel(String os, String password, String version, String imei, String username, String clientType) {
		this.os = os;
		this.password = password;
		this.version = version;
		this.imei = imei;
		this.username = username;
		this.clientType = clientType;
	}
}
