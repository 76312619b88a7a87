/*
 * Holds a login result flag, a message and an optional count; the two-argument constructor leaves
 * pwdChangeCount at its default of 0.
 */
package cn.evsario.wifi.account.model;

public class WepiLoginEvent {
	public boolean isLoginSuccess;
	public String msg;
	public int pwdChangeCount;
	/**
	 * @param isLoginSuccess 是否登录成功
	 * @param msg 登录的提示信息
	 */
	public WepiLoginEvent(boolean isLoginSuccess, String msg) {
		this.isLoginSuccess = isLoginSuccess;
		this.msg = msg;
	}
	public WepiLoginEvent(boolean isLoginSuccess, String msg,int pwdChangeCount) {
		this.isLoginSuccess = isLoginSuccess;
		this.msg = msg;
		this.pwdChangeCount = pwdChangeCount;
	}
}
