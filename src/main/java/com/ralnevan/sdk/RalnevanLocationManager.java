/*
 * Forwards location requests to a single HttpRequestSender that is built from the context in the
 * constructor and shared by every method. The explicit-coordinates overload uses a static sender
 * method with the stored context instead. Only the coordinates and Location overloads catch
 * exceptions, and they log them.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.location.Location;

/**
 * Sends the user location to the SDK.
 */
public class RalnevanLocationManager {
    private Context context;
    private HttpRequestSender locator;

    public RalnevanLocationManager(Context context) {
        this.context = context;
        locator = new HttpRequestSender(context);
    }

    public void sendLocation() {
        // Passes 3000, so calling this matches sendLocation(3000).
        locator.send(3000);
    }

    public void sendLocation(double latitude, double longitude, double altitude, float accuracy) {
        try {
            // Any exception is logged without detail and not rethrown, so callers never see the
            // failure.
            HttpRequestSender.sendCoordinates(latitude, longitude, altitude, accuracy, context);
        } catch (Exception e) {
            Logger.logError();
        }
    }

    /**
     * Sends the user location using the given value in milliseconds
     *
     * @param milliseconds
     */
    public void sendLocation(int milliseconds) {
        locator.send(milliseconds);
    }

    public void sendLocation(Location location) {
        try {
            locator.send(location);
        } catch (Exception e) {
            Logger.logError();
        }
    }

    /**
     * Start location listener
     */
    public void startLocationListener() {
        locator.startListening();
    }

    /**
     * Stop location listener
     */
    public void stopLocationListener() {
        locator.stopListening();
    }
}
