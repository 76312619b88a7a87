/*
 * Connected-SSID event for another router's SSID, passing the SSID to its parent.
 */
package cn.evsario.wifi.connection.model.event;

/**
 * 其他路由器的SSID连接上事件
 */
public class ConnectedOtherWiFiEvent extends WiFiSSIDConnectedEvent{
    public ConnectedOtherWiFiEvent(String connSSID) {
        super(connSSID);
    }
}
