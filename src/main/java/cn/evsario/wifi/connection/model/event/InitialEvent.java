package cn.evsario.wifi.connection.model.event;

/**
 * 初始状态
 */
public class InitialEvent extends WiFiStatusEvent {
}
