/*
 * Shows toasts from any thread. Both public methods pass their duration to show, which displays
 * the toast at once or hands it to the main thread.
 */
package cn.evsario.ui.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示工具类。可在任意线程调用，非主线程时转到主线程显示。
 */
public final class WepiToastUtil {

	/**
	 * Bound to the main looper when the class loads, so anything posted from a worker thread runs
	 * on the UI thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private WepiToastUtil() {
	}

	/**
	 * 短时间显示提示
	 */
	public static void showShort(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 长时间显示提示
	 */
	public static void showLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String msg, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
