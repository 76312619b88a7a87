/*
 * Wraps the app's SharedPreferences file, named after the package, with a global instance and a
 * per-user instance created lazily through a holder class. The instance getters and setters append
 * "_" plus the user id read at construction to every key, so one logical key holds separate values
 * per user. The static helpers and addConfigInfo use keys unchanged. Every write calls commit, so
 * it finishes before returning. Because an instance keeps the id it read when built,
 * reloadUserPrefs must be called after the stored user id changes.
 */
package cn.evsario.core.tool;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.config.SPConfig;

public class WePiPrefs {
    /**
     * This field is static and is reassigned by each constructor, and both instances open the same
     * file; the static methods rely on an instance having been created first to set it.
     */
    private static SharedPreferences settings;
    private static class InstanceHolder{
        /**
         * The global instance is built with a null user-id key, while the per-user instance reads
         * the id stored under SPConfig.LOG_USER_ID.
         */
        public static WePiPrefs globalInst = new WePiPrefs(WePiApplication.getInstance(), null);
        public static WePiPrefs userInst = new WePiPrefs(WePiApplication.getInstance(), SPConfig.LOG_USER_ID);
    }

    private String userId;

    private WePiPrefs(Context appContext, String customUserId) {
        String sharePrefName = appContext.getPackageName();
        settings  = appContext.getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
        // With the empty default, a missing id leaves keys unsuffixed, so the user instance then
        // shares keys with the global one.
        userId = settings.getString(customUserId, "");
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        settings.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        settings.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static boolean remove(String key) {
        return settings.edit().remove(key).commit();
    }


    public synchronized static WePiPrefs getGlobalInstance(){

        return InstanceHolder.globalInst;
    }

    public synchronized static WePiPrefs getUserInstance(){
        return InstanceHolder.userInst;
    }


    /**
     * For example, the key theme with userId 42 becomes theme_42; with an empty userId the key is
     * returned unchanged.
     */
    private String getSessionOptionalKey(String key){
        if(!StringUtils.isEmpty(userId)){
            key += "_"+userId;
        }
        return key;
    }




    public void setBoolean(String key, boolean value) {
        key = getSessionOptionalKey(key);
        settings.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        key = getSessionOptionalKey(key);
        return settings.getBoolean(key, defaultValue);
    }

    public void setString(String key, String value) {
        key = getSessionOptionalKey(key);
        settings.edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        key = getSessionOptionalKey(key);
        return settings.getString(key, defaultValue);
    }

    public float getFloatValue(String key, float defaultValue) {
        key = getSessionOptionalKey(key);
        return settings.getFloat(key, defaultValue);
    }

    public void setFloatValue(String key, float value) {
        key = getSessionOptionalKey(key);

        settings.edit().putFloat(key, value).commit();
    }

    public void setInt(String key, int value) {
        key = getSessionOptionalKey(key);
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        key = getSessionOptionalKey(key);
        return settings.getInt(key, defaultValue);
    }

    public void setLong(String key, long value) {
        key = getSessionOptionalKey(key);
        settings.edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        key = getSessionOptionalKey(key);
        return settings.getLong(key, defaultValue);
    }

    /**
     * Writes the key without the user suffix, unlike setBoolean and the other instance setters.
     */
    public void addConfigInfo(String key, boolean value) {
        if (!StringUtils.isNull(value)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.putBoolean(key, value);
            conEdit.commit();
        }
    }

    public void addConfigInfo(String key, Integer value) {
        if (!StringUtils.isNull(value)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.putInt(key, value);
            conEdit.commit();
        }
    }

    public void addConfigInfo(String key, Float value) {
        if (!StringUtils.isNull(value)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.putFloat(key, value);
            conEdit.commit();
        }
    }

    public static void removeValue(String key) {
        if (!StringUtils.isEmpty(key)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.remove(key);
            conEdit.commit();
        }
    }


    /**
     * Removes login and session entries by raw key only, so values that the instance setters
     * stored under user-suffixed keys stay in place.
     */
    public synchronized static void clearUserInfo(Context context) {
        remove(SPConfig.LOG_ACCESS_SERVICE_NAME);
        remove(SPConfig.LOG_COMPANYMANAGER);
        remove(SPConfig.LOG_REQUEST_URL);
        remove(SPConfig.LOG_SESSION_ID);
        remove(SPConfig.LOG_USER_COMPANY_ID);
        remove(SPConfig.LOG_USER_COMPANY_NAME);
        remove(SPConfig.LOG_USER_LEVEL);

        remove(SPConfig.HEAD_FROM);
        remove("Y");
        remove("FIRST_LOGIN_IN_TIME");

        remove(SPConfig.LOGIN_USER_PSW);
        remove("newMsgCount");
        remove(SPConfig.ORG_ID);
        remove("USER_AND_ENT_RELATION");
        remove("USER_NAME_KEY");
    }

    /**
     * Builds a new user instance that re-reads SPConfig.LOG_USER_ID. It is synchronized with
     * getUserInstance, so a caller gets either the old instance or the new one.
     */
    public synchronized static WePiPrefs reloadUserPrefs() {
        InstanceHolder.userInst = new WePiPrefs(WePiApplication.getInstance(), SPConfig.LOG_USER_ID);
        return InstanceHolder.userInst;
    }
}
