package cn.evsario.wifi.connection.model.event;

/**
 * Portal认证事件
 */
public class WiFiAuthStartedEvent extends WiFiStatusEvent {
}
