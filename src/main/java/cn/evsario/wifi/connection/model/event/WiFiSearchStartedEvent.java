package cn.evsario.wifi.connection.model.event;

/**
 * Wi-Fi开始搜索事件
 */
public class WiFiSearchStartedEvent extends WiFiStatusEvent {
}
