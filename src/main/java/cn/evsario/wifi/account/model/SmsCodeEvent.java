/*
 * Holds a success flag, a message and a method name; the constructor's isLoginSuccess argument
 * fills isSuccess.
 */
package cn.evsario.wifi.account.model;

/**
 * 点击获取短信的用EVENTBUS的对象
 * 
 */
public class SmsCodeEvent {
	public boolean isSuccess;
	public String msg;
	public String method;

	public SmsCodeEvent(boolean isLoginSuccess, String msg, String method) {
		this.isSuccess = isLoginSuccess;
		this.msg = msg;
		this.method = method;
	}
}
