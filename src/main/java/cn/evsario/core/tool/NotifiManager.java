/*
 * Shows a fixed "new version" notification that uses a custom download layout. A lazily created
 * singleton holds the NotificationManager and the context from the first call. showNotification
 * builds a fresh Notification each time and posts it under VERSION_NOTIFICATION_ID, so each call
 * replaces the one shown before.
 */
package cn.evsario.core.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.evsario.wifi.R;

public class NotifiManager {
	public static final int VERSION_NOTIFICATION_ID = 0x01;
	public NotificationManager mNotificationManager;
	public Notification mNotification;
	private static NotifiManager instance = null;
	private Context context;

	private NotifiManager(Context ct) {
		mNotificationManager = (NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE);
		context = ct;
	}

	/**
	 * Keeps the context passed on the first call; later contexts are ignored.
	 */
	public static NotifiManager getInstance(Context ct) {
		if (instance == null) {
			instance = new NotifiManager(ct);
		}
		return instance;
	}

	public void showNotification() {
		int icon = R.drawable.logo_wifi;

		CharSequence tickerText = context.getResources().getString(R.string.newversion_tip);
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
		contentView.setImageViewResource(R.id.update_app_icon, icon);
		mNotification.contentView = contentView;

		// The content intent is a broadcast of an Intent with an empty action, request code 0 and
		// no flags.
		Intent nointent = new Intent("");
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, nointent, 0);
		mNotification.contentIntent = contentIntent;

		mNotificationManager.notify(VERSION_NOTIFICATION_ID, mNotification);
	}

}
