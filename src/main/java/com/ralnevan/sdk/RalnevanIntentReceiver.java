package com.ralnevan.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Handles stats update and registration retry intents in the background.
 *
 */
public class RalnevanIntentReceiver extends IntentService {

    public RalnevanIntentReceiver() {
        super("RalnevanIntentReceiver");
    }
    
    /** Calls IntentService implementation to run intent in service */
    public static void runIntentInService(Context context, Intent intent) {

        // Sends the Intent to the service.
        intent.setClassName(context, "com.ralnevan.sdk.RalnevanIntentReceiver");
        context.startService(intent);
    }

    public static Context context;

    @Override
    public final void onHandleIntent(Intent inputIntent) {

        context = getApplicationContext(); // global context
        String action = inputIntent.getAction();
        if (action.equals("com.ralnevan.sdk.STATS_UPDATE")) {
            // Send the stats
            EventTracker.sendStats(context);
        }
        if (action.equals("com.ralnevan.sdk.REG_RETRY")) {
        	new Thread(new RegistrationRetryRunnable(this)).start();
        }
    }
}
