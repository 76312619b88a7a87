/*
 * Event holding a timestamp and a message, both stored as passed in.
 */
package cn.evsario.wifi.connection.model;

public class WiFiWCLOfflineEvent {
    public long ts;
    public String msg;

    public WiFiWCLOfflineEvent(long ts, String msg) {
        this.ts = ts;
        this.msg = msg;
    }
}
