/*
 * Mutable holder for how a bitmap is shown: a target width and height, the bitmap to show while it
 * loads, and the bitmap to show when loading fails. No setter checks its value, so fields stay 0
 * or null until set.
 */
package cn.evsario.utils.bitmap.core;

import android.graphics.Bitmap;

/**
 * 图片显示参数：目标宽高（0 为原图大小）、加载中图片、加载失败图片。
 */
public class BitmapDisplayConfig {

	private int bitmapWidth;

	private int bitmapHeight;

	/**
	 * Null until setLoadingBitmap is called, and each getter returns exactly what was last set.
	 */
	private Bitmap loadingBitmap;

	private Bitmap loadfailBitmap;

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}
}
