/*
 * Shows the ready screen once the Wi-Fi is connected and authenticated. onEnter checks the
 * connection and sets the success animation. onUpdateView hides the pull-down, second title and
 * top tips, then shows the default panel. Both pull callbacks just return true.
 */
package cn.evsario.wifi.connection.controller.status;

import android.view.MotionEvent;
import android.view.View;

import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.WiFiConnViewModel.ConnAnimData;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 微Wi-Fi已经连接上且鉴权成功的状态 -> onEnter -> onUpdateView
 */
public class WiFiReadyStatus implements WiFiStatus{

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        String connSsid = vm.checkConnectedWePiWiFi();
        // A null SSID means no matching Wi-Fi is connected, so an access point search starts
        // before the animation is set.
        if(connSsid == null){
            vm.searchAP();
        }
        ConnAnimData animData = new ConnAnimData(false,
                false,
                true,
                "success");

        vm.setAnimData(animData);
    }

    @Override
    public void onUpdateView(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        vm.setShownPullDown(false);
        vm.setShownSecondTitle(false);
        vm.setShownTopTips(false);
        vm.setStatusDesc("WiFi已准备就绪");
        vm.showPanel(WiFiConnViewModel.PANEL_DEFAULT);
    }

    @Override
    public boolean onPullDown(MotionEvent motionEvent, View view, WiFiConnViewModel vm) {
        return true;
    }

    @Override
    public boolean onPullRelease(MotionEvent event, View view, WiFiConnViewModel vm) {
        return true;
    }
}
