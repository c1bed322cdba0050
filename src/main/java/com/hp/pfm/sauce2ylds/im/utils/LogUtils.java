/*
 * Wraps android.util.Log debug, error and verbose calls, under either the fixed tag or a
 * caller-given tag, and forwards them only while mTestVersion is below 5; with its value of 6, no
 * call reaches Log.
 */
package com.hp.pfm.sauce2ylds.im.utils;

import android.util.Log;

public class LogUtils {

    private static String TAG = "Yueludishui_log";
    /**
     * Setting this below 5 switches on all six methods at once.
     */
    private static int mTestVersion = 6;

    public static void d(String logInfo) {
        if (mTestVersion < 5)
            Log.d(TAG, logInfo);
    }

    public static void d(String className, String logInfo) {
        if (mTestVersion < 5)
            Log.d(className, logInfo);
    }

    public static void e(String logInfo) {
        if (mTestVersion < 5)
            Log.e(TAG, logInfo);
    }

    public static void e(String className, String logInfo) {
        if (mTestVersion < 5)
            Log.e(className, logInfo);
    }

    public static void v(String logInfo) {
        if (mTestVersion < 5)
            Log.v(TAG, logInfo);
    }

    public static void v(String className, String logInfo) {
        if (mTestVersion < 5)
            Log.v(className, logInfo);
    }
}
