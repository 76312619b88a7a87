package cn.evsario.core.tool;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.config.SPConfig;

/**
 * Wrapper over one SharedPreferences file named after the package; writes can be scoped to a user
 * by suffixing the key.
 */
public class WePiPrefs {
    /**
     * Static, so the global and user instances share one SharedPreferences object.
     */
    private static SharedPreferences settings;
    private static class InstanceHolder{
        public static WePiPrefs globalInst = new WePiPrefs(WePiApplication.getInstance(), null);
        public static WePiPrefs userInst = new WePiPrefs(WePiApplication.getInstance(), SPConfig.LOG_USER_ID);
    }

    private String userId;

    private WePiPrefs(Context appContext, String customUserId) {
        String sharePrefName = appContext.getPackageName();
        settings  = appContext.getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
        // The user id is read once, here; a later login is only picked up through
        // reloadUserPrefs().
        userId = settings.getString(customUserId, "");
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        settings.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        settings.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static boolean remove(String paramString) {
        boolean removed = settings.edit().remove(paramString).commit();
        return removed;
    }


    public synchronized static WePiPrefs getGlobalInstance(){

        return InstanceHolder.globalInst;
    }

    public synchronized static WePiPrefs getUserInstance(){
        return InstanceHolder.userInst;
    }


    /**
     * Appends "_" plus the user id when one is set, e.g. "theme" with user "42" becomes
     * "theme_42"; with no user the key is left as it is.
     */
    private String getSessionOptionalKey(String paramKey){
        if(!StringUtils.isEmpty(userId)){
            paramKey += "_"+userId;
        }
        return paramKey;
    }




    public void setBoolean(String paramString, boolean paramBoolean) {
        paramString = getSessionOptionalKey(paramString);
        // commit() writes synchronously and blocks until the value is on disk.
        settings.edit().putBoolean(paramString, paramBoolean).commit();
    }

    public boolean getBoolean(String paramString, boolean paramBoolean) {
        paramString = getSessionOptionalKey(paramString);
        return settings.getBoolean(paramString, paramBoolean);
    }

    public void setString(String paramString1, String paramString2) {
        paramString1 = getSessionOptionalKey(paramString1);
        settings.edit().putString(paramString1, paramString2).commit();
    }

    public String getString(String paramString1, String paramString2) {
        paramString1 = getSessionOptionalKey(paramString1);
        return settings.getString(paramString1, paramString2);
    }

    public float getFloatValue(String paramString, float paramFloat) {
        paramString = getSessionOptionalKey(paramString);
        return settings.getFloat(paramString, paramFloat);
    }

    public void setFloatValue(String paramString, float paramFloat) {
        paramString = getSessionOptionalKey(paramString);

        settings.edit().putFloat(paramString, paramFloat).commit();
    }

    public void setInt(String paramString, int paramInt) {
        paramString = getSessionOptionalKey(paramString);
        SharedPreferences.Editor localEditor = this.settings.edit();
        localEditor.putInt(paramString, paramInt).commit();
    }

    public int getInt(String paramString, int paramInt) {
        paramString = getSessionOptionalKey(paramString);
        int recoverLastUseGroup = settings.getInt(paramString, paramInt);
        return recoverLastUseGroup;
    }

    public void setLong(String paramString, long paramLong) {
        paramString = getSessionOptionalKey(paramString);
        settings.edit().putLong(paramString, paramLong).commit();
    }

    public long getLong(String paramString, long paramLong) {
        paramString = getSessionOptionalKey(paramString);
        return settings.getLong(paramString, paramLong);
    }

    /**
     * These overloads write the key as given, without a user suffix.
     */
    public void addConfigInfo(String SecondKey, boolean paramItemValue) {
        if (!StringUtils.isNull(paramItemValue)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.putBoolean(SecondKey, paramItemValue);
            conEdit.commit();
        }
    }

    public void addConfigInfo(String Secondkey, Integer paramItemValue) {
        if (!StringUtils.isNull(paramItemValue)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.putInt(Secondkey, paramItemValue);
            conEdit.commit();
        }
    }

    public void addConfigInfo(String Secondkey, Float paramItemValue) {
        if (!StringUtils.isNull(paramItemValue)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.putFloat(Secondkey, paramItemValue);
            conEdit.commit();
        }
    }

    public static void removeValue(String Secondkey) {
        if (!StringUtils.isEmpty(Secondkey)) {
            SharedPreferences.Editor conEdit = settings.edit();
            conEdit.remove(Secondkey);
            conEdit.commit();
        }
    }


    /**
     * Removes the listed keys unsuffixed; any user-suffixed copies are left in place. The context
     * argument is not used.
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

    public synchronized static WePiPrefs reloadUserPrefs() {
        // Replaces the shared user instance so getUserInstance() returns one bound to the
        // currently stored user id.
        InstanceHolder.userInst = new WePiPrefs(WePiApplication.getInstance(), SPConfig.LOG_USER_ID);
        return InstanceHolder.userInst;
    }
}
