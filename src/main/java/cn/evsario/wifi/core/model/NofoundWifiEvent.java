/*
 * Data holder pairing a time value with a network name for a no-Wi-Fi notice.
 */
package cn.evsario.wifi.core.model;

/**
 * 广播没有wifi事件对象
 */
public class NofoundWifiEvent {

	/**
	 * 时间
	 */
	public long time;
	
	/**
	 * 网络wifi的名称
	 */
	public String typeName;

	public NofoundWifiEvent(long time, String typeName) {
		this.time = time;
		this.typeName = typeName;
	}

}
