/*
 * State after the phone has joined the hotspot. On entry from an SSID-connected event with a
 * non-null SSID, it records the SSID and tries to start authentication. On entry from a logout
 * event, it clears the started flag. The isAuthStarted field carries the outcome into
 * onUpdateView, which derives the second-title text, found-SSID visibility and panel from it. It
 * also feeds onPullRelease, which starts authentication only when none has started yet.
 */
package cn.evsario.wifi.connection.controller.status;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.wifi.R;
import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.event.WiFiLogoutEvent;
import cn.evsario.wifi.connection.model.event.WiFiSSIDConnectedEvent;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 微派热点已连接
 *
 */
public class ConnectedStatus implements WiFiStatus {
    private static final String TAG = "ConnectedAction";

    /**
     * Set from doAuth's return value in onEnter and onPullRelease, and cleared on entry by a
     * logout event; a connected event with a null SSID leaves it unchanged.
     */
    private boolean isAuthStarted = false;

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        if(triggerEvent instanceof WiFiSSIDConnectedEvent) {
            WiFiSSIDConnectedEvent event = (WiFiSSIDConnectedEvent)triggerEvent;
            vm.checkConnectedFoundSSID(event);
            if(event.getSSID() != null) {
                vm.setFoundSSID(event.getSSID());
                isAuthStarted = vm.doAuth();
                // When doAuth reports that nothing started, a "common" animation is set; otherwise
                // the animation is left as it was.
                if(!isAuthStarted) {
                    vm.setAnimData(new WiFiConnViewModel.ConnAnimData(false, false, true, "common"));
                }
            }
        }
        else if(triggerEvent instanceof WiFiLogoutEvent) {
            isAuthStarted = false;
            vm.setAnimData(new WiFiConnViewModel.ConnAnimData(false, false, true, "common"));
        }

    }

    @Override
    public void onUpdateView(final WiFiStatusEvent triggerEvent, final WiFiConnViewModel vm) {
        String statusDesc = "[icon]  热点连接成功!";
        Context appCtx = WePiApplication.getInstance().getBaseContext();
        SpannableStringBuilder ssb= new SpannableStringBuilder(statusDesc);
        ImageSpan imgSpan = new ImageSpan(appCtx, R.drawable.icon_suuccess, ImageSpan.ALIGN_BOTTOM);
        // The span covers indexes 0 to 5, the six-character "[icon]" placeholder.
        ssb.setSpan(imgSpan, 0, 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        vm.setStatusDesc(ssb);

        String secondTitleContent = "下拉开始登录WiFi";
        //还未开始登录时候显示：“下拉开始登录WiFi”
        if(isAuthStarted) {
            //开始登录后显示：搜索到的SSID名字

            if(vm.getFoundSSID() != null) {
                // Once auth has started, the found SSID (or "未知" when it is null) is shown in the
                // text_color_yellow style across its whole length.
                secondTitleContent = vm.getFoundSSID().toString();
            }
            else {
                secondTitleContent = "未知";
            }
            SpannableStringBuilder ssb1=new SpannableStringBuilder(secondTitleContent);
            ssb1.setSpan(new TextAppearanceSpan(appCtx, R.style.text_color_yellow), 0, secondTitleContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            vm.setSecondTitle(ssb1);
        }
        else {
            vm.setSecondTitle(secondTitleContent);
        }
        vm.setShownSecondTitle(true);
        // The found-SSID element is visible only while authentication has not started.
        vm.setShownFoundSSID(!isAuthStarted);

        //如果正在登录：显示登录转圈，否则显示描述文字
        if(isAuthStarted) {
            // An auth in progress keeps the default panel; before that, the found-AP panel offers
            // the pull-to-login action.
            vm.showPanel(WiFiConnViewModel.PANEL_DEFAULT);
        }
        else {
            vm.showPanel(WiFiConnViewModel.PANEL_FOUND_AP);
        }
    }

    @Override
    public boolean onPullDown(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        return true;
    }

    @Override
    public boolean onPullRelease(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        //一旦开始认证，不允许再次认证
        if(!isAuthStarted) {
            // The guard stops a second release from starting another authentication, and doAuth's
            // return value becomes the new flag.
            isAuthStarted = vm.doAuth(true, true);
        }
        return true;
    }
}
