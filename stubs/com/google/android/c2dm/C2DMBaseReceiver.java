package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the C2DM client library's base service (Google's library can't be had here).
 * Takes the intents of the device's C2DM service: a REGISTRATION result becomes onError,
 * onUnregistered or onRegistered, a RECEIVE message becomes onMessage.
 */
public abstract class C2DMBaseReceiver extends IntentService {

    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public abstract void onRegistered(Context context, String registrationId);

    public abstract void onUnregistered(Context context);

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (REGISTRATION.equals(intent.getAction())) {
            if (intent.getStringExtra("error") != null) {
                onError(context, intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context);
            } else if (intent.getStringExtra("registration_id") != null) {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        } else if (RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }
}
