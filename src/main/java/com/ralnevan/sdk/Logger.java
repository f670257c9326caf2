/*
 * Writes tagged Android log lines whose text names the caller's class, method and line, taken from
 * a stack trace.
 */
package com.ralnevan.sdk;

import android.util.Log;

/**
 * Writes the SDK's log lines, each naming the class, method and line that logs.
 */
public class Logger {

    private static final String TAG = "RalnevanSDK";

    private static String caller() {
        // Index 0 is caller() itself, 1 the public logging method and 2 the code that called it.
        // So each logging method must call caller() directly, or the reported place shifts by a
        // frame.
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }

    public static void debug() {
        Log.d(TAG, caller());
    }

    public static void error() {
        Log.e(TAG, caller());
    }

    public static void exception() {
        Log.e(TAG, "exception caught in " + caller());
    }

    public static void logError() {
        Log.e(TAG, caller());
    }

    public static void logInfo() {
        Log.i(TAG, caller());
    }
}
