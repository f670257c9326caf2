/*
 * Downloads one rich notification's JSON from the url on a background thread, parses it and stores
 * it through the details activity. Then, on the UI thread, it either closes the activity when
 * nothing came back or builds and shows the notification's content and tracks an event.
 */
package com.ralnevan.sdk;

import android.os.AsyncTask;

/**
 * Fetches one rich notification, saves it and shows it.
 */
public class FetchDetailsTask extends AsyncTask<Void, Void, RichNotification> {

    private final RichNotificationDetailsActivity activity;
    private final String url;

    public FetchDetailsTask(RichNotificationDetailsActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected RichNotification doInBackground(Void... params) {
        try {
            // The body is parsed whatever the status code, since send also returns error bodies. A
            // parse that yields null skips the save and reaches onPostExecute as null.
            RichNotification richNotification = RichNotificationDetailsActivity.parseRichNotification(
                    HttpRequestSender.send(null, url, "json", "GET").toString());
            if (richNotification != null) {
                RichNotificationDetailsActivity.saveNotification(activity, richNotification);
            }
            return richNotification;
        } catch (Exception e) {
            // Any failure, network or parse, becomes a null result, so the activity closes instead
            // of crashing.
            Logger.exception();
            return null;
        }
    }

    @Override
    protected void onPostExecute(RichNotification richNotification) {
        if (richNotification == null) {
            Logger.error();
            activity.finish();
            return;
        }
        activity.setContentView(activity.buildContentView(richNotification));
        EventTracker.trackEvent(activity, "NRDI", richNotification.getMid());
    }
}
