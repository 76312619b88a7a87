/*
 * Event telling whether Wi-Fi is on and connected, with the connection info and a type code.
 */
package cn.evsario.wifi.connection.model;

import android.net.wifi.WifiInfo;

/**
 * @ClassName WifiStateChangedEvent
 * @Description 微wifi连接或断开的事件
 */
public class WifiStateChangedEvent {
    public static final int WIFI_TYPE_BNET = 0;
    public static final int WIFI_TYPE_SMART = 1;
    public static final int WIFI_TYPE_COMMON = 2;
    /**
     * wifi是否处于打开状态
     */
    public boolean wifiOpened;
    /**
     * 微wifi是否处于已连接状态
     */
    public boolean wifiConnected;

    /**
     * 连接上微wifi的信息
     */
    public WifiInfo wifiInfo;

    /**
     * Stays -1 unless the three-argument constructor sets it; the WIFI_TYPE constants give the
     * codes 0 to 2.
     */
    public int wifiType = -1;

    /**
     * Having a WifiInfo implies Wi-Fi is on and connected, so both flags are set true.
     */
    public WifiStateChangedEvent(WifiInfo wifiInfo){
        this.wifiInfo = wifiInfo;
        this.wifiConnected = true;
        this.wifiOpened = true;
    }

    public WifiStateChangedEvent(boolean wifiOpened, boolean wifiConnected){
        this.wifiOpened = wifiOpened;
        this.wifiConnected = wifiConnected;
    }

    public WifiStateChangedEvent(boolean wifiOpened, boolean wifiConnected, int wifiType){
        this.wifiOpened = wifiOpened;
        this.wifiConnected = wifiConnected;
        this.wifiType = wifiType;
    }
}
