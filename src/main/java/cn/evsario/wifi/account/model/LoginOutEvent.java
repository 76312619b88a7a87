/*
 * Holds a success flag and a message, both set once by the constructor.
 */
package cn.evsario.wifi.account.model;

public class LoginOutEvent{
	public boolean isSuccess;
	public String msg;
	public LoginOutEvent(boolean isSuccess, String msg) {
		this.isSuccess = isSuccess;
		this.msg = msg;
	}
}
