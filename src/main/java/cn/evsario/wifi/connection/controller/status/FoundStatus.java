/*
 * State for a hotspot found nearby. Entry matches the trigger event's SSID, checks the current
 * connection and sets the "success" animation. The view update shows the pull-down hint, a gray
 * tip as second title and the found-AP panel. On release, it authenticates directly when the found
 * SSID equals what checkConnectedWePiWiFi returns; otherwise it asks the view model to connect to
 * the access point.
 */
package cn.evsario.wifi.connection.controller.status;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.wifi.R;
import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 微派热点找到了
 *
 */
public class FoundStatus implements WiFiStatus {
    private static final String TAG = "FoundAction";

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        vm.matchSSID(triggerEvent);
        // The return value is ignored here; onPullRelease calls this again and compares its result
        // with the found SSID.
        vm.checkConnectedWePiWiFi();
        vm.setAnimData(new WiFiConnViewModel.ConnAnimData(false, false, true, "success"));
    }

    @Override
    public void onUpdateView(final WiFiStatusEvent triggerEvent, final WiFiConnViewModel vm) {
        Context appCxt = WePiApplication.getInstance().getApplicationContext();
        vm.setShownPullDown(true);
        vm.setShownSecondTitle(true);
        vm.setStatusDesc("下拉开始连接微派领航WiFi");

        SpannableStringBuilder ssb=new SpannableStringBuilder("连接期间请保持WiFi开启");
        TextAppearanceSpan taSpan = new TextAppearanceSpan(appCxt, R.style.text_color_gray);
        // The gray style spans the whole tip, from 0 to ssb.length().
        ssb.setSpan(taSpan, 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        vm.setSecondTitle(ssb);
        vm.setShownTopTips(false);
        vm.showPanel(WiFiConnViewModel.PANEL_FOUND_AP);
        vm.setShownFoundSSID(true);


    }



    @Override
    public boolean onPullDown(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        return true;
    }

    @Override
    public boolean onPullRelease(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        //连接到微派WiFi或者直接认证
        if(vm.getFoundSSID() != null && vm.getFoundSSID().equals(vm.checkConnectedWePiWiFi())) {                                        //如果已经是微派领航WiFi
            // Reached only when the found SSID is non-null and equal to the current connection. A
            // null found SSID short-circuits the check and falls through to connectAP.
            vm.doAuth();
        }
        else {
            //尝试连接微派WiFi
            vm.connectAP();
        }
        return true;
    }
}
