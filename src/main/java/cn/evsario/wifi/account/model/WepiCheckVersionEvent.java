/*
 * Holds a need-check flag and a message, both set only by the constructor.
 */
package cn.evsario.wifi.account.model;

public class WepiCheckVersionEvent{
	public boolean isNeedCheck;
	public String msg;

	public WepiCheckVersionEvent(boolean isNeedCheck, String msg) {
		this.isNeedCheck = isNeedCheck;
		this.msg = msg;
	}
}
