/*
 * Delivers C2DM messages to C2DMReceiver and checks three things: the notification posted for each
 * action type, the unregister path when notifications are disabled, and the stats events reported
 * on the STATS_UPDATE alarm. Each message also reaches the app's Rec receiver, whose log records
 * the "k" extra, so the tests can check what was passed on.
 */
package com.ralnevan.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class MessageTest extends PushTest {
    ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    Intent message(String type, String data) {
        // "k" only feeds Rec's log; the other extras carry the action type, its data, a title with
        // HTML markup, and the content.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("k", type)
                .putExtra("com.ralnevan.sdk.NOTIF_ACTION_TYPE", "com.ralnevan.sdk." + type)
                .putExtra("com.ralnevan.sdk.NOTIF_ACTION_DATA", data)
                .putExtra("com.ralnevan.sdk.NOTIFICATION_TITLE", "<b>T</b>").putExtra("com.ralnevan.sdk.NOTIFICATION_CONTENT", "C");
    }

    /** Delivers the message; the intent its notification's tap sends. */
    Intent tap(String type, String data) {
        // Cancelling first leaves the new notification as the only one, so index 0 is that
        // notification.
        app.getSystemService(NotificationManager.class).cancelAll();
        c2dm(message(type, data));
        Notification notification = notifications.getAllNotifications().get(0);
        // The icon is the one given to setNotificationIcon; the ticker drops the HTML tags while
        // the content title keeps them.
        assertEquals(android.R.drawable.star_on + "T <b>T</b> C", notification.icon + "" + notification.tickerText + " "
                + shadowOf(notification).getContentTitle() + " " + shadowOf(notification).getContentText());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messageShowsNotificationPerActionType() throws Exception {
        // The icon set here stays in effect for every later tap.
        new RalnevanNotificationManager("a", "s", app.getPackageName(), app).setNotificationIcon(android.R.drawable.star_on, app);
        Intent details = tap("RICH_NOTIF", "m1");
        // A rich message opens the details activity with its id as RN_ID.
        assertEquals(RichNotificationDetailsActivity.class.getName() + " m1", details.getComponent().getClassName() + " " + details.getStringExtra("RN_ID"));
        c2dm(message("RICH_NOTIF", "m2")); // a second notification keeps its own message
        String mids = "";
        // Concatenates the RN_ID of every notification shown.
        for (Notification n : notifications.getAllNotifications()) mids += shadowOf(n.contentIntent).getSavedIntent().getStringExtra("RN_ID");
        assertTrue(mids, mids.contains("m1"));
        assertEquals("http://x.example/", tap("OPEN_URL", "http://x.example/").getDataString());
        assertEquals("my.ACTION", tap("CUSTOM_ACTION", "my.ACTION").getAction());
        // SHOW_NOTIF routes the tap back to C2DMReceiver.
        assertEquals(C2DMReceiver.class.getName(), tap("SHOW_NOTIF", "m4").getComponent().getClassName());
        // Every delivered message reached Rec, including the untapped m2.
        assertEquals("msg:RICH_NOTIF msg:RICH_NOTIF msg:OPEN_URL msg:CUSTOM_ACTION msg:SHOW_NOTIF ", rec.log);
    }

    @Test
    public void disabledUnregistersAndShowsNothing() throws Exception {
        RalnevanNotificationManager manager = new RalnevanNotificationManager("a", "s", app.getPackageName(), app);
        // Consumes the registration service start caused by creating the manager.
        started();
        manager.disableNotification();
        // The next started service is the unregistration, and handing it to C2DMReceiver produces
        // the "unreg" callback.
        c2dm(started());
        c2dm(message("OPEN_URL", "http://x.example/"));
        // Only "unreg" is logged, because the message sent while disabled didn't reach Rec.
        assertEquals("unreg ", rec.log);
        assertTrue(notifications.getAllNotifications().isEmpty());
        manager.enableNotification();
        // Enabling again starts a service whose intent carries a registration_id.
        assertNotNull(started().getStringExtra("registration_id"));
    }

    @Test
    public void trackedEventsSentOnStatsUpdateThenCleared() throws Exception {
        c2dm(message("RICH_NOTIF", "m1"));
        alarm("com.ralnevan.sdk.STATS_UPDATE");
        JSONArray events = server.stats.get(0).getJSONArray("events");
        // Two events for m1, NSAK then NSDI.
        assertEquals("NSAK m1 NSDI m1", events.getJSONObject(0).getString("event") + " " + events.getJSONObject(0).getString("mid")
                + " " + events.getJSONObject(1).getString("event") + " " + events.getJSONObject(1).getString("mid"));
        // A second alarm posts no new stats, because the first one cleared the events.
        alarm("com.ralnevan.sdk.STATS_UPDATE");
        assertEquals(1, server.stats.size());
    }
}
