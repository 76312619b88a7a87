/*
 * Decodes an image file at a power-of-two sample size chosen from a first pass that reads only its
 * bounds.
 */
package cn.evsario.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 图片解码工具类
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * 按目标宽高缩小采样解码图片文件
	 * 
	 * @param path 文件路径
	 * @param reqWidth 目标宽
	 * @param reqHeight 目标高
	 * @throws FileNotFoundException 文件不存在
	 */
	public static Bitmap createBitmap(String path, int reqWidth, int reqHeight)
			throws FileNotFoundException {
		if (!new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills in outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles while the next halving still meets both targets, e.g. 4000x3000 for 900x900
		// stops at 2, since 3000/4 = 750 < 900; a target of 0 or less keeps 1.
		while (reqWidth > 0 && reqHeight > 0
				&& options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
