package cn.sy233.sdk.usercenter.controller;

import android.content.Context;

public class SpeedManager {
    public static final int MAX_SPEED = 10;

    static {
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
    }

    public static void disableSpeed(Context context) {
        enabled = false;
        apply(false, 1);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
