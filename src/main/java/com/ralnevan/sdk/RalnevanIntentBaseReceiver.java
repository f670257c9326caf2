/*
 * Forwards each received broadcast unchanged to RalnevanIntentReceiver's background service and
 * reports RESULT_OK as the broadcast result, leaving all action handling to that service.
 */
package com.ralnevan.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A base receiver that passes intents on to RalnevanIntentReceiver.
 *
*/

public class RalnevanIntentBaseReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
    	RalnevanIntentReceiver.runIntentInService(context, intent);
        setResult(Activity.RESULT_OK, null, null);

	}
}
