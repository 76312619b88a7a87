package cn.evsario.wifi.connection.model.event;

/**
 * 连接指定的SSID事件
 */
public class WiFiConnectSepcSSIDEvent extends WiFiStatusEvent {
}
