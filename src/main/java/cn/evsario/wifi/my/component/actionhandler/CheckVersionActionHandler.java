/*
 * Schedules and runs the periodic version check, choosing the path by the intent's action string.
 * The init action goes to initCheckVersion, which registers a repeating wake-up alarm whose
 * PendingIntent starts CoreService with action CORE_ACTION_CHECKVERSION. Any other action goes to
 * executeCheckVersion, which asks the CheckVersionService singleton whether a check is due. The
 * checkVersionIntent field is the shared state that keeps the alarm to one registration per
 * handler instance.
 */
package cn.evsario.wifi.my.component.actionhandler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.core.component.ComponentActionHandler;
import cn.evsario.wifi.my.service.CheckVersionService;

public class CheckVersionActionHandler implements ComponentActionHandler {
    protected static final String TAG = "CheckVersionActionHandler";

    private static final int REQUEST_CODE_CHECKVERSION = 0;

    /**
     * Stays null until the first init call builds it; while it is non-null, later init calls
     * schedule nothing.
     */
    private volatile PendingIntent checkVersionIntent = null;

    @Override
    public void handle(Context context, Intent intent) {
	String curAction = intent.getAction();
	// Calling equals on the literal means a null action does not throw and goes to
	// executeCheckVersion.
	if ("CORE_ACTION_CHECKVERSION_INIT".equals(curAction)) {
	    initCheckVersion(context, intent);
	} else {
	    executeCheckVersion(context, intent);
	}
    }

    /**
     * 这里进行具体的检查新建立的方法。
     * 
     * @param context
     *            上下文
     * @param intent
     *            传入的Intent
     */
    private void executeCheckVersion(Context context, Intent intent) {
	boolean flag = CheckVersionService.getInstance().isNeedCheck();

    }

    /**
     * 这里进行具体的初始化方法
     * 
     * @param context
     * @param intent
     */
    private void initCheckVersion(Context context, Intent intent) {
	if (checkVersionIntent == null) {
	    AlarmManager am = (AlarmManager) context
		    .getSystemService(Context.ALARM_SERVICE);
	    // The alarm type is ELAPSED_REALTIME_WAKEUP, so the start time is taken from the same
	    // since-boot clock, which ignores wall-clock changes.
	    long srcTime = SystemClock.elapsedRealtime();
	    Intent startIntent = new Intent();
	    startIntent.setClassName(context.getPackageName(),
		    "cn.evsario.wifi.core.component.CoreService");
	    startIntent.setAction("CORE_ACTION_CHECKVERSION"); // 本方法在激活后会被CoreService调用

	    // The fixed request code 0 with FLAG_UPDATE_CURRENT makes a second creation reuse the
	    // existing PendingIntent instead of adding another.
	    checkVersionIntent = PendingIntent.getService(context,
		    REQUEST_CODE_CHECKVERSION, startIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT);
	    // In debug the first fire is 3 * 60 * 1000 = 180,000 ms after now and repeats at that
	    // interval; otherwise both are 60 * 60 * 1000 = 3,600,000 ms, one hour.
	    if (Config.DEBUG) {
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, srcTime
			+ (3 * 60 * 1000), (3 * 60 * 1000), checkVersionIntent);
	    } else {
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, srcTime
			+ (60 * 60 * 1000), (60 * 60 * 1000), checkVersionIntent);
	    }
	}
    }


}
