package cn.evsario.utils.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import cn.evsario.utils.bitmap.core.BitmapDisplayConfig;

/**
 * bitmap display interface
 * Displayer<br>
 */
public interface Displayer {

	/**
	 * bitmap load complete display
	 * 
	 * @param view
	 *            view
	 * @param bitmap
	 *            bitmap
	 * @param config
	 *            BitmapDisplayConfig
	 */
	public void loadCompletedisplay(View view, Bitmap bitmap,
			BitmapDisplayConfig config);

	/**
	 * bitmap load failed display
	 * 
	 * @param view
	 *            view
	 * @param bitmap
	 *            bitmap
	 */
	public void loadFailDisplay(View view, Bitmap bitmap);
}
