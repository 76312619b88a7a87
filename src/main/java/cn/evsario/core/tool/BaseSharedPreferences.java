/*
 * Wraps one SharedPreferences file, named after the app's package, behind a lazily created
 * singleton that offers typed getters and setters. Every write goes through edit() and commit(),
 * so it is persisted synchronously before the method returns. The ByUserId variants build a
 * per-user key and then delegate to the plain accessors.
 */
package cn.evsario.core.tool;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evsario.utils.StringUtils;

public class BaseSharedPreferences {
	
	private static BaseSharedPreferences self = null;
	/**
	 * Static and assigned only in the constructor, so the static remove and removeValue need
	 * getInstance to have run first.
	 */
	private static SharedPreferences settings;
	
	private BaseSharedPreferences(Context context) {
		String packageName = context.getPackageName();
		settings = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
	}
	
	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		settings.registerOnSharedPreferenceChangeListener(listener);
	}
	
	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		settings.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public static boolean remove(String key) {
		return settings.edit().remove(key).commit();
	}
	
	/**
	 * The context is used only on the first call; later calls ignore it and return the existing
	 * instance.
	 */
	public synchronized static BaseSharedPreferences getInstance(Context context) {
		if(self == null) {self = new BaseSharedPreferences(context);}
		return self;
	}

	/**
	 * For example, key "theme" and userId "42" give "theme_42".
	 */
	private String getKeyByUserId(String userId, String key) {
		return key + "_" + userId;
	}

	public void setBoolean(String key, boolean value) {
		settings.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return settings.getBoolean(key, defaultValue);
	}

	public void setBooleanByUserId(String userId, String key, boolean value) {
		setBoolean(getKeyByUserId(userId, key), value);
	}

	public boolean getBooleanByUserId(String userId, String key, boolean defaultValue) {
		return getBoolean(getKeyByUserId(userId, key), defaultValue);
	}

	public void setString(String key, String value) {
		settings.edit().putString(key, value).commit();
	}

	public String getString(String key, String defaultValue) {
		return settings.getString(key, defaultValue);
	}
	
	public float getFloatValue(String key, float defaultValue) {
		return settings.getFloat(key, defaultValue);
	}

	public void setStringByUserId(String userId, String key, String value) {
		setString(getKeyByUserId(userId, key), value);
	}

	public String getStringByUserId(String userId, String key, String defaultValue) {
		return getString(getKeyByUserId(userId, key), defaultValue);
	}

	public void setInt(String key, int value) {
		settings.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return settings.getInt(key, defaultValue);
	}

	public void setIntByUserId(String userId, String key, int value) {
		setInt(getKeyByUserId(userId, key), value);
	}

	public int getIntByUserId(String userId, String key, int defaultValue) {
		return getInt(getKeyByUserId(userId, key), defaultValue);
	}

	public void setLong(String key, long value) {
		settings.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long defaultValue) {
		return settings.getLong(key, defaultValue);
	}

	public void setLongByUserId(String userId, String key, long value) {
		setLong(getKeyByUserId(userId, key), value);
	}

	public long getLongByUserId(String userId, String key, long defaultValue) {
		return getLong(getKeyByUserId(userId, key), defaultValue);
	}
	
	/**
	 * 添加配置信息
	 * @param key
	 * @param value
	 */
	public  void addConfigInfo(String key,boolean value) {
		// Skips the write when StringUtils.isNull reports the value as null; the primitive boolean
		// is boxed for that check.
		if (!StringUtils.isNull(value)) {
			SharedPreferences.Editor conEdit = settings.edit();
			conEdit.putBoolean(key, value);
			conEdit.commit();
		}
	}
	public  void addConfigInfo(String key,Integer value) {
		if (!StringUtils.isNull(value)) {
			SharedPreferences.Editor conEdit = settings.edit();
			// The Integer is unboxed here, after the isNull check has passed.
			conEdit.putInt(key, value);
			conEdit.commit();
		}
	}
	public  void addConfigInfo(String key,Float value) {
		if (!StringUtils.isNull(value)) {
			SharedPreferences.Editor conEdit = settings.edit();
			conEdit.putFloat(key, value);
			conEdit.commit();
		}
	}

	/**
	 * 
	 * 删除该 键的键值对
	 * @param key
	 */
	public static void removeValue(String key) {
		// Does nothing when StringUtils.isEmpty reports the key as empty.
		if (!StringUtils.isEmpty(key)) {
			SharedPreferences.Editor conEdit = settings.edit();
			conEdit.remove(key);
			conEdit.commit();
		}
	}
	
	public static void clearUserInfo(Context context) {
	}
	
	/**
	 * Clears only the instance reference; settings keeps pointing at the old preferences until a
	 * later getInstance builds a new instance.
	 */
	public synchronized static void destroy() {
		self = null;
	}

}
