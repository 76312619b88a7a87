package cn.evsario.wifi.connection.model.event;

/**
 * 微Wi-Fi准备就绪事件
 */
public class WiFiStartReadyEvent extends WiFiStatusEvent {
}
