/*
 * State for when no hotspot is found. Entry sets the "fail" animation. The view update shows an
 * icon message, a "pull to refresh" second title and the default panel. During a pull, the drag
 * distance recorded on the view model sets the title's alpha, and inside a middle band it switches
 * the title to "release to refresh". Releasing starts a new access-point search and resets the
 * title and its opacity.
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
 * 微派热点未找到
 *
 */
public class NotFoundStatus implements WiFiStatus {
    private static final String TAG = "NotFoundAction";

    @Override
    public void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm) {
        vm.setAnimData(new WiFiConnViewModel.ConnAnimData(false, false, true, "fail"));
    }

    @Override
    public void onUpdateView(final WiFiStatusEvent triggerEvent, final WiFiConnViewModel vm) {
        vm.setShownPullDown(true);
        SpannableStringBuilder ssb= new SpannableStringBuilder("[icon]  附近没有微派领航WiFi");
        Context appCtx = WePiApplication.getInstance().getBaseContext();
        ImageSpan imgSpan = new ImageSpan(appCtx, R.drawable.icon_attention,
                ImageSpan.ALIGN_BOTTOM);
        // The span covers indexes 0 to 5, the "[icon]" placeholder; the two spaces after it stay
        // as plain text.
        ssb.setSpan(imgSpan, 0, 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        vm.setStatusDesc(ssb);
        vm.setSecondTitle("下拉刷新");
        vm.setShownTopTips(false);
        vm.setShownSecondTitle(true);
        vm.showPanel(WiFiConnViewModel.PANEL_DEFAULT);

    }

    @Override
    public boolean onPullDown(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        // Both thresholds are fractions of the pulled view's height; for a 1000 px view, min is 80
        // px and max is 200 px.
        double maxDragDistance = v.getHeight() * 0.2;
        double minDragDistance = v.getHeight() * 0.08;
        // Distance is end Y minus start Y, as recorded on the view model, so a downward drag is
        // positive.
        float dragDistance = vm.getDragEndY() - vm.getDragStartY();
        // Only a drag strictly between min and max changes the title. Outside that band the last
        // title is kept; for example, 250 px on a 1000 px view leaves "松开刷新" if an earlier move
        // set it.
        if(dragDistance > minDragDistance && dragDistance < maxDragDistance) {   //大于预定拉动距离，显示文字
            vm.setShownSecondTitle(true);
            vm.setSecondTitle("松开刷新");
        }
        // Below max, alpha is drag/max, e.g. 100/200 = 0.5. Beyond max it is 1.0.
        double percent = dragDistance > maxDragDistance ? 1.0 : (dragDistance / maxDragDistance);
        vm.setSecondTitleAlpha((float) percent);
        return true;
    }

    @Override
    public boolean onPullRelease(MotionEvent motionEvent, View v, WiFiConnViewModel vm) {
        // The search is requested first; the title is then reset to "下拉刷新" at full opacity,
        // undoing any "松开刷新" text set while dragging.
        vm.searchAP();
        vm.setShownSecondTitle(true);
        vm.setSecondTitle("下拉刷新");
        vm.setSecondTitleAlpha(1.0f);
        return true;
    }




}
