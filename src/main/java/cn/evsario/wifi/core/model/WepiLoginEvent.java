/*
 * Data holder with two separate login flags; the empty constructor leaves both false.
 */
package cn.evsario.wifi.core.model;

/**
 * wepi认证成功后发出的事件
 *
 */
public class WepiLoginEvent {
	
	/**
	 * 是否真正连网
	 */
	public boolean loginWepi;
	
	/**
	 * 连接wifi是否执行成功
	 */
	public boolean loginWifi;

	public WepiLoginEvent(boolean loginWepi, boolean loginWifi) {
		this.loginWepi = loginWepi;
		this.loginWifi = loginWifi;
	}
	
	public WepiLoginEvent() {}

	
}
