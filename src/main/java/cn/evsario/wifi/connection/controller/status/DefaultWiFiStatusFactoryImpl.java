/*
 * Creates a status object through its no-argument constructor, then passes it to
 * IocInjecter.inject. Any exception in either step is logged at debug level and makes the method
 * return null, so callers must handle a null status.
 */
package cn.evsario.wifi.connection.controller.status;

import android.util.Log;

import cn.evsario.core.container.IocInjecter;

public class DefaultWiFiStatusFactoryImpl implements WiFiStatusFactory {
    private static final String TAG = "DefaultWiFiSFImpl";
    @Override
    public WiFiStatus createStatus(Class<? extends WiFiStatus> statusImplClass) {
        WiFiStatus status;
        try {
            status = statusImplClass.newInstance();
            IocInjecter.inject(status);
        }
        catch (Exception e) {
            Log.d(TAG, "初始化状态类出错", e);
            status = null;
        }
        return status;
    }
}
