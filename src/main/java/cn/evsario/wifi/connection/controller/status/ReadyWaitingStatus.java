/*
 * State for a phone whose wireless link does not reach the network. Entry sets the "fail"
 * animation. The view update shows an icon message, a "pull to refresh" second title, a top tip
 * pointing to the settings, the pull-down hint and the default panel. Both pull handlers only
 * return true, so unlike NotReadyStatus a pull here neither changes the title nor runs a re-check,
 * even though the title invites one.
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
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 手机无线状态连接不通
 *
 */
public class ReadyWaitingStatus implements WiFiStatus {
    private static final String TAG = "ReadyWaitingAction";

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        vm.setAnimData(new WiFiConnViewModel.ConnAnimData(false, false, true, "fail"));
    }

    @Override
    public void onUpdateView(final WiFiStatusEvent triggerEvent, final WiFiConnViewModel vm) {
        String statusDesc = "[icon]  网络不通";
        SpannableStringBuilder ssb= new SpannableStringBuilder(statusDesc);
        Context appCtx = WePiApplication.getInstance().getBaseContext();
        ImageSpan imgSpan = new ImageSpan(appCtx, R.drawable.icon_attention,
                ImageSpan.ALIGN_BOTTOM);
        // The span covers indexes 0 to 5, the six-character "[icon]" placeholder, which the
        // attention drawable replaces.
        ssb.setSpan(imgSpan, 0, 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        vm.setStatusDesc(ssb);
        vm.setSecondTitle("下拉刷新");
        // The top tip is made visible a few lines below via setShownTopTips(true); it stays hidden
        // without that call.
        vm.setTopTips("*请到【设置】中关闭飞行模式或者打开WiFi来后再来访问我~");
        vm.setShownSecondTitle(true);
        vm.setShownPullDown(true);
        vm.setShownTopTips(true);
        vm.showPanel(WiFiConnViewModel.PANEL_DEFAULT);
    }

    @Override
    public boolean onPullDown(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        // do nothing
        return true;
    }

    @Override
    public boolean onPullRelease(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        //do nothing
        return true;
    }






}
