/*
 * Shows the failed-authentication screen after a Portal auth rejection and decides whether a
 * pull-to-refresh retry is allowed. onEnter clears the retry flag and sets the fail animation.
 * onUpdateView sets the view flags and texts, picks an extra view from the rejected WifiAuthState,
 * and records that state. onPullRelease reads the flag, so a retry only happens after onUpdateView
 * marked the case retryable.
 */
package cn.evsario.wifi.connection.controller.status;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.wifi.R;
import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.WiFiConnViewModel.ConnAnimData;
import cn.evsario.wifi.connection.model.WifiAuthState;
import cn.evsario.wifi.connection.model.event.WiFiAuthRejectedEvent;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 已经连接了WiFi，但是认证失败了，提示下拉重试
 * onEnter -> onUpdateView -> onPullRelease
 */
public class UnauthenticatedStatus implements WiFiStatus{
    /**
     * Set only in onUpdateView and cleared on each onEnter, so a retry is refused until a
     * rejection is judged retryable.
     */
    private boolean isAllowPullDown;
    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        isAllowPullDown = false;
        ConnAnimData animData = new ConnAnimData(false,
                false,
                true,
                "fail");

        vm.setAnimData(animData);
    }

    @Override
    public void onUpdateView(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        vm.setShownTopTips(false);
        vm.setShownPullDown(true);
        vm.setShownFoundSSID(false);
        vm.setShownSecondTitle(true);

        Context appCtx = WePiApplication.getInstance().getApplicationContext();
        String tips = "[icon]   WiFi连接失败";
        SpannableStringBuilder ssb = new SpannableStringBuilder(tips);
        ImageSpan cwiSpan = new ImageSpan(appCtx, R.drawable.icon_attention, ImageSpan.ALIGN_BOTTOM);
        // Replaces the six characters of "[icon]" (indices 0 to 5) with the attention drawable,
        // keeping the spaces and text after it.
        ssb.setSpan(cwiSpan, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        vm.setStatusDesc(ssb);
        vm.setSecondTitle("请下拉重试");

        if(triggerEvent instanceof WiFiAuthRejectedEvent){
            WifiAuthState authStatus = ((WiFiAuthRejectedEvent) triggerEvent).authState;
            // A known type with a logout allows a retry; if the previous recorded state was WCL,
            // the WCL offline view and the common animation are also shown.
            if(authStatus.wifiType > -1 && authStatus.isLogout) {
                isAllowPullDown = true;
                WifiAuthState lastAuthStatus = vm.getLastAuthState();
                if(lastAuthStatus != null && lastAuthStatus.isWCL()){
                    vm.showWCLOfflineView();
                    ConnAnimData animData = new ConnAnimData(false,
                            false,
                            true,
                            "common");
                    vm.setAnimData(animData);
                }
            } else if(authStatus.isWCL() && authStatus.isInValidTrial()) {
                vm.showWCLTrialInVailView(authStatus);

            }else if(authStatus.isInValidTrial()) {
                vm.showInValidTrialView(authStatus);

            }else if(authStatus.isInValidOrder()){
                vm.showInValidOrderView(authStatus);
            } else {
                isAllowPullDown = true;
            }
            // Stored after the checks, so the lookup in the logout branch sees the previous
            // rejection, not this one.
            vm.setLastAuthState(authStatus);
        }
    }

    @Override
    public boolean onPullDown(MotionEvent motionEvent, View view, WiFiConnViewModel vm) {
        return true;
    }

    @Override
    public boolean onPullRelease(MotionEvent event, View view, WiFiConnViewModel vm) {
        return isAllowPullDown ? vm.doAuth(true, true) : false;
    }
}
