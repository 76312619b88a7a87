/*
 * Shows the access point search screen. All the work is in onUpdateView, which hides the
 * pull-down, second title and top tips, then sets the text, animation and default panel. onEnter
 * does nothing and both pull callbacks return true.
 */
package cn.evsario.wifi.connection.controller.status;

import android.view.MotionEvent;
import android.view.View;

import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.WiFiConnViewModel.ConnAnimData;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 微Wi-Fi正在搜索接入点 -> onUpdateView
 */
public class WiFiSearchingStatus implements WiFiStatus{

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {

    }

    @Override
    public void onUpdateView(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        vm.setShownPullDown(false);
        vm.setShownSecondTitle(false);
        vm.setStatusDesc("搜索微WiFi接入点...");
        vm.setShownTopTips(false);
        // Unlike the other states, the first two flags are true and the third false, with no
        // animation name.
        ConnAnimData animData = new ConnAnimData(true, true, false, null);
        vm.setAnimData(animData);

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
