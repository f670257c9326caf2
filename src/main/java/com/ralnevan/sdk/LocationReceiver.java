/*
 * Runs location updates in a background IntentService and uploads a fix to the server at most once
 * per time interval, and only when the fix is accurate enough. A broadcast receiver hands each
 * update to runIntentInService, which takes a shared partial wake lock and starts this service.
 * onHandleIntent releases that lock in its finally block. The last upload time is kept in the
 * default shared preferences under lastSentTimeStamp, through static preferences and editor fields
 * that onHandleIntent sets before saveLastSentTime uses them.
 */
package com.ralnevan.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.util.Date;

/**
 * Handles location update intents and sends the location to the server
 * when the time interval has elapsed and the location is accurate enough.
 *
 */
public class LocationReceiver extends IntentService {

    private static String logTag = "LocationReceiver";

    /**
     * One wake lock is created lazily and shared by every call; each acquire in runIntentInService
     * is paired with the release at the end of onHandleIntent, so the device stays awake from the
     * broadcast until the update is handled.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Stamps the current wall-clock time as the last upload time; it relies on editor having been
     * set by onHandleIntent for the current update.
     */
    private static void saveLastSentTime() {
        editor.putLong("lastSentTimeStamp", new Date().getTime());
        editor.commit();
    }

    public LocationReceiver() {
        super("LocationReceiver");
    }
    
    /** Calls IntentService implementation to run intent in service */
    public static void runIntentInService(Context context, Intent intent) {
        /*
         * Creates a lock to prevent the device from going to sleep
         */
    	
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Creates the wake lock
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LOC_UPDATE_WAKELOCK");
        }
        // Acquires the lock
        wakeLock.acquire();
        // Sends the Intent to the service.
        intent.setClassName(context, "com.ralnevan.sdk.LocationReceiver");
        context.startService(intent);
    }

    public Long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(Long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getMinimumAccuracy() {
        return minimumAccuracy;
    }

    public void setMinimumAccuracy(int minimumAccuracy) {
        this.minimumAccuracy = minimumAccuracy;
    }

    /**
     * Defaults: 15 * 60 * 1000 = 900,000 ms between uploads, and a fix must report an accuracy of
     * 3000 or less to be sent.
     */
    private long timeInterval = 15 * 60 * 1000; //15min
    private int minimumAccuracy = 3000;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static Context context;

    @Override
    public final void onHandleIntent(Intent inputIntent) {
        try {
            context = getApplicationContext(); // global context
            String action = inputIntent.getAction();
            
            if (action.equals("com.ralnevan.sdk.LOCATION_UPDATE")) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
                editor = preferences.edit();
                Location location = inputIntent.getParcelableExtra("location");
                Long currentTime = new Date().getTime();

                Logger.debug();
                // With no stored stamp, the first update only starts the clock and is not sent.
                if (preferences.contains("lastSentTimeStamp")) {
                    Logger.debug();
                    boolean periodElapsed = false;
                    Long lastSentTimeStamp = preferences.getLong("lastSentTimeStamp", 0);
                    long timeElapsed = currentTime - lastSentTimeStamp;
                    // A zero or negative difference, such as after the clock was set back, resets
                    // the stamp to now instead of sending. Example: a stamp of 1,000,000 and a
                    // current time of 1,950,000 give 950,000 ms, which exceeds 900,000, so the fix
                    // is considered.
                    if (timeElapsed > 0) {
                        periodElapsed = timeElapsed > getTimeInterval();
                    } else {
                        saveLastSentTime();
                    }
                    if (periodElapsed) {
                        Logger.debug();

                        if (location.getAccuracy() <= getMinimumAccuracy()) {
                            try {
                                Logger.debug();
                                JSONObject json = HttpRequestSender.buildLocationJson(location.getLatitude(), location.getLongitude(), 
                                		location.getAltitude(), location.getAccuracy(), context);
                                HttpRequestSender.send(json, HttpRequestSender.LOCATION_URL,
										"json", "PUT");
                                Logger.debug();
                                // The stamp moves only after the request returns without throwing,
                                // so a failed upload keeps the old stamp and the next accurate
                                // update tries again.
                                saveLastSentTime();
                            } catch (Exception e) {
                                Logger.exception();
                            }
                        }
                    }
                } else {
                    saveLastSentTime();
                }
            }
        } catch (Exception e){
            Logger.exception();
        } finally {
            if(wakeLock != null) {
                wakeLock.release();
            }
        }
    }
}
