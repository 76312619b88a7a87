/*
 * Event for a connected SSID, kept in a final field and read through getSSID.
 */
package cn.evsario.wifi.connection.model.event;

/**
 * 连接上其他接入点的SSID事件
 */
public class WiFiSSIDConnectedEvent extends WiFiStatusEvent {
    private final String mSSID;
    public WiFiSSIDConnectedEvent(String connSSID){
        mSSID = connSSID;
    }

    public String getSSID() {
        return mSSID;
    }
}
