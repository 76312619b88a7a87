/*
 * Busy state while a login or logout request is in flight. Entry starts the spinning animation.
 * The view update hides the pull-down, found-SSID, top-tip and second-title elements, then shows a
 * wait message chosen by event type on the default panel. Both pull handlers return false.
 */
package cn.evsario.wifi.connection.controller.status;

import android.view.MotionEvent;
import android.view.View;

import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.event.WiFiLogoutEvent;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 认证请求中.或者发起注销请求中
 *
 */
public class AuthenticatingStatus implements WiFiStatus {
    private static final String TAG = "AuthenticatingAction";

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        //转圈
        vm.setAnimData(new WiFiConnViewModel.ConnAnimData(true, true, false, null));
    }

    @Override
    public void onUpdateView(final WiFiStatusEvent triggerEvent, final WiFiConnViewModel vm) {
        vm.setShownPullDown(false);
        vm.setShownFoundSSID(false);
        vm.setShownTopTips(false);
        vm.setShownSecondTitle(false);
        // A logout event gets the disconnect message; any other trigger, null included, gets the
        // login message.
        if(triggerEvent instanceof WiFiLogoutEvent) {
            vm.setStatusDesc("开始断开WiFi连接,请稍候...");
        }
        else {
            vm.setStatusDesc("开始登录认证,请稍候...");
        }
        vm.showPanel(WiFiConnViewModel.PANEL_DEFAULT);
    }



    @Override
    public boolean onPullDown(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        return false;
    }

    @Override
    public boolean onPullRelease(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        return false;
    }
}
