package com.ralnevan.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A base receiver for location update intents.
 *
 */
public class LocationBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
            // Passes off the work of processing the broadcast to an IntentService.
            LocationReceiver.runIntentInService(context, intent);
            setResult(Activity.RESULT_OK, null, null);                
        }    
}
