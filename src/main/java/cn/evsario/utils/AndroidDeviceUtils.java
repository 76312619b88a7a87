/*
 * Static helpers that ask system services or the storage state about connectivity, the device id
 * and external storage.
 */
package cn.evsario.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * 设备相关工具类
 */
public final class AndroidDeviceUtils {

	private AndroidDeviceUtils() {
	}

	/**
	 * 是否有可用（已连接）的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 设备 IMEI；系统不允许读取时为 ""
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String imei = tm.getDeviceId();
			// A null id is turned into "", so both failure paths give callers the same empty
			// value.
			return imei != null ? imei : "";
		} catch (SecurityException e) {
			// Android 10 起普通应用不能读取设备号
			return "";
		}
	}

	/**
	 * SD 卡是否可用
	 */
	public static boolean isSDCardAvaiable() {
		// Only the fully mounted state counts; read-only or missing storage returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
