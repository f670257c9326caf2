/*
 * Static accessors for the SDK's settings in one private SharedPreferences file. Every call goes
 * through store, which reopens the file when given a context of another application object, so
 * callers may pass any context. Writes use commit, which writes synchronously before returning.
 * setRegistrationState writes the user key and the registration flag in a single edit.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in the app's shared preferences "com.ralnevan.sdk".
 */
public class SdkSettings {

    private static final String NAME = "com.ralnevan.sdk";
    /**
     * Cached together with preferences so that repeated calls skip getSharedPreferences; store
     * compares it by identity.
     */
    private static Context appContext;
    private static SharedPreferences preferences;

    /** Opens the settings store of the context's application. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static synchronized SharedPreferences store(Context context) {
        // On the first call appContext is null, so the store is always opened then. Later calls
        // with any context of the same application reuse it.
        if (context.getApplicationContext() != appContext) {
            init(context);
        }
        return preferences;
    }

    private static void putString(Context context, String key, String value) {
        store(context).edit().putString(key, value).commit();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        store(context).edit().putBoolean(key, value).commit();
    }

    public static String getAppKey(Context context) {
        // Returns an empty string when unset, unlike the user key and device token, which default
        // to null.
        return store(context).getString("appKey", "");
    }

    public static void setAppKey(Context context, String appKey) {
        putString(context, "appKey", appKey);
    }

    public static String getSenderId(Context context) {
        return store(context).getString("senderId", "");
    }

    public static void setSenderId(Context context, String senderId) {
        putString(context, "senderId", senderId);
    }

    /** The app's package, where the feedback broadcasts go. */
    public static void setPackageName(Context context, String packageName) {
        putString(context, "appPackage", packageName);
    }

    public static String getAppPackage(Context context) {
        // Until setPackageName is called, the package of the context passed in is used.
        return store(context).getString("appPackage", context.getPackageName());
    }

    public static String getUserKey(Context context) {
        return store(context).getString("userKey", null);
    }

    /** The C2DM registration id, which is the device token the push server knows the device by. */
    public static void setRegistrationId(Context context, String registrationId) {
        putString(context, "registrationId", registrationId);
    }

    public static String getDeviceToken(Context context) {
        return store(context).getString("registrationId", null);
    }

    public static void setRegistrationState(Context context, boolean registered, String userKey) {
        // registered true clears needsRegistration and false sets it; both values go in one
        // commit.
        store(context).edit().putString("userKey", userKey).putBoolean("needsRegistration", !registered).commit();
    }

    public static boolean needsRegistration(Context context) {
        // Defaults to true, so a fresh install counts as needing registration.
        return store(context).getBoolean("needsRegistration", true);
    }

    public static void setNeedsRegistration(Context context, boolean needsRegistration) {
        putBoolean(context, "needsRegistration", needsRegistration);
    }

    public static boolean isNotificationEnabled(Context context) {
        return store(context).getBoolean("enabled", true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        putBoolean(context, "enabled", enabled);
    }

    public static int getNotificationIcon(Context context) {
        // Falls back to a stock platform icon until setIcon stores an app resource id; setIcon
        // takes the id first and the context second.
        return store(context).getInt("icon", android.R.drawable.stat_notify_chat);
    }

    public static void setIcon(int resId, Context context) {
        store(context).edit().putInt("icon", resId).commit();
    }
}
