package com.ralnevan.sdk;

import com.google.android.c2dm.C2DMessaging;

/**
 * Asks C2DM to register the app under the stored sender id.
 */
public class RegisterTask implements Runnable {

    private final RalnevanNotificationManager manager;

    public RegisterTask(RalnevanNotificationManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Logger.debug();
        C2DMessaging.register(manager.context, SdkSettings.getSenderId(manager.context));
    }
}
