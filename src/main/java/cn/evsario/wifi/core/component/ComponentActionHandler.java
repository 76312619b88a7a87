/*
 * Contract that CoreService calls on its worker thread for each dispatched intent.
 */
package cn.evsario.wifi.core.component;

import android.content.Context;
import android.content.Intent;

/**
 * 组件action处理器
 * 
 */
public interface ComponentActionHandler {

	void handle(Context context, Intent intent);
}
