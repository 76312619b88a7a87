/*
 * Shows the connection failure screen with pull-to-refresh and reconnects during the pull. onEnter
 * does nothing. onUpdateView shows the pull-down and second title and sets both texts.
 */
package cn.evsario.wifi.connection.model.event;

import android.view.MotionEvent;
import android.view.View;

import cn.evsario.wifi.connection.controller.status.WiFiStatus;
import cn.evsario.wifi.connection.model.WiFiConnViewModel;

/**
 * 微Wi-Fi连接AP失败的状态 onUpdateView -> onPullDown
 */
public class WiFiFailConnectedStatus implements WiFiStatus{

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {

    }

    @Override
    public void onUpdateView(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        vm.setShownPullDown(true);
        vm.setShownSecondTitle(true);
        vm.setSecondTitle("下拉刷新");
        vm.setStatusDesc("连接WiFi失败,请下拉重试");
    }

    @Override
    public boolean onPullDown(MotionEvent motionEvent, View view, WiFiConnViewModel vm) {
        // The reconnect runs on each pull-down callback, not on release; release only returns
        // false.
        vm.connectAP();
        return true;
    }

    @Override
    public boolean onPullRelease(MotionEvent event, View view, WiFiConnViewModel vm) {
        return false;
    }
}
