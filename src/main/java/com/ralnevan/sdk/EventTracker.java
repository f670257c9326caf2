/*
 * Keeps tracked events as one JSON array string in private preferences, under the key events, and
 * posts them in bulk. trackEvent appends an object with the event, mid and current time, then asks
 * Registrar for a STATS_UPDATE after STATS_DELAY. sendStats posts the array together with the app
 * and user keys. Both methods lock the class, so no event can be added between a send and the
 * removal after it.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the events the SDK tracks and sends them to the push server on STATS_UPDATE.
 */
public class EventTracker {

    static final String STATS_URL = "https://notify.pushservice.example/api/1.2/stats/update";
    static final long STATS_DELAY = 60 * 1000;

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.ralnevan.sdk.events", Context.MODE_PRIVATE);
    }

    private static JSONArray events(Context context) throws JSONException {
        return new JSONArray(store(context).getString("events", "[]"));
    }

    /** Keeps the event and schedules a STATS_UPDATE. */
    public static synchronized void trackEvent(Context context, String event, String mid) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("mid", mid);
            json.put("time", System.currentTimeMillis());
            // Reads, appends and writes back in one step, and commit writes before returning. If
            // the stored text isn't valid JSON, the exception drops the new event as well.
            store(context).edit().putString("events", events(context).put(json).toString()).commit();
            Registrar.schedule(context, "com.ralnevan.sdk.STATS_UPDATE", STATS_DELAY);
        } catch (Exception e) {
            Logger.exception();
        }
    }

    /** Sends the kept events to the push server and clears them when it took them. */
    public static synchronized void sendStats(Context context) {
        try {
            JSONArray events = events(context);
            if (events.length() == 0) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put("appKey", SdkSettings.getAppKey(context));
            json.put("userKey", SdkSettings.getUserKey(context));
            json.put("events", events);
            if (HttpRequestSender.send(json, STATS_URL, "json", "POST").isSuccess()) {
                // Removing the key makes the next read start again from an empty array.
                store(context).edit().remove("events").commit();
            } else {
                Logger.error();
            }
        } catch (Exception e) {
            Logger.exception();
        }
    }
}
