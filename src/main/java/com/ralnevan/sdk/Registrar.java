package com.ralnevan.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Registers the device's C2DM registration id with the push server.
 */
public class Registrar {

    static final String REGISTER_URL = "https://notify.pushservice.example/api/1.2/device/register";
    static final long RETRY_DELAY = 5 * 60 * 1000;

    /**
     * Sends app key, package and registration id to the push server. On success the user key is
     * stored and SDK_REGISTERED sent to the app; on failure a REG_RETRY is scheduled.
     */
    public static void registerDevice(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("appKey", SdkSettings.getAppKey(context));
            json.put("packageName", SdkSettings.getAppPackage(context));
            json.put("registrationId", SdkSettings.getDeviceToken(context));
            HttpResponse response = HttpRequestSender.send(json, REGISTER_URL, "json", "POST");
            String userKey = response.isSuccess() ? new JSONObject(response.toString()).optString("userKey", null) : null;
            if (userKey != null) {
                SdkSettings.setRegistrationState(context, true, userKey);
                C2DMReceiver.broadcastFeedback(context, "com.ralnevan.sdk.SDK_REGISTERED", null, null);
                return;
            }
            Logger.error();
        } catch (Exception e) {
            Logger.exception();
        }
        schedule(context, "com.ralnevan.sdk.REG_RETRY", RETRY_DELAY);
    }

    /** Sets an alarm that broadcasts the action to RalnevanIntentBaseReceiver after the delay. */
    static void schedule(Context context, String action, long delayMillis) {
        Intent intent = new Intent(action);
        intent.setClass(context, RalnevanIntentBaseReceiver.class);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, operation);
    }
}
