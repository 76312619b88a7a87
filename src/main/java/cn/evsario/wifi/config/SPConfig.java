/*
 * Central list of preference key names. Each string equals its constant's name, so a stored key
 * maps straight back to the constant. One mutable static flag sits beside them, and the private
 * constructor keeps the class from being instantiated.
 */
package cn.evsario.wifi.config;

/**
 * SharedPreferences 的键名（值即字段名），以及一个运行时标志。
 */
public final class SPConfig {

	/**
	 * MyInfoActivity reads LOG_USER_LOGO, LOG_USER_NAME and LOG_USER_COMPANY_NAME from the global
	 * preferences. It reads the real name through a literal key that has no constant in this list.
	 */
	public static final String LOG_USER_ID = "LOG_USER_ID";
	public static final String LOG_USER_NAME = "LOG_USER_NAME";
	public static final String LOG_USER_LOGO = "LOG_USER_LOGO";
	public static final String LOG_USER_LEVEL = "LOG_USER_LEVEL";
	public static final String LOG_USER_COMPANY_ID = "LOG_USER_COMPANY_ID";
	public static final String LOG_USER_COMPANY_NAME = "LOG_USER_COMPANY_NAME";
	public static final String LOG_SESSION_ID = "LOG_SESSION_ID";
	public static final String LOG_ACCESS_SERVICE_NAME = "LOG_ACCESS_SERVICE_NAME";
	public static final String LOG_COMPANYMANAGER = "LOG_COMPANYMANAGER";
	public static final String LOG_REQUEST_URL = "LOG_REQUEST_URL";
	public static final String LOGIN_USER_PSW = "LOGIN_USER_PSW";
	public static final String LOGIN_USER_TIME = "LOGIN_USER_TIME";
	public static final String HEAD_FROM = "HEAD_FROM";
	public static final String ORG_ID = "ORG_ID";
	public static final String IS_COMPANY_MANAGER = "IS_COMPANY_MANAGER";
	public static final String IS_MODIFY_NAME = "IS_MODIFY_NAME";
	public static final String IS_NEED_PUSH_VERSION = "IS_NEED_PUSH_VERSION";

	// 本次登录是否与上次为同一设备（登录时由服务器返回）
	public static boolean IS_SAME_LASTTIME = false;

	/**
	 * Private constructor: only the static members are meant to be used.
	 */
	private SPConfig() {
	}
}
