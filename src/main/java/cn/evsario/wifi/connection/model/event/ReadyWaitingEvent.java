package cn.evsario.wifi.connection.model.event;

/**
 * 开启上网设备事件
 */
public class ReadyWaitingEvent extends WiFiStatusEvent{
}
