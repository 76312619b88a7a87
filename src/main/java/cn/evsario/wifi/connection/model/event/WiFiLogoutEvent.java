/*
 * Logout event that may carry the last auth state; the no-argument constructor leaves it null.
 */
package cn.evsario.wifi.connection.model.event;

import cn.evsario.wifi.connection.model.WifiAuthState;

/**
 * 注销Wi-Fi连接事件
 */
public class WiFiLogoutEvent extends WiFiStatusEvent {
    public WifiAuthState lastAuthState;

    public WiFiLogoutEvent(WifiAuthState lastAuthState){
        this.lastAuthState = lastAuthState;
    }
    public WiFiLogoutEvent(){

    }
}
