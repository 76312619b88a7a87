/*
 * Handles CoreService actions for the Wi-Fi availability notification, dispatched by action
 * string. Detection walks the latest scan results and adds the notification when a result's SSID
 * equals the fixed name or matches the SSIDConfigurator. Adding builds a notification that opens
 * WifiLauncherActivity, but posts it only when the NOTIFY_SHOWN preference is true. Removing
 * cancels it. Adding and removing share one notification id, so a second add replaces the shown
 * notification, and a remove clears it whichever path posted it.
 */
package cn.evsario.wifi.core.component.actionhandler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.evsario.core.container.Ioc;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.wifi.R;
import cn.evsario.wifi.core.component.ComponentActionHandler;

import java.util.List;
import java.util.Set;

/**
 * 
 * 名称: NotifyActionHandler 描述: 处理wifi通知栏通知的添加与移除
 * 
 * ***/
public class NotifyActionHandler implements ComponentActionHandler
{
    /**
     * This single id is used by both notify and cancel; changing it in one place only would leave
     * notifications that can't be removed.
     */
    private static final int NOTIFY_ID_WIFI_USABILITY = 1008611;
    private static final String TAG = "NotifyActionHandler";
    /** 被抑制的通知类型 */
    private Set<Integer> suppressNotifyTypes;

    /**
     * 消息获取与处理
     * 
     * @param context 上下文
     * @param intent 外围获取过来的通知
     * @see cn.evsario.wifi.core.component.ComponentActionHandler#handle(android.content.Context, android.content.Intent)
     */
    @Override
    public void handle(Context context, Intent intent)
    {
        // An action that matches none of the four strings falls through and does nothing.
        String revAction = intent.getAction();
        Log.d(TAG, "收到action为: " + revAction);
        if ("CORE_ACTION_WIFI_DETECT".equals(revAction))
            detectFreeWifi(context, intent);
        else if ("CORE_ACTION_WIFI_NOTIFY_ADD".equals(revAction))
            addNotification(context, intent);
        else if ("CORE_ACTION_WIFI_NOTIFY_REMOVE".equals(revAction))
            removeNotification(context, intent);
        else if ("CORE_ACTION_WIFI_NOTIFY_SUPPRESS".equals(revAction))
            suppressNotification(context, intent);
    }

    private void suppressNotification(Context context, Intent intent)
    {
    }

    private void detectFreeWifi(Context context, Intent intent)
    {
        SSIDConfigurator ssidCfg = Ioc.get(SSIDConfigurator.class);
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> srs = wifiMgr.getScanResults();
        for (ScanResult r : srs)
        {
            // The quotes are stripped the same way as in the receiver's connection check, so the
            // scan match and the connected match compare SSIDs in the same form.
            String pureSSID = r.SSID.replaceAll("^\"|\"$", "");
            if ("Mellerex".equals(pureSSID) || (ssidCfg != null && ssidCfg.match(pureSSID)))
            {
                addNotification(context, intent);
                // The loop stops at the first match, so one scan posts at most one notification
                // even when several networks match.
                break;
            }
        }
    }

    private void removeNotification(Context context, Intent intent)
    {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(NOTIFY_ID_WIFI_USABILITY);
    }

    private void addNotification(Context context, Intent intent)
    {
        boolean isShown = false;
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder nfb = new NotificationCompat.Builder(context);
        Intent startIntent = new Intent();
        startIntent.setClassName(context.getPackageName(), "cn.evsario.wifi.core.component.WifiLauncherActivity");
        // With SINGLE_TOP, tapping while the launcher activity is already on top reuses that
        // instance instead of stacking a new one.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and flags 0 give the same PendingIntent for every notification built
        // here.
        PendingIntent pi = PendingIntent.getActivity(context, 0, startIntent, 0);
        // Because of setOnlyAlertOnce, a repeat post under the same id does not sound or vibrate
        // again; setAutoCancel dismisses the notification when it is tapped.
        nfb.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setOnlyAlertOnce(true).setWhen(System.currentTimeMillis()).setContentTitle(context.getString(R.string.wifi_notify_title)).setSmallIcon(R.drawable.logo_share)
        .setContentIntent(pi);
        // The preference defaults to false, so until NOTIFY_SHOWN is set to true the notification
        // is built but never posted.
        isShown = WePiPrefs.getGlobalInstance().getBoolean("NOTIFY_SHOWN", false);
        if (isShown)
            mgr.notify(NOTIFY_ID_WIFI_USABILITY, nfb.build());
    }
}
