/*
 * Auth-completed event carrying the resulting auth state, fixed at construction.
 */
package cn.evsario.wifi.connection.model.event;

import cn.evsario.wifi.connection.model.WifiAuthState;

/**
 * Portal认证完成事件
 */
public class WiFiAuthCompletedEvent extends WiFiStatusEvent {
    public final WifiAuthState authState;
    public WiFiAuthCompletedEvent(WifiAuthState curAuthState){
        authState = curAuthState;
    }
}
