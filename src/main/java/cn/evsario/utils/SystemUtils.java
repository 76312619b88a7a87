/*
 * Reads this app's own PackageInfo and falls back to "" or 0 when the lookup fails, so callers
 * never see the exception.
 */
package cn.evsario.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public final class SystemUtils {

	private SystemUtils() {
	}

	/**
	 * 当前版本名（versionName），取不到时为 ""
	 */
	public static String getCurrentVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	/**
	 * 当前版本号（versionCode），取不到时为 0
	 */
	public static int getCurrentVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks only for the basic fields, which already include versionName and
			// versionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
