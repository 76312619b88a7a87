package cn.evsario.wifi.connection.model.event;

/**
 * 没有找到微Wi-Fi事件
 */
public class WiFiNotFoundEvent extends WiFiStatusEvent {
}
