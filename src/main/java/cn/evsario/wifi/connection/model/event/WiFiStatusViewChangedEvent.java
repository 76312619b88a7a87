/*
 * Event pairing a status event with its status once the status UI update ends; toString prints
 * both.
 */
package cn.evsario.wifi.connection.model.event;

import cn.evsario.wifi.connection.controller.status.WiFiStatus;

import java.io.Serializable;

/**
 * 微Wi-Fi状态UI更新结束事件
 */
public class WiFiStatusViewChangedEvent implements Serializable{
    private final WiFiStatus status;
    private final WiFiStatusEvent event;
    public WiFiStatusViewChangedEvent(WiFiStatusEvent e, WiFiStatus s){
        event = e;
        status = s;
    }

    @Override
    public String toString() {
        // Each part prints through its own toString, and a null part prints as null.
        return "WiFiStatusViewChangedEvent{" +
                "status=" + status +
                ", event=" + event +
                '}';
    }
}
