package cn.evsario.utils.bitmap.core;

import android.graphics.Bitmap;

/**
 * Cache to the memory
 *
 */
public interface IMemoryCache {

	/**
	 * get bitmap from memory cache
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap get(String key);

	/**
	 * put bitmap to memory cache
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void put(String key, Bitmap bitmap);

	/**
	 * remove bitmap from memory cache
	 * 
	 * @param key
	 */
	public void remove(String key);

	/**
	 * evict all bitmap from memory
	 */
	public void evictAll();

}
