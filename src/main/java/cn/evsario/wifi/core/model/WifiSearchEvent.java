/*
 * Carries the SSIDs found by a scan together with a WiFiScanner error type.
 */
package cn.evsario.wifi.core.model;

import cn.evsario.wifi.connection.component.WiFiScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi搜索完成事件
 *
 */
public class WifiSearchEvent {
	
	public List<String> ssids = new ArrayList<String>();
	
	public WiFiScanner.ErrorType errorType;
	
	public WifiSearchEvent(final List <String> ssids,WiFiScanner.ErrorType errorType){
		// The SSIDs are copied into this event's own list; a null list throws.
		this.ssids.addAll(ssids);
		this.errorType = errorType;
	}

}
