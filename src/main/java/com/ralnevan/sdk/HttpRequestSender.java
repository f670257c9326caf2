/*
 * Talks to the push server over HttpURLConnection and reports the device's position to it. The
 * static send performs one request and returns its status and body. sendCoordinates wraps
 * buildLocationJson's report in a PUT to LOCATION_URL and throws on a non-2xx answer. The instance
 * methods gather positions: send(int) listens to every enabled provider for a time window and
 * sends the most accurate fix from a worker thread. startListening and stopListening register and
 * remove a broadcast PendingIntent that routes updates to LocationBaseReceiver.
 */
package com.ralnevan.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to the push server, and the device's location to it.
 */
public class HttpRequestSender {

    /** The push server's location update address. */
    static final String LOCATION_URL = "https://notify.pushservice.example/api/1.2/loc/update";
    /**
     * Applies separately to connecting and to each read, so a whole request can last longer than
     * 30 seconds.
     */
    private static final int TIMEOUT = 30 * 1000;

    private final Context context;
    private final LocationManager locationManager;

    public HttpRequestSender(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Sends the json (none when null) with the method to the url and returns the answer.
     *
     * @param type - the body's content type under application/, e.g. "json"
     */
    public static HttpResponse send(JSONObject json, String url, String type, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            // With no json, no body is written and no Content-Type is set, as for the GETs the
            // fetch tasks make.
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/" + type + "; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(json.toString().getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the answer. A status of 400 or more
            // comes with the error stream, because getInputStream would throw there, so a 404
            // still returns its body. getErrorStream can be null when there is no body, which
            // leaves the body empty.
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until read returns -1; a 10000-byte body takes reads
                // of 4096, 4096 and 1808 bytes.
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpResponse(status, body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** The location report the push server takes, for the app and user in the settings. */
    public static JSONObject buildLocationJson(double latitude, double longitude, double altitude, float accuracy,
            Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appKey", SdkSettings.getAppKey(context));
        json.put("userKey", SdkSettings.getUserKey(context));
        json.put("lat", latitude);
        json.put("lon", longitude);
        json.put("alt", altitude);
        json.put("accuracy", (double) accuracy);
        return json;
    }

    public static HttpResponse sendCoordinates(double latitude, double longitude, double altitude, float accuracy,
            Context context) throws IOException, JSONException {
        HttpResponse response = send(buildLocationJson(latitude, longitude, altitude, accuracy, context), LOCATION_URL,
                "json", "PUT");
        // Unlike send, a refused location counts as an error: any status outside 200 to 299
        // throws, with the body in the message.
        if (!response.isSuccess()) {
            throw new IOException("location not taken: " + response);
        }
        return response;
    }

    public HttpResponse send(Location location) throws IOException, JSONException {
        return sendCoordinates(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                location.getAccuracy(), context);
    }

    /**
     * A smaller accuracy value is a tighter fix, and a tie keeps the earlier one. For example,
     * best 20 and new 15 gives the new fix, while best 10 and new 10 keeps best. A null best
     * always yields the new location.
     */
    private static Location moreAccurate(Location best, Location location) {
        return (best != null && best.getAccuracy() <= location.getAccuracy()) ? best : location;
    }

    /**
     * Collects location fixes for the given time, then sends the most accurate one in the background.
     */
    public void send(final int milliseconds) {
        // A one-element array lets the anonymous listener and the worker thread share and replace
        // the best fix; it is also their lock.
        final Location[] best = new Location[1];
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                synchronized (best) {
                    best[0] = moreAccurate(best[0], location);
                }
            }
        };
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null) {
                    // Last known fixes seed the best one, so there is a result even if no provider
                    // reports during the wait.
                    listener.onLocationChanged(lastKnown);
                }
                // Zero time and zero distance ask for every update. Callbacks come on the main
                // looper, so the calling thread needs no looper.
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Logger.exception();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The worker waits out the whole window before unregistering; fixes arriving
                    // on the main thread until then keep competing in best.
                    Thread.sleep(milliseconds);
                    locationManager.removeUpdates(listener);
                    Location location;
                    synchronized (best) {
                        location = best[0];
                    }
                    if (location != null) {
                        // The network request runs on this worker thread, off the main thread;
                        // failures, including a refused location, are only logged.
                        send(location);
                    } else {
                        Logger.error();
                    }
                } catch (Exception e) {
                    Logger.exception();
                }
            }
        }).start();
    }

    private PendingIntent updateIntent() {
        Intent intent = new Intent("com.ralnevan.sdk.LOCATION_UPDATE");
        intent.setClass(context, LocationBaseReceiver.class);
        // Request code 0 and FLAG_UPDATE_CURRENT make every call produce a matching PendingIntent,
        // which lets stopListening remove the updates that startListening registered.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Has the updates of the best enabled provider broadcast as LOCATION_UPDATE to LocationBaseReceiver
     * (a PendingIntent takes the updates of one provider).
     */
    public void startListening() {
        // An empty Criteria with enabledOnly true lets the system pick any enabled provider. It
        // returns null when none is enabled, and then nothing is registered.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            Logger.error();
            return;
        }
        locationManager.requestLocationUpdates(provider, 0, 0, updateIntent());
    }

    public void stopListening() {
        locationManager.removeUpdates(updateIntent());
    }
}
