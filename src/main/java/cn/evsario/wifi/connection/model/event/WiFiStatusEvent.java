/*
 * Base of the status events, carrying a creation time, timeout, result flag, message and the
 * status it occurred in.
 */
package cn.evsario.wifi.connection.model.event;

import cn.evsario.wifi.connection.controller.status.WiFiStatus;

public class WiFiStatusEvent {
    private WiFiStatus occuringStatus;
    public long ts = System.currentTimeMillis();
    /**
     * 15 * 1000 = 15000, which is 15 seconds in milliseconds like ts.
     */
    public long timeout = 15 * 1000;

    public boolean isSuccess;
    public String msg;

    public WiFiStatus getOccuringStatus() {
        return occuringStatus;
    }

    public void setOccuringStatus(WiFiStatus status) {
        this.occuringStatus = status;
    }
}
