/*
 * String helpers: UTF-8 conversion both ways, formatting fixed to the US locale so numbers use a
 * dot on every device, empty checks that treat null as empty, and lenient integer parsing.
 */
package com.jalvedex.core;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class StringUtil
{
    public static String utf8String(byte[] data, String defaultValue)
    {
        return data == null ? defaultValue : new String(data, StandardCharsets.UTF_8);
    }

    public static String format(String format, Object... args)
    {
        return String.format(Locale.US, format, args);
    }

    public static boolean isEmpty(CharSequence text)
    {
        return (text == null) || (text.length() == 0);
    }

    public static boolean isNotEmpty(CharSequence text)
    {
        return !isEmpty(text);
    }

    public static String nullAsEmpty(CharSequence text)
    {
        return text == null ? "" : text.toString();
    }

    public static int intValue(Object value)
    {
        return intValue(value, 0);
    }

    public static int intValue(Object value, int defaultValue)
    {
        // Numbers are truncated, so 3.9 gives 3; anything else is parsed from its trimmed text, so
        // " 42 " gives 42, while "4.5" and null (read as "null") give the default.
        if (value instanceof Number)
            return ((Number) value).intValue();
        try
        {
            return Integer.parseInt(String.valueOf(value).trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public static byte[] getBytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
