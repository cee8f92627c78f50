/*
 * Keeps a process-wide on/off flag and speed factor in static fields, hands them to the native
 * apply function from native-lib, and stores them in a private SharedPreferences file. init reads
 * the saved pair on its first call only, and every call of init re-applies the current pair. start
 * and pause flip the flag and save; setSpeed changes the factor, applies it and saves.
 */
package cn.sy233.sdk.usercenter.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SpeedManager {
    public static final int MAX_SPEED = 10;

    static {
        // Runs when the class is first used, so the native apply method is bound before any call
        // to it.
        System.loadLibrary("native-lib");
    }

    private static final String KEY_STATUS = "status";
    private static final String KEY_CURRENT_SPEED = "currentSpeed";
    private static int speed = 1;
    private static boolean enabled;

    public native static int apply(boolean enabled, int speed);

    public static int applyCurrentSpeed(Context context) {
        return apply(isEnabled(), getSpeed(context));
    }

    public static int enableSpeed(Context context) {
        enabled = true;
        return apply(isEnabled(), getSpeed(context));
    }

    public static int getSpeed(Context context) {
        return speed;
    }

    public static void setSpeed(Context context, int speed) {
        SpeedManager.speed = speed;
        apply(isEnabled(), SpeedManager.speed);
        save(context);
    }

    public static void disableSpeed(Context context) {
        enabled = false;
        // The native layer gets speed 1 while the stored speed is kept, so enabling again restores
        // the earlier factor.
        apply(false, 1);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Makes init read the saved values once; later init calls keep changes made in memory since
     * then.
     */
    private static boolean loaded;

    /**
     * 首次调用时读回上次保存的状态和速度, 并交给 native 层.
     */
    public static void init(Activity activity) {
        if (!loaded) {
            SharedPreferences sp = getPreferences(activity);
            enabled = sp.getBoolean(KEY_STATUS, false);
            speed = sp.getInt(KEY_CURRENT_SPEED, 1);
            loaded = true;
        }
        applyCurrentSpeed(activity);
    }

    public static boolean isRunning() {
        return isEnabled();
    }

    /**
     * enableSpeed and disableSpeed alone do not persist; start and pause add the save.
     */
    public static void start(Activity activity) {
        enableSpeed(activity);
        save(activity);
    }

    public static void pause(Activity activity) {
        disableSpeed(activity);
        save(activity);
    }

    private static void save(Context context) {
        getPreferences(context).edit().putBoolean(KEY_STATUS, enabled).putInt(KEY_CURRENT_SPEED, speed).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SpeedManager", Context.MODE_PRIVATE);
    }
}
