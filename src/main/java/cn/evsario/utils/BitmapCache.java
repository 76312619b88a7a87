/*
 * A process-wide LRU of decoded bitmaps, limited by bytes, which BitmapUtil also uses through
 * getInstance. getBitmap first resolves a file, then keys it by absolute path plus modification
 * time, and decodes the file only on a cache miss.
 */
package cn.evsario.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * 图片内存缓存（LRU，最多占用可用内存的 1/8），并负责解码本地缓存的图片文件。
 */
public class BitmapCache implements IMemoryCache {

	private static BitmapCache sInstance;

	private final LruCache<String, Bitmap> mCache;

	private BitmapCache() {
		// The budget is in bytes, e.g. a 256 MB heap limit allows up to 32 MB of bitmaps.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in bytes to match the budget, e.g. a 100x100 ARGB_8888 bitmap has 400
				// row bytes, so it counts 400 * 100 = 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized BitmapCache getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapCache();
		}
		return sInstance;
	}

	/**
	 * 取图片：先查内存缓存，没有则解码文件并放入缓存
	 * 
	 * @param isFromFile true 时读 file，否则读缓存目录 cacheDir 下的 fileName
	 * @param file 本地文件
	 * @param fileName 缓存文件名
	 * @param cacheDir 缓存目录
	 * @return 图片，文件不存在或无法解码时为 null
	 */
	public Bitmap getBitmap(boolean isFromFile, File file, String fileName, String cacheDir) {
		// With isFromFile false, a null fileName gives no file and the method returns null.
		File f = isFromFile ? file : (fileName != null ? new File(cacheDir, fileName) : null);
		if (f == null || !f.exists()) {
			return null;
		}
		// 文件更新后 key 随修改时间变化
		String key = f.getAbsolutePath() + "#" + f.lastModified();
		Bitmap bitmap = get(key);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bitmap != null) {
				// A failed decode is not cached, so a later call tries the file again.
				put(key, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public Bitmap get(String id) {
		return mCache.get(id);
	}

	@Override
	public void put(String id, Bitmap bitmap) {
		mCache.put(id, bitmap);
	}

	@Override
	public void remove(String id) {
		mCache.remove(id);
	}

	@Override
	public void evictAll() {
		mCache.evictAll();
	}
}
