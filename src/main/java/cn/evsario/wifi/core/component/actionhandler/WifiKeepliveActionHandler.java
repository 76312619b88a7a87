/*
 * Manages Wi-Fi login: a one-off login on a background worker, and a repeating alarm that sends
 * the login action back to CoreService. The cover action compares the incoming coverState with
 * isCoverState, kept from the previous cover intent. On entering coverage it logs in if the stored
 * FREE_WIFI_LOGIN_TIME is more than an hour old; on leaving coverage it cancels the alarm. The
 * keepWifiLoginStateIntent field holds the alarm's PendingIntent and also marks the alarm as
 * running, so start ignores repeat calls until cancel clears the field. All of this state belongs
 * to the handler instance.
 */
package cn.evsario.wifi.core.component.actionhandler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkSceneProvider;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.utils.NetSceneUtils;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.core.component.ComponentActionHandler;

/**
 * 
 * 名称: WifiKeepliveActionHandler 描述: 负责wifi登录及保持登录的定时任务管理
 * 
 * ***/
public class WifiKeepliveActionHandler implements ComponentActionHandler
{
    protected static final String TAG = "WifiKeeplive";
    /**
     * These action strings must match the ones WifiReceiver sends and the action set on the alarm
     * intent, or dispatch in handle silently does nothing.
     */
    private String ACTION_START_KEEPLIVE = "CORE_ACTION_WIFI_START_KEEPLIVE";
    private String ACTION_CANCLE_KEEPLIVE = "CORE_ACTION_WIFI_CANCLE_KEEPLIVE";
    private String ACTION_WIFI_LOGIN = "CORE_ACTION_WIFI_LOGIN";
    private String ACTION_WIFI_SPEC_CONNECTED = "CORE_ACTION_WIFI_COVER";
    /**
     * A non-null value means this instance believes an alarm is scheduled.
     */
    private volatile PendingIntent keepWifiLoginStateIntent;
    /**
     * Start and cancel must use the same request code, so that the PendingIntent lookup in cancel
     * finds the one start created.
     */
    private final int REQUEST_CODE_KEEPLIVE = 1;
    /**
     * Starts as false, so the first cover intent with true counts as entering coverage.
     */
    private volatile boolean isCoverState = false;

    /**
     * keeplive任务启动和取消
     * 
     * @param context 上下文
     * @param intent 意图信号
     * @see cn.evsario.wifi.core.component.ComponentActionHandler#handle(android.content.Context, android.content.Intent)
     */
    @Override
    public void handle(Context context, Intent intent)
    {
        String curAction = intent.getAction();
        // If the extra is missing it reads as false, which counts as being out of coverage.
        boolean curCoverState = intent.getBooleanExtra("coverState", false);
        // 启动计时登录任务
        if (ACTION_START_KEEPLIVE.equals(curAction))
            startKeeplive(context);
        // 移除计时登录任务
        else if (ACTION_CANCLE_KEEPLIVE.equals(curAction))
            cancelKeeplive(context);
        // 进行登录
        else if (ACTION_WIFI_LOGIN.equals(curAction))
            wifiLogin(context);
        // 连接到了指定网络
        else if (ACTION_WIFI_SPEC_CONNECTED.equals(curAction))
        {
            // 最近一小时内登录过则视为登录状态有效
            boolean isVailWifiLoginState = WePiPrefs.getGlobalInstance().getLong("FREE_WIFI_LOGIN_TIME", -1) > System.currentTimeMillis() - 3600000L;
            // 刚从非指定的wifi覆盖区域中重新连接上指定的wifi网络
            if (curCoverState && !isCoverState)
            {
                // 登录状态已失效时立即执行一次登录
                if (!isVailWifiLoginState)
                    wifiLogin(context);
            }
            else if (!curCoverState && isCoverState)
            {
                // 移除计时登录任务
                cancelKeeplive(context);
            }
            // The state is updated after the comparison, so each transition acts once: true
            // followed by true again triggers nothing the second time.
            isCoverState = curCoverState;
        }
    }

    /**
     * 取消计时登录器
     * 
     * @param context
     */
    private void cancelKeeplive(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An alarm a previous process started is found by the same PendingIntent; the field is
        // cleared so startKeeplive can schedule again.
        if (keepWifiLoginStateIntent == null)
            keepWifiLoginStateIntent = PendingIntent.getService(context, REQUEST_CODE_KEEPLIVE, new Intent(ACTION_WIFI_LOGIN).setClassName(context.getPackageName(), "cn.evsario.wifi.core.component.CoreService"), PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancelling with no
        // alarm scheduled does nothing.
        if (alarmManager != null && keepWifiLoginStateIntent != null)
        {
            alarmManager.cancel(keepWifiLoginStateIntent);
            keepWifiLoginStateIntent = null;
        }
    }

    /**
     * 执行启动计时登录程序
     */
    public void startKeeplive(Context context)
    {
        // 定时执行登陆程序
        if (keepWifiLoginStateIntent != null)
        {
            Log.d(TAG, "已经启动保持登陆定时任务");
            return;
        }
        // 定时登录设置
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This time base matches ELAPSED_REALTIME_WAKEUP, so the alarm keeps running across
        // wall-clock changes and wakes the device; outside debug, the first login fires at now
        // plus 3,600,000 ms.
        long srcTime = SystemClock.elapsedRealtime();
        Intent startIntent = new Intent();
        startIntent.setClassName(context.getPackageName(), "cn.evsario.wifi.core.component.CoreService");
        startIntent.setAction(ACTION_WIFI_LOGIN);
        // PendingIntent matching compares the action, component and request code but ignores
        // extras, so the intent that cancel rebuilds refers to this same alarm.
        keepWifiLoginStateIntent = PendingIntent.getService(context, REQUEST_CODE_KEEPLIVE, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 调试时每5分钟执行一次登录, 否则每小时一次
        if (Config.DEBUG)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, srcTime + 300000L, 300000L, keepWifiLoginStateIntent);
        else
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, srcTime + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, keepWifiLoginStateIntent);
    }

    /**
     * 实际登录操作(子线程操作,UI由EventBus控制)
     */
    public void wifiLogin(Context context)
    {
        // The login runs on a worker thread rather than the caller's thread, so handle returns at
        // once; per the method's comment, the UI is updated through EventBus.
        ThreadWorker.execute(false, new Task(context)
        {
            @Override
            public void doInBackground()
            {
                NetworkSceneProvider ncp = WePiApplication.getNetworkSceneProvider();
                // With no scene provider the login is skipped and only a warning is logged, so an
                // alarm tick in that state has no effect.
                if (ncp == null)
                {
                    Log.w(TAG, "无法获取场景提供者实例");
                    return;
                }
                NetSceneUtils.executeWifiLoginScene(ncp);
            }
        });
    }
}
