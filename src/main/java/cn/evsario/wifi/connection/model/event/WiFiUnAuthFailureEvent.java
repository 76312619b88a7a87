package cn.evsario.wifi.connection.model.event;

/**
 * 微Wi-Fi免费认证失败事件
 */

public class WiFiUnAuthFailureEvent extends WiFiStatusEvent {
}
