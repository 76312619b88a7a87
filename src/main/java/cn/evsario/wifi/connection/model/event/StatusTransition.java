/*
 * Holds a map from event class to the WiFiStatus it leads to, plus the status to apply.
 */
package cn.evsario.wifi.connection.model.event;

import cn.evsario.wifi.connection.controller.status.WiFiStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StatusTransition {
    private Map<Class<? extends WiFiStatusEvent>, WiFiStatus> rules;
    private WiFiStatus applyStatus;

    public StatusTransition() {
        rules = new HashMap<Class<? extends WiFiStatusEvent>, WiFiStatus>();
    }

    public WiFiStatus getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(WiFiStatus status) {
        this.applyStatus = status;
    }

    public Map<Class<? extends WiFiStatusEvent>, WiFiStatus> getRules(){
        // Each call wraps the same backing map in a new synchronized view, so changes made through
        // it land in rules.
        return Collections.synchronizedMap(rules);
    }
}
