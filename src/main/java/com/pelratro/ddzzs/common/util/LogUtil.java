/*
 * Wraps android.util.Log behind one static flag, volatile so a change on one thread reaches
 * loggers on every other.
 */
package com.pelratro.ddzzs.common.util;

import android.util.Log;

/**
 * Debug lines are written only while the debug log setting is on; errors always are.
 */
public class LogUtil {
    /**
     * Starts false, so debug lines are dropped until setDebugLogEnabled(true) is called.
     */
    private static volatile boolean debugLogEnabled;

    public static boolean isDebugLogEnabled() {
        return debugLogEnabled;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (debugLogEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
