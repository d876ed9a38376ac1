/*
 * Reads and writes the user's profile, unit choice, paired device and consent flags as typed
 * entries in one private preferences file named "data". init must run first, since every getter
 * and setter opens the file through the stored context. Each getter supplies its own default for a
 * missing key, and each setter commits through apply, so the new value is visible to later reads
 * at once while the disk write happens in the background.
 */
package com.dalredex.healtindex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好工具
 */

public class SharedpreferencesUtils {
    /**
     * Held statically for the process lifetime; any accessor called before init fails on a null
     * reference.
     */
    private static Context mContext;
    /**
     * The key strings below are what is stored on disk; changing one makes values saved earlier
     * unreadable under the new name.
     */
    private static final String IS_FIRST_LAUNCH = "isFirstLauch";
    private static final String IS_EN_UNIT = "unit";
    private static final String EN_HEIGHT = "en_height";
    private static final String EN_WEIGHT = "en_weight";
    private static final String DEVICE_NAME = "device_name";
    private static final String IS_AGREE_PRIVACY = "isAgreePrivacy";
    private static final String MAC = "mac";
    private static final String WEIGHT = "weight";
    private static final String HEIGHT = "height";
    private static final String SEX = "sex";
    // Saved keys keep their first names: "age" holds the birth date, "hate" the resting heart rate.
    private static final String BIRTHDAY = "age";
    private static final String REST_HR = "hate";
    private static final String TIME_STAMP = "timestamp";
    private static final String IS_AGREE_PERMISSION = "isAgreePermission";

    /**
     * Must run before any other method; a later call replaces the context used by all of them.
     */
    public static void init(Context context){
        mContext = context;
    }

    /**
     * False until setIsAgreePermission(true) has been called.
     */
    public static boolean isAgreePermission(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_AGREE_PERMISSION,false);
    }

    public static void setIsAgreePermission(boolean isAgree){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_AGREE_PERMISSION,isAgree);
        editor.apply();
    }

    /**
     * Returns 0 when no timestamp has been saved, so callers can treat 0 as never set.
     */
    public static long getTimestamp() {
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getLong(TIME_STAMP,0L);
    }

    public static void setTimeStamp(long timeStamp) {
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(TIME_STAMP,timeStamp);
        editor.apply();
    }

    /**
     * Imperial height defaults to the value EnUnitConvert.getIn yields for 170, matching the
     * metric default in getHeight; it is stored separately from HEIGHT, so setting one does not
     * update the other.
     */
    public static int getEnHeight(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getInt(EN_HEIGHT,EnUnitConvert.getIn(170));
    }
    /**
     * Imperial weight defaults to EnUnitConvert.getLB(80), mirroring getWeight's default of 80,
     * and is kept under its own key.
     */
    public static int getEnWeight(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getInt(EN_WEIGHT,EnUnitConvert.getLB(80));
    }
    /**
     * Writes only the imperial key; the metric height under HEIGHT is left unchanged.
     */
    public static void setEnHeight(int height){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(EN_HEIGHT,height);
        editor.apply();
    }
    public static void setEnWeight(int weight){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(EN_WEIGHT,weight);
        editor.apply();
    }


    /**
     * Defaults to true, so a fresh install reports a first launch until setIsFirstLaunch(false) is
     * stored.
     */
    public static boolean isFirstLaunch(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_FIRST_LAUNCH,true);
    }

    public static void setIsFirstLaunch(boolean isFirstLaunch){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FIRST_LAUNCH,isFirstLaunch);
        editor.apply();
    }

    /**
     * Defaults to false when setUnit has never been called.
     */
    public static boolean isEnUnit(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_EN_UNIT,false);
    }

    public static void setUnit(boolean is_en_unit){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_EN_UNIT,is_en_unit);
        editor.apply();
    }

    /**
     * Returns null rather than an empty string when no MAC has been saved, unlike getDeviceName.
     */
    public static String getMac(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getString(MAC,null);
    }

    /**
     * The editor treats a null value as removing the key, so getMac then returns null again.
     */
    public static void setMac(String mac){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MAC,mac);
        editor.apply();
    }

    /**
     * Defaults to an empty string when no device name is stored.
     */
    public static String getDeviceName(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getString(DEVICE_NAME,"");
    }

    public static void setDeviceName(String device){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_NAME,device);
        editor.apply();
    }

    /**
     * False until the user's agreement is stored with setIsAgreePrivacy(true).
     */
    public static boolean isAgreePrivacy(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_AGREE_PRIVACY,false);
    }

    public static void setIsAgreePrivacy(boolean isAgree){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_AGREE_PRIVACY,isAgree);
        editor.apply();
    }
    /**
     * Metric height, defaulting to 170 when unset.
     */
    public static int getHeight(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getInt(HEIGHT, 170);
    }

    /**
     * Metric weight, defaulting to 80 when unset.
     */
    public  static int getWeight(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getInt(WEIGHT, 80);
    }

    /**
     * Stores an int; getHeight reads it back with getInt, so this key must never hold another
     * type.
     */
    public static void setHeight(int height){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(HEIGHT, height);
        editor.apply();
    }

    public static void setWeight(int weight){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(WEIGHT, weight);
        editor.apply();
    }

    /**
     * Defaults to 1 when no value has been stored.
     */
    public static int getSex(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        return preferences.getInt(SEX, 1);
    }

    /**
     * Falls back to a fixed long constant when no birth date has been saved.
     */
    public static long getBirthday(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        // Stored as a long, so it must be written through setBirthday; reading this key with getInt
        // would throw ClassCastException.
        return preferences.getLong(BIRTHDAY, 324971315000L);
    }

    public static void setSex(int sex){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SEX, sex);
        editor.apply();
    }

    public static void setBirthday(long birthday){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(BIRTHDAY, birthday);
        editor.apply();
    }

    /**
     * No range check is applied; any int, including zero or a negative value, is stored as given.
     */
    public static void setRestHR(int restHR){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(REST_HR, restHR);
        editor.apply();
    }

    public static int getRestHR(){
        SharedPreferences preferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        // Returns 70 until setRestHR has stored a value.
        return preferences.getInt(REST_HR, 70);
    }
}
