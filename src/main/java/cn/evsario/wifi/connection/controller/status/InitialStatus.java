/*
 * Starting state. Entry checks whether WiFi is ready and reports the result through one of two
 * notify calls on the view model. The view update shows a preparing message on the default panel
 * and hides the pull-down, second title, found SSID and top tips. Pull gestures only log or return
 * true.
 */
package cn.evsario.wifi.connection.controller.status;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 初始化状态
 *
 */
public class InitialStatus implements WiFiStatus {
    private static final String TAG = "InitialStatus";

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        //TODO 应该避免在回调中同步执行代码，在开启异步线程后立即返回状态
        boolean readyStatus = vm.checkWiFiReadySync();
        if(readyStatus) {
            vm.notifyWifiReadyEvent();
        }
        else {
            vm.notifyWiFiNotReadyEvent();
        }
    }

    @Override
    public void onUpdateView(final WiFiStatusEvent triggerEvent, final WiFiConnViewModel vm) {
        vm.setShownPullDown(false);
        vm.setShownSecondTitle(false);
        vm.setStatusDesc("正在准备WiFi");
        vm.setShownFoundSSID(false);
        vm.showPanel(WiFiConnViewModel.PANEL_DEFAULT);
        vm.setShownTopTips(false);
    }

    @Override
    public boolean onPullDown(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        Log.d(TAG, "当前状态无下拉动作");
        return true;
    }

    @Override
    public boolean onPullRelease(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        return true;
    }
}
