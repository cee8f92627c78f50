/*
 * Sends messages to Android's log under one fixed tag at info, error (with the throwable), debug
 * or verbose level. d is the same as debug. String.valueOf turns a null message into the text
 * "null" instead of failing.
 */
package cn.sy233;

import android.util.Log;

public class Logger {
    private static final String TAG = "sy233";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        debug(msg);
    }
}
