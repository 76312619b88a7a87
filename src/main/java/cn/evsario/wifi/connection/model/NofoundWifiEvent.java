/*
 * Event carrying only a long time value, stored as passed in.
 */
package cn.evsario.wifi.connection.model;

public class NofoundWifiEvent {
    public long time;

    public NofoundWifiEvent(long time) {
        this.time = time;
    }
}
