/*
 * Wi-Fi state event built either from a WifiInfo, which sets both flags to true, or from explicit
 * open/connect flags, which leave wifiInfo null.
 */
package cn.evsario.wifi.core.model;

import android.net.wifi.WifiInfo;

/**
 * 广播Wifi状态切换事件对象
 */
public class WifiStateChangedEvent {

	/**
	 * 连接是否成功
	 */
	public boolean wifiConnected;
	/**
	 * wifi是否打开
	 */
	public boolean wifiOpened;
	
	public WifiInfo wifiInfo;

	public WifiStateChangedEvent(WifiInfo wifiInfo) {
		this.wifiInfo = wifiInfo;
		this.wifiConnected = true;
		this.wifiOpened = true;
	}
	
	public WifiStateChangedEvent(boolean open, boolean connect) {
		this.wifiOpened = open;
		this.wifiConnected = connect;
		
	}

}
