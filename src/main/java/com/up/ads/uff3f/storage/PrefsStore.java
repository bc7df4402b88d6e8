/*
 * Static wrapper over one SharedPreferences file that stores string, int and long values. init
 * must run first; it names the file from PREFS_NAME_PREFIX plus the device id. Before init, the
 * getters return "" or 0 and the setters do nothing.
 */
package com.up.ads.uff3f.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.up.ads.strings3.ParamKeys;
import com.up.ads.analytics.util.DeviceIds;

public class PrefsStore {
    private static SharedPreferences prefs;

    /**
     * 初始化
     * @param context
     */
    public static void init(Context context)
    {
        prefs = context.getSharedPreferences(ParamKeys.PREFS_NAME_PREFIX + DeviceIds.getId(context),Context.MODE_PRIVATE);
    }
    public static boolean isReady(){
        if (null== prefs)
        {
            return false;
        }

        return true;
    }
    public static String getString(String key){
        if (!isReady()){
            return "";
        }
        // Once ready, a missing key gives null, unlike the "" returned before init.
        return prefs.getString(key,null);

    }
    public static void putString(String key,String str){
        // Same as saveString.
        saveString(key, str);

    }
    public static void saveString(String key,String str){
        if (!isReady()){
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,str);
        // apply updates the in-memory values at once and writes to disk asynchronously, without
        // reporting failure; putInt and putLong do the same.
        editor.apply();
    }
    public static long getLong(String key){
        if (!isReady()){
            return  0;
        }
        return prefs.getLong(key,0L);
    }
    public static void putInt(String key,int num){
        if (!isReady()){
            return ;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key,num);
        editor.apply();
    }
    public static int getInt(String key){
        if (!isReady()){
            return  0;
        }
        return prefs.getInt(key,0);
    }
    public static void putLong(String key,long num){
        if (!isReady()){
            return ;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key,num);
        editor.apply();
    }
}
