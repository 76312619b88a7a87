/*
 * Bitmap memory cache contract: look up, store and remove entries by string id, or clear all.
 */
package cn.evsario.utils;

import android.graphics.Bitmap;

public interface IMemoryCache {
    public Bitmap get(String id);
    public void put(String id, Bitmap bitmap);
    public void remove(String id);
    public void evictAll();
}
