/*
 * Search-completed event holding the found SSIDs; the list is kept as passed, not copied.
 */
package cn.evsario.wifi.connection.model.event;

import java.util.List;

/**
 * Wi-Fi搜索完成事件
 */
public class WiFiSearchCompletedEvent extends WiFiStatusEvent {
    public final List<String> ssids;
    public WiFiSearchCompletedEvent(List<String> ssids){
        this.ssids = ssids;
    }
}
