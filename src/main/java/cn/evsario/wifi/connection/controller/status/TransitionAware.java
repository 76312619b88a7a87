/*
 * Generic hooks for a status change: entry with the triggering event, exit, and a transition
 * method that takes the context and a typed event and returns the next status.
 */
package cn.evsario.wifi.connection.controller.status;

import cn.evsario.wifi.connection.model.event.WiFiContext;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 状态感知，监听状态切换
 *
 */
public interface TransitionAware<T extends WiFiStatusEvent, E extends WiFiStatus> {
    void onEnter(WiFiStatusEvent event);
    void onExit();

    E onTransition(WiFiContext context, T event);
}
