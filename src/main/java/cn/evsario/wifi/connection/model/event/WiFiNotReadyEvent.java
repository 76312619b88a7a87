package cn.evsario.wifi.connection.model.event;

/**
 * 关闭上网设备事件
 */
public class WiFiNotReadyEvent extends WiFiStatusEvent{
}
