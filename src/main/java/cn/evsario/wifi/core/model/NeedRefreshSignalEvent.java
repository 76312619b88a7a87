/*
 * Data holder pairing a signal-level value with a network name, set through its constructor.
 */
package cn.evsario.wifi.core.model;

/**
 * 需要刷新信号强度的事件对象
 */
public class NeedRefreshSignalEvent {

	/**
	 * 信号强度的图标引用
	 */
	public int signalLevel;
	
	/**
	 * 网络wifi的名称
	 */
	public String typeName;

	public NeedRefreshSignalEvent(int signalLevel, String typeName) {
		this.signalLevel = signalLevel;
		this.typeName = typeName;
	}

}
