/*
 * Event carrying a signal level as a public int set on construction.
 */
package cn.evsario.wifi.connection.model;

public class NeedRefreshSignalEvent {
    public int signalLevel;

    public NeedRefreshSignalEvent(int signalLevel) {
        this.signalLevel = signalLevel;
    }
}
