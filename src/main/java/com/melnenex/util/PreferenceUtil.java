/*
 * Keeps the app's saved settings and login fields in one private SharedPreferences file through a
 * lazily built singleton. init must run once with a Context before any other method, because every
 * getter and setter uses the preferences and editor it creates and would otherwise hit null. All
 * setters share that one editor and commit synchronously, so each value is on disk when the call
 * returns.
 */
package com.melnenex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 单例工具类，主要保存软件需要保存的状态或数据
 *
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "tmb";

    private final String KEY_ACCOUNT = "account";
    private final String KEY_PASSWORD = "password";
    private final String KEY_ONLYIFI = "onlywify";
    private final String KEY_ISFIRST="isfirst";
    private final String KEY_SOUND_ON="soundon";

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PreferenceUtil() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created then,
     * and class loading makes that creation happen once even across threads.
     */
    private static class PreferenceHolder {
        private static final PreferenceUtil preferenceUtil = new PreferenceUtil();
    }

    public static PreferenceUtil getInstance() {
        return PreferenceHolder.preferenceUtil;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    public void setFirst(){
        editor.putBoolean(KEY_ISFIRST,false);
        editor.commit();
    }
    /**
     * Reads true until setFirst has stored false, so a fresh install reports a first run.
     */
    public boolean isFirst(){
        return preferences.getBoolean(KEY_ISFIRST,true);
    }
    public void setAccount(String account) {
        editor.putString(KEY_ACCOUNT, account);
        editor.commit();
    }
    public void setPassword(String password) {
        editor.putString(KEY_PASSWORD, password);
        editor.commit();
    }
    /**用户名**/
    public String getAccount() {
        return preferences.getString(KEY_ACCOUNT, "");
    }

    /**密码**/
    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, "");
    }
    /**仅在wifi下**/
    public void setOnlyWifi(boolean onlyWifi){
        editor.putBoolean(KEY_ONLYIFI, onlyWifi);
        editor.commit();
    }
    public boolean isOnlyWifi(){
        // Wifi-only and sound both default to true when never set, while the generic getBoolean
        // below defaults to false.
        return preferences.getBoolean(KEY_ONLYIFI,true);
    }
    public void setSound(boolean on){
        editor.putBoolean(KEY_SOUND_ON,on);
        editor.commit();
    }
    public boolean openSound(){
       return preferences.getBoolean(KEY_SOUND_ON,true);
    }
    /******************用户自己存值*******************/
    public void setBoolean(String key,boolean value){
        editor.putBoolean(key, value);
        editor.commit();
    }
    public boolean getBoolean(String key){
        return preferences.getBoolean(key,false);
    }

}
