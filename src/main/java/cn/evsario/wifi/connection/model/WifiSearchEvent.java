/*
 * Event for a hotspot scan, holding the found SSIDs and the scanner error type.
 */
package cn.evsario.wifi.connection.model;

import cn.evsario.wifi.connection.component.WiFiScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName WifiSearchEvent
 * @Description 扫描Wi-Fi热点的事件
 */
public class WifiSearchEvent {
    public List<String> ssids = new ArrayList<>();
    public WiFiScanner.ErrorType errorType;

    public WifiSearchEvent(List<String> ssids, WiFiScanner.ErrorType errorType){
        // Copies into the event's own list, so later changes to the caller's list don't show here.
        this.ssids.addAll(ssids);
        this.errorType = errorType;
    }
}
