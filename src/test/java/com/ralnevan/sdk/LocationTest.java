/*
 * Tests how RalnevanLocationManager chooses and sends locations to the push server, which keeps
 * each received fix in server.locations. Fixes are fed through Robolectric's location manager
 * shadow. The service intents that the listener starts are run by hand through LocationReceiver,
 * since the shadow only records them.
 */
package com.ralnevan.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationTest extends PushTest {
    ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));

    /**
     * Each fix is stamped with the current time so it counts as recent.
     */
    static Location fix(double latitude, float accuracy) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    String sentLatitudes() throws Exception {
        String sent = "";
        for (int i = 0; i < server.locations.size(); i++) sent += server.locations.get(i).getDouble("lat") + " ";
        return sent;
    }

    @Test
    public void sendsGivenLocationAndOnlyLogsFailure() throws Exception {
        RalnevanLocationManager manager = new RalnevanLocationManager(app);
        // Both plain values and a Location object reach the server, and the first argument becomes
        // lat.
        manager.sendLocation(1, 2, 3, 4f);
        manager.sendLocation(fix(5, 6));
        assertEquals("1.0 5.0 ", sentLatitudes());
        server.stop();
        // With the server stopped these sends must not throw; the test checks no more than that.
        manager.sendLocation(7, 2, 3, 4f);
        manager.sendLocation(fix(7, 6));
    }

    @Test
    public void sendsMostAccurateFixWithinTime() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        locations.setLastKnownLocation("gps", fix(1, 500));
        // The last known fix has accuracy 500, worse than the simulated 20, and only the better
        // fix's latitude is sent.
        new RalnevanLocationManager(app).sendLocation(500);
        locations.simulateLocation(fix(2, 20));
        idle();
        // The send happens off the test thread, so this polls for up to 5 s.
        for (int i = 0; i < 100 && server.locations.isEmpty(); i++) Thread.sleep(50);
        assertEquals("2.0 ", sentLatitudes());
    }

    void update(double latitude, float accuracy) throws Exception {
        locations.simulateLocation(fix(latitude, accuracy));
        idle();
        Intent intent = started();
        // Calling onHandleIntent directly runs the receiver's work on the test thread.
        Robolectric.buildService(LocationReceiver.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void listenerSendsByIntervalAndAccuracy() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        RalnevanLocationManager manager = new RalnevanLocationManager(app);
        manager.startLocationListener();
        update(1, 10); // first report: only stores the time
        update(2, 10); // too soon
        // Setting the last send time far in the past lets the next fix pass the interval check.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastSentTimeStamp", 1).commit();
        update(3, 5000); // too inaccurate
        update(4, 10);
        assertEquals("4.0 ", sentLatitudes());
        manager.stopLocationListener();
        locations.simulateLocation(fix(5, 10));
        idle();
        // After stopLocationListener, a new fix starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
