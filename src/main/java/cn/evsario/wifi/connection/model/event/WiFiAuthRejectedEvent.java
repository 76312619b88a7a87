/*
 * Auth-rejected event carrying the rejected state; UnauthenticatedStatus reads it to choose its
 * view.
 */
package cn.evsario.wifi.connection.model.event;

import cn.evsario.wifi.connection.model.WifiAuthState;

/**
 * Portal认证失败事件
 */
public class WiFiAuthRejectedEvent extends WiFiStatusEvent {
    public final WifiAuthState authState;
    public WiFiAuthRejectedEvent(WifiAuthState authState){
        this.authState = authState;
    }
}
