package cn.evsario.core.tool;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evsario.utils.StringUtils;

/**
 * Process-wide wrapper over one SharedPreferences file named after the package.
 */
public class BaseSharedPreferences {
	
	private static BaseSharedPreferences self = null;
	private static SharedPreferences settings;
	
	private BaseSharedPreferences(Context context) {
		String packageName = context.getPackageName();
		// Kept in a static field so the static remove methods work, but they fail until
		// getInstance has run once.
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
	 * Only the first context passed is ever used, and later ones are ignored until destroy().
	 */
	public synchronized static BaseSharedPreferences getInstance(Context context) {
		if(self == null) {self = new BaseSharedPreferences(context);}
		return self;
	}

	/**
	 * Scopes a key to a user, e.g. key "token" and user "42" give "token_42".
	 */
	private String getKeyByUserId(String userId, String key) {
		return key + "_" + userId;
	}

	public void setBoolean(String paramString, boolean paramBoolean) {
		// commit() writes to storage synchronously on the calling thread.
		settings.edit().putBoolean(paramString, paramBoolean).commit();
	}

	public boolean getBoolean(String paramString, boolean defaultValue) {
		return settings.getBoolean(paramString, defaultValue);
	}

	public void setBooleanByUserId(String userId, String paramString, boolean paramBoolean) {
		setBoolean(getKeyByUserId(userId, paramString), paramBoolean);
	}

	public boolean getBooleanByUserId(String userId, String paramString, boolean defaultValue) {
		return getBoolean(getKeyByUserId(userId, paramString), defaultValue);
	}

	public void setString(String paramString, String paramValue) {
		settings.edit().putString(paramString, paramValue).commit();
	}

	public String getString(String paramString, String defaultValue) {
		return settings.getString(paramString, defaultValue);
	}
	
	public float getFloatValue(String key, float defaultValue) {
		return settings.getFloat(key, defaultValue);
	}

	public void setStringByUserId(String userId, String paramString, String paramValue) {
		setString(getKeyByUserId(userId, paramString), paramValue);
	}

	public String getStringByUserId(String userId, String paramString, String defaultValue) {
		return getString(getKeyByUserId(userId, paramString), defaultValue);
	}

	public void setInt(String paramString, int paramValue) {
		settings.edit().putInt(paramString, paramValue).commit();
	}

	public int getInt(String paramString, int defaultValue) {
		int temp = settings.getInt(paramString, defaultValue);
		return temp;
	}

	public void setIntByUserId(String userId, String paramString, int paramValue) {
		setInt(getKeyByUserId(userId, paramString), paramValue);
	}

	public int getIntByUserId(String userId, String paramString, int defaultValue) {
		return getInt(getKeyByUserId(userId, paramString), defaultValue);
	}

	public void setLong(String paramString, long paramValue) {
		settings.edit().putLong(paramString, paramValue).commit();
	}

	public long getLong(String paramString, long defaultValue) {
		return settings.getLong(paramString, defaultValue);
	}

	public void setLongByUserId(String userId, String paramString, long paramValue) {
		setLong(getKeyByUserId(userId, paramString), paramValue);
	}

	public long getLongByUserId(String userId, String paramString, long defaultValue) {
		return getLong(getKeyByUserId(userId, paramString), defaultValue);
	}
	
	/**
	 * 添加配置信息
	 * @param key
	 * @param value
	 */
	public  void addConfigInfo(String key,boolean value) {
		// A primitive boolean is autoboxed here, so it is never null.
		if (!StringUtils.isNull(value)) {
			SharedPreferences.Editor conEdit = settings.edit();
			conEdit.putBoolean(key, value);
			conEdit.commit();
		}
	}
	public  void addConfigInfo(String key,Integer value) {
		if (!StringUtils.isNull(value)) {
			SharedPreferences.Editor conEdit = settings.edit();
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
		// Empty or null keys are ignored.
		if (!StringUtils.isEmpty(key)) {
			SharedPreferences.Editor conEdit = settings.edit();
			conEdit.remove(key);
			conEdit.commit();
		}
	}
	
	public static void clearUserInfo(Context context) {
	}
	
	/**
	 * Only clears the instance. The static settings stay, and the next getInstance rebuilds them.
	 */
	public synchronized static void destroy() {
		self = null;
	}

}
