/*
 * Binds one notification to a click: the action type, read when the click happens, selects one of
 * three static helpers on the details activity. That helper receives the action data as the url,
 * the number, or the action to broadcast. Types are matched exactly; anything else goes to
 * Logger.error.
 */
package com.ralnevan.sdk;

import android.view.View;

/**
 * Carries out a notification's action by its type: open a url, call a number or broadcast an action.
 */
public class ActionClickListener implements View.OnClickListener {

    private final RichNotificationDetailsActivity activity;
    private final RichNotification richNotification;

    public ActionClickListener(RichNotificationDetailsActivity activity, RichNotification richNotification) {
        this.activity = activity;
        this.richNotification = richNotification;
    }

    @Override
    public void onClick(View view) {
        String actionType = richNotification.getActionType();
        String actionData = richNotification.getActionData();
        // With the literal first, a null type gives false instead of throwing.
        if ("com.ralnevan.sdk.OPEN_URL".equals(actionType)) {
            RichNotificationDetailsActivity.openUrl(activity, actionData);
        } else if ("com.ralnevan.sdk.CALL_NUMBER".equals(actionType)) {
            RichNotificationDetailsActivity.callNumber(activity, actionData);
        } else if ("com.ralnevan.sdk.CUSTOM_ACTION".equals(actionType)) {
            RichNotificationDetailsActivity.sendActionBroadcast(activity, actionData, activity);
        } else {
            Logger.error();
        }
    }
}
