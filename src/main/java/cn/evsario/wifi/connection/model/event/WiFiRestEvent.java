package cn.evsario.wifi.connection.model.event;

/**
 * Done状态转Initial状态事件
 */
public class WiFiRestEvent extends WiFiStatusEvent {
}
