/*
 * Click handler that shares a notification by starting an ACTION_SEND intent from the details
 * activity. The notification's subject goes in as the subject and its content, stripped of HTML,
 * as plain text.
 */
package com.ralnevan.sdk;

import android.content.Intent;
import android.view.View;

/**
 * Shares a notification's subject and text through a send intent.
 */
public class ShareClickListener implements View.OnClickListener {

    private final RichNotificationDetailsActivity activity;
    private final RichNotification richNotification;

    public ShareClickListener(RichNotificationDetailsActivity activity, RichNotification richNotification) {
        this.activity = activity;
        this.richNotification = richNotification;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The text/plain type lets any app that accepts shared text answer the intent.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, richNotification.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, RichNotificationDetailsActivity.stripHtml(richNotification.getContent()));
        // Started directly, with no chooser; if no installed app handles the send, startActivity
        // throws ActivityNotFoundException.
        activity.startActivity(intent);
    }
}
