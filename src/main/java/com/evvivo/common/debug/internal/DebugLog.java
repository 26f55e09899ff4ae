/*
 * Static logging switch plus wrappers for Log.d, Log.i, Log.w and Log.e. Each call checks the flag
 * first, so nothing reaches the Android log until setEnabled(true).
 */
package com.evvivo.common.debug.internal;

import android.util.Log;

/**
 * The SDK's logger: writes to the Android log only while enabled.
 */
public final class DebugLog {

    /**
     * Volatile, so a change made on one thread is seen by logging calls on other threads. The
     * default false keeps logging off.
     */
    private static volatile boolean enabled;

    private DebugLog() {
    }

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void info(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.i(tag, message, throwable);
        }
    }

    public static void warning(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }
}
