package cn.evsario.wifi.connection.controller.status;

import android.view.MotionEvent;
import android.view.View;

import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;

/**
 * 微Wi-Fi状态解耦抽象的状态接口类
 */
public interface WiFiStatus {
    /**
     * 进入该状态时默认执行
     * @param triggerEvent
     * @param vm
     */
    void onEnter(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm);

    /**
     * 更新网络连接视图的状态信息
     * @param triggerEvent
     * @param vm
     */
    void onUpdateView(WiFiStatusEvent triggerEvent, WiFiConnViewModel vm);

    /**
     * 下拉触发的事件回调
     * @param motionEvent
     * @param view
     * @param vm
     * @return
     */
    boolean onPullDown(MotionEvent motionEvent, View view, WiFiConnViewModel vm);

    /**
     * 下拉释放是触发的事件回调
     * @param event
     * @param view
     * @param vm
     * @return
     */
    boolean onPullRelease(MotionEvent event, View view, WiFiConnViewModel vm);
}
