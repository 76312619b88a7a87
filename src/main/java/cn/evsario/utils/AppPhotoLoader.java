/*
 * Wraps one BitmapUtil and remembers the placeholder it last configured, so loadPhoto decodes the
 * placeholder resources again only when the requested default changes.
 */
package cn.evsario.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.evsario.utils.bitmap.BitmapUtil;

/**
 * 带内存缓存的头像/图片加载（由 BitmapUtil 完成加载与缓存）。
 */
public class AppPhotoLoader {

	private final BitmapUtil mBitmapUtil;

	private int mDefaultResId;

	/**
	 * @param context context
	 * @param defaultResId 默认图片
	 */
	public AppPhotoLoader(Context context, int defaultResId) {
		mBitmapUtil = BitmapUtil.create(context);
		configDefault(defaultResId);
	}

	/**
	 * 加载图片，加载中与失败时显示 defaultResId
	 */
	public void loadPhoto(ImageView imageView, String url, int defaultResId) {
		// Example: repeated calls with the constructor's id decode nothing new, while a different
		// id sets both the loading and the failure image.
		if (defaultResId != mDefaultResId) {
			configDefault(defaultResId);
		}
		mBitmapUtil.display(imageView, url);
	}

	private void configDefault(int defaultResId) {
		mDefaultResId = defaultResId;
		mBitmapUtil.configLoadingImage(defaultResId);
		mBitmapUtil.configLoadfailImage(defaultResId);
	}
}
