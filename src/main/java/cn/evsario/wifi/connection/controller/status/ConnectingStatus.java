/*
 * Waiting state while the phone joins the hotspot. Entry sets the animation, and the view update
 * hides the second title and pull-down hint, then shows a please-wait message on the default
 * panel. Pull gestures are ignored and report true.
 */
package cn.evsario.wifi.connection.controller.status;

import android.view.MotionEvent;
import android.view.View;

import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 微派热点连接中
 *
 */
public class ConnectingStatus implements WiFiStatus {
    private static final String TAG = "ConnectingAction";

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        // These are the same first three animation flags that AuthenticatingStatus uses for its
        // spinner, here with "common" as the last value.
        vm.setAnimData(new WiFiConnViewModel.ConnAnimData(true, true, false, "common"));
    }

    @Override
    public void onUpdateView(final WiFiStatusEvent triggerEvent, final WiFiConnViewModel vm) {
        vm.setShownSecondTitle(false);
        vm.setShownPullDown(false);
        vm.setStatusDesc("正在连接中,请稍候...");
        vm.showPanel(WiFiConnViewModel.PANEL_DEFAULT);
    }


    @Override
    public boolean onPullDown(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        return true;
    }

    @Override
    public boolean onPullRelease(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        return true;
    }
}
