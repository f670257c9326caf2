/*
 * Checks the SDK's registration flow against a local push server. Constructing
 * RalnevanNotificationManager must send the app key, package name and device token to the server
 * and yield a user key. A send that failed while the server was down must be redone when the
 * REG_RETRY alarm fires. start() must launch no service once registration has succeeded. Bad
 * constructor arguments must throw without changing the stored settings. The notifier receiver
 * must run only the callback named by FEEDBACK_KEY.
 */
package com.ralnevan.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;

public class RegistrationTest extends PushTest {

    @Test
    public void registersInBackgroundAndRetriesFailedCall() throws Exception {
        RalnevanNotificationManager manager = new RalnevanNotificationManager("app1", "sender1", app.getPackageName(), app);
        c2dm(started());
        JSONObject sent = server.registrations.get(0);
        // Joining the three fields on both sides lets one assertion check all of them at once.
        assertEquals("app1" + app.getPackageName() + SdkSettings.getDeviceToken(app),
                sent.getString("appKey") + sent.getString("packageName") + sent.getString("registrationId"));
        assertNotNull(manager.getUserKey(app));
        assertEquals("reg ", rec.log);

        // With the server stopped, the second registration cannot reach it. After the restart, the
        // alarm must retry it: this adds a second "reg" to the log and stores "app2" as the
        // server's second registration.
        server.stop();
        new RalnevanNotificationManager("app2", "sender1", app.getPackageName(), app);
        c2dm(started());
        startServer();
        alarm("com.ralnevan.sdk.REG_RETRY");
        expect("reg reg ");
        assertEquals("app2", server.registrations.get(1).getString("appKey"));
    }

    @Test
    public void startRegistersOnlyWhenNeeded() throws Exception {
        RalnevanNotificationManager manager = new RalnevanNotificationManager("app1", "s", app.getPackageName(), app);
        c2dm(started());
        manager.start();
        // The pause gives start() time to launch a service in the background, so that the null
        // check below is meaningful.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedService());

        // A C2DM error must reach the receiver as "err:" plus its id and leave no user key. An
        // explicit register() must then succeed again.
        c2dm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("reg err:SERVICE_NOT_AVAILABLE ", rec.log);
        assertNull(manager.getUserKey(app));
        manager.register();
        c2dm(started());
        assertEquals("reg err:SERVICE_NOT_AVAILABLE reg ", rec.log);
    }

    @Test
    public void badArgumentThrowsAndKeepsSettings() {
        new RalnevanNotificationManager("k", "s", "p", app);
        // Each row empties one argument, either as null or as "". A null argument must give
        // NullPointerException and an empty one IllegalArgumentException. The final assertion
        // confirms that the first manager's settings survived every failed construction.
        String[][] bad = {{null, "s", "p"}, {"", "s", "p"}, {"k2", null, "p"}, {"k2", "", "p"}, {"k2", "s2", null}, {"k2", "s2", ""}};
        for (String[] args : bad) {
            try {
                new RalnevanNotificationManager(args[0], args[1], args[2], app);
                fail();
            } catch (RuntimeException e) {
                assertEquals(Arrays.asList(args).contains(null) ? NullPointerException.class : IllegalArgumentException.class, e.getClass());
            }
        }
        assertEquals("k s p", SdkSettings.getAppKey(app) + " " + SdkSettings.getSenderId(app) + " " + SdkSettings.getAppPackage(app));
    }

    @Test
    public void receiverGetsExactlyTheCallbackOfItsKey() {
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        // Each pass appends "|", so every log entry shows which key produced it. OTHER and the
        // missing key (null) must add nothing. "v" comes from the bundle's "k" entry and "e" from
        // the error extra.
        for (String key : new String[] {"MSG_RCVD", "SDK_REGISTERED", "SDK_UNREGISTERD", "SDK_ERROR", "OTHER", null}) {
            Intent intent = new Intent("com.ralnevan.sdk.NOTIFIER").putExtra("com.ralnevan.sdk.ERROR_ID_EXTRA", "e")
                    .putExtra("com.ralnevan.sdk.BUNDLE_EXTRAS", extras);
            rec.onReceive(app, key == null ? intent : intent.putExtra("FEEDBACK_KEY", "com.ralnevan.sdk." + key));
            rec.log += "|";
        }
        // An intent with any other action must be ignored, even when it carries a valid key.
        rec.onReceive(app, new Intent("other").putExtra("FEEDBACK_KEY", "com.ralnevan.sdk.SDK_REGISTERED"));
        assertEquals("msg:v |reg |unreg |err:e |||", rec.log);
    }
}
