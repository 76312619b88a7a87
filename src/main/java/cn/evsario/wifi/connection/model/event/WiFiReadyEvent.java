package cn.evsario.wifi.connection.model.event;

/**
 * 已连接微Wi-Fi事件
 */
public class WiFiReadyEvent extends WiFiStatusEvent{
}
