/*
 * State for when the phone's WiFi is off. Entry sets the "fail" animation. The view update shows
 * an icon message, a "pull to refresh" title, a top tip pointing to the settings and the default
 * panel. During a pull, the title text follows the same drag band as in NotFoundStatus. Releasing
 * re-runs checkWiFiReadySync(true), then restores the title and sets its alpha to 1.0.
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
 * 本地无线网没开启
 */
public class NotReadyStatus implements WiFiStatus {
    private static final String TAG = "NotReadyStatus";

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        vm.setAnimData(new WiFiConnViewModel.ConnAnimData(false, false, true, "fail"));
    }

    @Override
    public void onUpdateView(final WiFiStatusEvent triggerEvent, final WiFiConnViewModel vm) {
        String statusDesc = "[icon]  WiFi未开启";
        SpannableStringBuilder ssb= new SpannableStringBuilder(statusDesc);
        Context appCtx = WePiApplication.getInstance().getBaseContext();
        ImageSpan imgSpan = new ImageSpan(appCtx, R.drawable.icon_attention,
                ImageSpan.ALIGN_BOTTOM);
        // The span covers indexes 0 to 5, the "[icon]" placeholder.
        ssb.setSpan(imgSpan, 0, 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        vm.setStatusDesc(ssb);
        vm.setSecondTitle("下拉刷新");
        vm.setTopTips("*请到【设置】中关闭飞行模式或者打开WiFi后，再来访问我~");
        vm.setShownSecondTitle(true);
        vm.setShownPullDown(true);
        vm.setShownTopTips(true);
        vm.showPanel(WiFiConnViewModel.PANEL_DEFAULT);
    }

    @Override
    public boolean onPullDown(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        // Thresholds scale with the view height; for an 800 px view, min is 64 px and max is 160
        // px.
        double maxDragDistance = v.getHeight() * 0.2;
        double minDragDistance = v.getHeight() * 0.08;
        float dragDistance = vm.getDragEndY() - vm.getDragStartY();
        // The text switches only for a drag strictly inside the band; for example, 100 px on an
        // 800 px view lies between 64 and 160.
        if(dragDistance > minDragDistance && dragDistance < maxDragDistance) {   //大于预定拉动距离，显示文字
            vm.setShownSecondTitle(true);
            vm.setSecondTitle("松开刷新");
        }
        // Within max, the alpha is drag divided by max; for example, 80 / 160 = 0.5 on an 800 px
        // view.
        double percent = dragDistance > maxDragDistance ? maxDragDistance : (dragDistance / maxDragDistance);
        vm.setSecondTitleAlpha((float) percent);
        return true;
    }

    @Override
    public boolean onPullRelease(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        // Any return value of the re-check is discarded here.
        vm.checkWiFiReadySync(true);
        // The title and alpha are reset after the re-check, so the next pull starts from "下拉刷新" at
        // full opacity.
        vm.setShownSecondTitle(true);
        vm.setSecondTitle("下拉刷新");
        vm.setSecondTitleAlpha(1.0f);
        return true;
    }


}
