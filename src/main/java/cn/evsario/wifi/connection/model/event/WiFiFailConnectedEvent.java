/*
 * Connection-failure event holding a found SSID, fixed at construction.
 */
package cn.evsario.wifi.connection.model.event;

/**
 * 连接Wi-Fi失败事件
 */
public class WiFiFailConnectedEvent extends WiFiStatusEvent{
    public final String foundSSID;
    public WiFiFailConnectedEvent(String foundSSID){
        this.foundSSID = foundSSID;
    }
}
