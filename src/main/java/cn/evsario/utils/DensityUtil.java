/*
 * Screen width in pixels, read once from system metrics at class load.
 */
package cn.evsario.utils;

import android.content.res.Resources;

/**
 * 屏幕尺寸
 */
public final class DensityUtil {

	/** 屏幕宽度（像素），同 Config.DEV_WIDTH */
	public static int DEVICE_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;

	private DensityUtil() {
	}
}
