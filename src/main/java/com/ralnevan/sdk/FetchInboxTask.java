/*
 * Pulls the rich-notification list from the url in the background and stores the messages through
 * the inbox activity. Then, on the UI thread, it reloads from the database and wires up the list
 * with a header, an adapter and a context menu. The list is built even when the fetch failed, so
 * notifications already stored still show.
 */
package com.ralnevan.sdk;

import android.os.AsyncTask;

import org.json.JSONArray;

/**
 * Fetches the app's rich notifications into the database, then lists what the database holds.
 */
public class FetchInboxTask extends AsyncTask<Void, Void, Void> {

    private final RichNotificationInboxActivity activity;
    private final String url;

    public FetchInboxTask(RichNotificationInboxActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONArray messages = RichNotificationInboxActivity.getRNMsgFromJson(
                    HttpRequestSender.send(null, url, "json", "GET").toString());
            if (messages != null) {
                RichNotificationInboxActivity.saveNotifications(activity, messages);
            }
        } catch (Exception e) {
            // A failure is only logged; onPostExecute still runs with whatever the database
            // already holds.
            Logger.exception();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs before the adapter is built, since the adapter takes the activity's static
        // notifications list as the list to show.
        activity.loadNotifications();
        // The header is added before setListAdapter; on older Android versions, adding a header
        // after the adapter is set throws.
        activity.headerView = activity.buildHeaderView(activity);
        activity.getListView().addHeaderView(activity.headerView);
        activity.tableAdapter = new NotificationListAdapter(activity, RichNotificationInboxActivity.notifications);
        activity.setListAdapter(activity.tableAdapter);
        activity.registerForContextMenu(activity.getListView());
    }
}
