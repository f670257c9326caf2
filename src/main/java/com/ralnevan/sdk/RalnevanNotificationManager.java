package com.ralnevan.sdk;

import android.content.Context;

import com.google.android.c2dm.C2DMessaging;

/**
 * Performs application registration with the SDK.
 */
public class RalnevanNotificationManager {
    Context context;

    /**
     * Initialize the RalnevanNotificationManager with application specific data, and starts the registration process if the stored app key or sender id differ
     *
     * @param appKey      - Application unique key
     * @param senderId    - Application sender id
     * @param packageName - Context package name
     * @param context     - An Activity context
     */
    public RalnevanNotificationManager(String appKey, String senderId, String packageName, Context context) {
        // Each argument is checked for null and then for empty before any setting is touched. A
        // bad argument leaves the stored settings unchanged.
        if (appKey == null) {
            throw new NullPointerException("appKey should not be null.");
        }

        if (appKey.length() == 0) {
            throw new IllegalArgumentException("appKey should not be empty");
        }

        if (senderId == null) {
            throw new NullPointerException("senderId should not be null.");
        }

        if (senderId.length() == 0) {
            throw new IllegalArgumentException("senderId should not be empty");
        }

        if (packageName == null) {
            throw new NullPointerException("packageName should not be null.");
        }

        if (packageName.length() == 0) {
            throw new IllegalArgumentException("packageName should not be empty");
        }

        // Settings must be initialised before the stored key and sender id are read below.
        SdkSettings.init(context);
        this.context = context;

        // Registration starts only when the stored app key or sender id differs from the given
        // one. This comparison must stay before the setters below, or it would always match; the
        // registration starts after them, so that it reads the new sender id.
        boolean changed = !(SdkSettings.getAppKey(context).equals(appKey) && SdkSettings.getSenderId(context).equals(senderId));

        SdkSettings.setSenderId(context, senderId);
        SdkSettings.setPackageName(context, packageName);
        SdkSettings.setAppKey(context, appKey);
        if (changed) {
            registerInBackground();
        }

    }

    private void registerInBackground() {
        // Each call starts a new thread, and nothing prevents overlapping registrations.
        Thread thread = new Thread(new RegisterTask(this));
        thread.start();

    }

    public void disableNotification() {
        // The enabled flag is stored before the C2DM unregistration is requested.
        SdkSettings.setEnabled(context, false);
        C2DMessaging.unregister(context);
    }

    public void enableNotification() {
        SdkSettings.setEnabled(context, true);
        registerInBackground();
    }


    /**
     * Used when application decides to start the registration process.
     */
    public void register() {
        start();
    }

    /**
     * This method sets the icon used for notifications
     *
     * @param resId   - This is an optional resource id
     * @param context - Context activity
     */
    public void setNotificationIcon(int resId, Context context) {

        SdkSettings.setIcon(resId, context);
    }

    /**
     * Register the application with the SDK.
     */
    public void start() {
        // Does nothing unless the stored settings say registration is needed.
        if (SdkSettings.needsRegistration(context)) {
            Logger.logInfo();
            SdkSettings.setNeedsRegistration(context, true);
            registerInBackground();
        }
    }

    public String getUserKey(Context context) {
        return SdkSettings.getUserKey(context);
    }
}
