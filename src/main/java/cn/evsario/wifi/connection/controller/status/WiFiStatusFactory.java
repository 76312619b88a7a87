/*
 * Builds the WiFiStatus for the status class the caller asks for.
 */
package cn.evsario.wifi.connection.controller.status;

/**
 * 微Wi-Fi状态生产接口
 */
public interface WiFiStatusFactory {
    WiFiStatus createStatus(Class<? extends WiFiStatus> statusClass);
}
