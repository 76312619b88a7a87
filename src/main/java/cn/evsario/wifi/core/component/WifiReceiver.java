/*
 * Turns Wi-Fi broadcasts into explicit start-service intents for CoreService, each tagged with a
 * CORE_SERVICE_TYPE extra of WIFI_NOTIFY and an action string. A network-state change runs the
 * connection check. On a match it asks for the notification, a login and a cover state of true;
 * otherwise it asks to remove the notification and sends a cover state of false. Wi-Fi switching
 * off only removes the notification, and new scan results ask for detection only while no matching
 * network is connected. The check reads the active network and the Wi-Fi SSID, and on a match it
 * also posts a sticky EventBus event.
 */
package cn.evsario.wifi.core.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import cn.evsario.core.container.Ioc;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.connection.model.event.WiFiSSIDConnectedEvent;

import de.greenrobot.event.EventBus;

/**
 * wifi广播接收器
 * ***/
public class WifiReceiver extends BroadcastReceiver
{
    private static final String TAG = "WifiReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Config.DEBUG)
            Log.d(TAG, "Woohoo!  Network event!'");
        // 网络状态改变
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
            notifySpecConnected(context);
        // wifi开启/关闭状态改变
        else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
        {
            // The default is WIFI_STATE_DISABLED, so an intent without this extra is treated as
            // Wi-Fi being off and removes the notification.
            int infoEnabled = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (Config.DEBUG)
                Log.d(TAG, "WIFI state change: " + infoEnabled);
            // wifi关闭
            if (WifiManager.WIFI_STATE_DISABLED == infoEnabled)
                sendCoreAction(context, "CORE_ACTION_WIFI_NOTIFY_REMOVE");
        }
        // wifi扫描结果
        else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()) && !checkSpecWifiConntected(context))
            sendCoreAction(context, "CORE_ACTION_WIFI_DETECT");
    }

    /**
     * 判断wifi状态检测结果是否为wepi
     */
    protected void notifySpecConnected(Context context)
    {
        // The three intents go out in this order, so CoreService gets the add and login requests
        // before the cover state of true.
        if (checkSpecWifiConntected(context))
        {
            // 网络连接就显示图标
            sendCoreAction(context, "CORE_ACTION_WIFI_NOTIFY_ADD");
            // 进行登录操作
            sendCoreAction(context, "CORE_ACTION_WIFI_LOGIN");
            // 通知已连接指定网络
            sendSpecConnectedAction(context, true);
        }
        else
        {
            sendCoreAction(context, "CORE_ACTION_WIFI_NOTIFY_REMOVE");
            // 移除计时登录任务
            sendSpecConnectedAction(context, false);
        }
    }

    /**
     * 发送连接wepi网络的Intent事件
     * 
     * @param context
     * @param isConnectedSpec 是否连接上wepi网络
     */
    private void sendSpecConnectedAction(Context context, boolean isConnectedSpec)
    {
        // The keeplive handler compares the boolean coverState extra with the value it got last
        // time, so sending false on every non-match is harmless: only a change from true to false
        // cancels its alarm.
        Intent startIntent = new Intent();
        startIntent.setClassName(context.getPackageName(), "cn.evsario.wifi.core.component.CoreService");
        startIntent.putExtra("CORE_SERVICE_TYPE", "WIFI_NOTIFY");
        startIntent.setAction("CORE_ACTION_WIFI_COVER");
        startIntent.putExtra("coverState", isConnectedSpec);
        context.startService(startIntent);
    }

    /**
     * 发送Intent事件
     */
    private void sendCoreAction(Context context, String action)
    {
        // The target is named by class inside this app's own package, so only this app's
        // CoreService gets the action.
        Intent startIntent = new Intent();
        startIntent.setClassName(context.getPackageName(), "cn.evsario.wifi.core.component.CoreService");
        startIntent.putExtra("CORE_SERVICE_TYPE", "WIFI_NOTIFY");
        startIntent.setAction(action);
        context.startService(startIntent);
    }

    /**
     * 检测当前是否连接到了指定的wifi网络
     */
    private boolean checkSpecWifiConntected(Context context)
    {
        // The result stays false unless every step passes: there is an active network, it is
        // connected, it is of type Wi-Fi, connection info exists and the SSID matches.
        boolean isConnected = false;
        String pureSSID = "";
        SSIDConfigurator ssidCfg = Ioc.get(SSIDConfigurator.class);
        ConnectivityManager cnnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nif = cnnMgr.getActiveNetworkInfo();
        // With no active network, for example in airplane mode, both flags are false and the Wi-Fi
        // lookup is skipped.
        boolean isConnectedAvailable = nif != null ? nif.isConnected() : false;
        boolean isWifiConation = nif != null ? (ConnectivityManager.TYPE_WIFI == nif.getType()) : false;
        if (isConnectedAvailable && isWifiConation)
        {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connInfo = wifiMgr.getConnectionInfo();
            if (connInfo != null)
            {
                // The SSID can come wrapped in double quotes; one leading and one trailing quote
                // are stripped, so "\"Mellerex\"" becomes "Mellerex".
                pureSSID = connInfo.getSSID() != null ? connInfo.getSSID().replaceAll("^\"|\"$", "") : "";
                // 连接到预定义的Wifi网络
                isConnected = "Mellerex".equals(pureSSID) || (ssidCfg != null && ssidCfg.match(pureSSID));
                // A sticky post keeps the latest event of this type, so subscribers that register
                // later still get the SSID. Each matching check posts again and replaces the
                // earlier event, including checks run from scan results.
                if (isConnected)
                    EventBus.getDefault().postSticky(new WiFiSSIDConnectedEvent(pureSSID));
            }
        }
        return isConnected;
    }
}
