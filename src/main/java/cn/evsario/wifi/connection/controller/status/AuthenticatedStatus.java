/*
 * Screen state for a finished authentication. Entry sets a "success" animation. A view update acts
 * only when the trigger is a WiFiAuthCompletedEvent; any other event, including null, leaves the
 * view untouched. For such an event it briefly shows a connected message with an icon, then sets
 * the long status text and shows the SSID line. It then picks a panel from the returned auth state
 * and stores that state on the view model. Both pull handlers do nothing but return true.
 */
package cn.evsario.wifi.connection.controller.status;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.wifi.R;
import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.WifiAuthState;
import cn.evsario.wifi.connection.model.event.WiFiAuthCompletedEvent;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 认证已完成
 *
 */
public class AuthenticatedStatus implements WiFiStatus {
    private static final String TAG = "AuthenticatedStatus";

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        vm.setAnimData(new WiFiConnViewModel.ConnAnimData(false, false, true, "success"));
    }

    @Override
    public void onUpdateView(final WiFiStatusEvent triggerEvent, final WiFiConnViewModel vm) {
        if(triggerEvent instanceof WiFiAuthCompletedEvent) {
            updateAuthCompletedView((WiFiAuthCompletedEvent) triggerEvent, vm);
        }
    }

    private void updateAuthCompletedView(WiFiAuthCompletedEvent triggerEvent, WiFiConnViewModel vm) {
        Context appCtx = WePiApplication.getInstance().getApplicationContext();
        WifiAuthState authStatus = triggerEvent.authState;
        vm.setShownPullDown(false);
        String statusDesc =  "[icon] 连接成功";
        SpannableStringBuilder ssb= new SpannableStringBuilder(statusDesc);
        ImageSpan imgSpan = new ImageSpan(appCtx, R.drawable.icon_attention);
        // The image span covers indexes 0 to 5, which is exactly the six-character "[icon]"
        // placeholder, so the drawable is drawn in place of that text.
        ssb.setSpan(imgSpan, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        vm.setStatusDesc(ssb);
        // The status description set above is replaced two lines below, so after this call the
        // icon message reaches the view only through showShortStatusDesc, with a 3000 ms duration.
        vm.showShortStatusDesc(ssb, 3000L);

        vm.setStatusDesc("您正在使用以下微派领航WiFi");
        vm.showSSIDInSecondTitle();

        //TODO 这里白名单放到前面还是放到后面比较合适？
        if(authStatus.isWhiteListUser()) {
            // Checks run in this order. White-list users get the default panel before any trial or
            // order check. A WCL user with a valid trial gets the WCL view ahead of the plain
            // trial view. If no branch matches, no panel call is made here.
            vm.showPanel(WiFiConnViewModel.PANEL_DEFAULT);
        }
        else if(authStatus.isWCL() && authStatus.isValidTrial()) {
            vm.showWCLTrialView(authStatus);
        }
        else if(authStatus.isValidTrial()) {
            vm.showValidTrialView(authStatus);
        }
        else if(authStatus.isValidOrder()) {
            vm.showValidOrderView(authStatus);
        }
        // Stored after the view is chosen, whichever branch ran, including when none did.
        vm.setLastAuthState(authStatus);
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
