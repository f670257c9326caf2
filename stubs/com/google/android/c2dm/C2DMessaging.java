package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the C2DM client library's calls and the device's C2DM service (neither can be
 * had here): it answers a registration or unregistration by delivering the REGISTRATION result
 * to the app's C2DM service, as the device's service does.
 */
public class C2DMessaging {

    /** Registers the app for messages of the sender: the result carries a registration id made for app and sender. */
    public static void register(Context context, String senderId) {
        Intent result = result(context);
        if (senderId == null || senderId.length() == 0) {
            result.putExtra("error", "INVALID_SENDER");
        } else {
            String registrationId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + senderId).getBytes()).toString();
            result.putExtra("registration_id", registrationId);
        }
        context.startService(result);
    }

    public static void unregister(Context context) {
        Intent result = result(context);
        result.putExtra("unregistered", context.getPackageName());
        context.startService(result);
    }

    private static Intent result(Context context) {
        Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
