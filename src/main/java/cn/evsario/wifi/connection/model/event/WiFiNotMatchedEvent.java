package cn.evsario.wifi.connection.model.event;

/**
 * WiFi未匹配事件
 */
public class WiFiNotMatchedEvent extends WiFiStatusEvent {
}
