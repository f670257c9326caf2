/*
 * Sends messages to Android's log under the single tag Social, at debug, info, warning or error
 * level, formatting them only when arguments are given and optionally adding a throwable's stack
 * trace.
 */
package com.jalvedex.core;

import android.util.Log;

public final class Logger
{
    private static final String TAG = "Social";

    private static String text(String format, Object[] args)
    {
        // With no arguments the text is logged as is, so a message such as "100%" never reaches
        // the formatter, where a lone % would throw.
        return args.length == 0 ? format : StringUtil.format(format, args);
    }

    public static void d(String format, Object... args)
    {
        Log.d(TAG, text(format, args));
    }

    public static void i(String format, Object... args)
    {
        Log.i(TAG, text(format, args));
    }

    public static void w(String format, Object... args)
    {
        Log.w(TAG, text(format, args));
    }

    public static void w(Throwable throwable, String format, Object... args)
    {
        Log.w(TAG, text(format, args), throwable);
    }

    public static void e(String format, Object... args)
    {
        Log.e(TAG, text(format, args));
    }

    public static void e(Throwable throwable, String format, Object... args)
    {
        Log.e(TAG, text(format, args), throwable);
    }
}
