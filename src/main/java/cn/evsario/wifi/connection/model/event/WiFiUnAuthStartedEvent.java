package cn.evsario.wifi.connection.model.event;

/**
 * 微Wi-Fi免费认证事件
 */

public class WiFiUnAuthStartedEvent extends WiFiStatusEvent {
}
