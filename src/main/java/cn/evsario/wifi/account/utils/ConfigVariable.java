/*
 * Key names for global preferences that BootstrapActivity and HelpActivity read and write through
 * WePiPrefs.
 */
package cn.evsario.wifi.account.utils;

public class ConfigVariable {
	public static final String LOG_USER_PHONE = "LOG_USER_PHONE";
	public static final String LOG_USER_PASSWORD = "LOG_USER_PASSWORD";
	public static final String FIRST_SHOW_GUIDE_PAGE = "FIRST_SHOW_GUIDE_PAGE";
}
