/*
 * Sets up process-wide services at start and holds app-wide static state. onCreate first
 * initialises the BLE facade and its scan rule. It then sets up preferences, screen sizing, the
 * database session, crash handling, an HTTP client, the wave data pool, string helpers and update
 * checks. getContext and getDaoSession return null until onCreate has run. The rest is static
 * fields with accessors: a registry of open activities, the locale, a wave-reading flag and the
 * device mode levels, which resetDevice restores to their defaults.
 */
package com.dalredex.healtindex.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.scan.BleScanRuleConfig;
import com.dalredex.healtindex.core.WaveDataPool;
import com.dalredex.healtindex.database.DaoMaster;
import com.dalredex.healtindex.database.DaoSession;
import com.dalredex.healtindex.utils.AutoUpdateUtils;
import com.dalredex.healtindex.utils.CrashHandlerUtils;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
import com.dalredex.healtindex.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeConfig;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    private static DaoSession daoSession;

    private static Context context;

    private static Locale locale;

    /**
     * Activities registered through addActivity. removeAll finishes each one but leaves it in this
     * list, so only removeActivity takes entries out.
     */
    private static List<Activity> activities = new ArrayList<>();

    private static boolean isReadWaveData;

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Removes a single occurrence, so an activity added twice stays listed once.
     */
    public static void removeActivity(Activity activity) {

        if (activities.contains(activity))
            activities.remove(activity);
    }

    public static void removeAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        BeneGearBle.getInstance().init(this);

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(-1L)
                .build();              // 制定扫描规则

        BeneGearBle.getInstance().initScanRule(scanRuleConfig);
        SharedpreferencesUtils.init(this);
        AutoSizeConfig.getInstance().setCustomFragment(true);

        setupDatabase();
        CrashHandlerUtils.getInstance().init(this, "SuPaI65");

        // Connect and read timeouts are both 10 seconds, given in milliseconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.initClient(okHttpClient);

        WaveDataPool.getInstance().init(this);

        StringUtils.init(this);

        AutoUpdateUtils.init("YOUR_UPDATE_APP_ID");
        AutoSizeConfig.getInstance().setExcludeFontScale(true);

    }

    /**
     * Opens or creates app.db, takes a writable handle and keeps a single session in a static
     * field for getDaoSession.
     */
    private void setupDatabase() {
        //创建数据库app.db
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "app.db", null);
        //获取可写数据库
        SQLiteDatabase db = helper.getWritableDatabase();
        //获取数据库对象
        DaoMaster daoMaster = new DaoMaster(db);
        //获取Dao对象管理者
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Set at the start of onCreate; null before that.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Null until setLocale is called.
     */
    public static Locale getLocale() {
        return locale;
    }

    public static void setLocale(Locale locale) {
        MyApplication.locale = locale;
    }

    public static boolean isIsReadWaveData() {
        return isReadWaveData;
    }

    public static void setIsReadWaveData(boolean isReadWaveData) {
        MyApplication.isReadWaveData = isReadWaveData;
    }

    /**
     * Restores the four mode-level fields to their declared defaults, false and 1; isReadWaveData
     * is left unchanged.
     */
    public static void resetDevice(){
        isReadModeLevel = false;
        focusLevel = 1;
        controlLevel = 1;
        controlPowerLevel = 1;
    }



    private static boolean isReadModeLevel;
    /**
     * Starts at 1, the same value resetDevice restores, as do the two levels below.
     */
    private static int focusLevel = 1;
    private static int controlLevel = 1;
    private static int controlPowerLevel = 1;

    public static boolean isIsReadModeLevel() {
        return isReadModeLevel;
    }

    public static void setIsReadModeLevel(boolean isReadModeLevel) {
        MyApplication.isReadModeLevel = isReadModeLevel;
    }

    public static int getFocusLevel() {
        return focusLevel;
    }

    public static void setFocusLevel(int focusLevel) {
        MyApplication.focusLevel = focusLevel;
    }

    public static int getControlLevel() {
        return controlLevel;
    }

    public static void setControlLevel(int controlLevel) {
        MyApplication.controlLevel = controlLevel;
    }

    public static int getControlPowerLevel() {
        return controlPowerLevel;
    }

    public static void setControlPowerLevel(int controlPowerLevel) {
        MyApplication.controlPowerLevel = controlPowerLevel;
    }
}
