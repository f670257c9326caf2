package com.ralnevan.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Is a base class to be extended, designed for integrations with the SDK using C2DM rules
 */
public abstract class RalnevanReceiver extends BroadcastReceiver {

    /**
     * You need to override this method to catch the event of notification receiving
     *
     * @param extras - a bundle filled with payload data set on the server side
     */
    abstract public void onMessage(Bundle extras);

    /**
     * Called when the SDK registration succeeded
     */
    abstract public void onRegistered();

    abstract public void onUnregistered();

    /**
     * Called when an error occurs
     *
     * @param errorId - C2DM error id
     */
    abstract public void onC2dmError(String errorId);

    /**
     * Dispatches SDK notifier broadcasts to the callbacks above
     *
     * @param context - application context
     * @param intent  - notification data received from sender
     */
    @Override
    public void onReceive(Context context,
                          Intent intent) {

        String action = intent.getAction();

        // Only the notifier action is handled, and any other action is ignored.
        if (action.equals("com.ralnevan.sdk.NOTIFIER")) {
            String key = intent.getStringExtra("FEEDBACK_KEY");
            // A notifier broadcast without a feedback key is ignored.
            if (key == null)
                return;
            // Keys are compared exactly as written. A key matching none of these strings gets no
            // callback.
            if ("com.ralnevan.sdk.MSG_RCVD".equals(key)) {
                // If the extras bundle is absent, onMessage receives null.
                Bundle bundle = intent.getBundleExtra("com.ralnevan.sdk.BUNDLE_EXTRAS");
                onMessage(bundle);
            } else if ("com.ralnevan.sdk.SDK_REGISTERED".equals(key)) {
                onRegistered();
            } else if ("com.ralnevan.sdk.SDK_UNREGISTERD".equals(key)) {
                onUnregistered();
            } else if ("com.ralnevan.sdk.SDK_ERROR".equals(key)) {
                // errorId is null if the broadcast carries no error id extra.
                onC2dmError(intent.getStringExtra("com.ralnevan.sdk.ERROR_ID_EXTRA"));
            }
        }
    }


}
