/*
 * Base for the push SDK tests; each test gets a running PushServer, reached through the JVM's
 * HTTPS proxy properties, and a Rec receiver registered for the SDK's NOTIFIER broadcasts. The
 * helpers do by hand what Android would do: c2dm and alarm build the target IntentService and call
 * onHandleIntent directly, and started pulls the next service intent that the app started. idle
 * and expect run the main looper so that queued work and broadcasts land.
 */
package com.ralnevan.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import standin.PushServer;

/** The push server stand-in, an app receiver, and Android's part: started services, alarms. */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTest {
    Application app = RuntimeEnvironment.getApplication();
    PushServer server = new PushServer();
    /**
     * The log is a per-test string, since each test has its own Rec instance.
     */
    Rec rec = new Rec();

    @Before
    public void up() throws Exception {
        startServer();
        // Only broadcasts with the NOTIFIER action reach Rec.
        app.registerReceiver(rec, new IntentFilter("com.ralnevan.sdk.NOTIFIER"));
    }

    @After
    public void down() {
        server.stop();
        // The property is JVM-wide, so it is cleared to keep later code from routing through a
        // stopped server.
        System.clearProperty("https.proxyHost");
    }

    void startServer() throws Exception {
        server.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.port());
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    Intent started() throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 s), and each intent returned is removed from
        // the shadow's queue.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        throw new AssertionError("no service started");
    }

    void c2dm(Intent intent) {
        // The service is built and its work run on the test thread, then the looper is idled so
        // that posted notifications and broadcasts appear.
        Robolectric.buildService(C2DMReceiver.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    void alarm(String action) throws Exception {
        // Fires every scheduled alarm whose pending intent carries the action.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) a.operation.send();
        }
        idle();
        // The alarm is expected to start a service, whose intent runs through
        // RalnevanIntentReceiver; started fails after 5 s if none was started.
        Intent intent = started();
        Robolectric.buildService(RalnevanIntentReceiver.class, intent).create().get().onHandleIntent(intent);
    }

    /** Idles the main looper until the receiver's log is the given one (background threads). */
    void expect(String log) throws Exception {
        // Up to 100 rounds of 50 ms each, idling after every sleep.
        for (int i = 0; i < 100 && !log.equals(rec.log); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(log, rec.log);
    }

    static class Rec extends RalnevanReceiver {
        /**
         * Each callback appends a token plus a space, e.g. "msg:OPEN_URL ", so the log keeps the
         * order of calls.
         */
        String log = "";

        public void onMessage(Bundle extras) {
            log += "msg:" + extras.getString("k") + " ";
        }

        public void onRegistered() {
            log += "reg ";
        }

        public void onUnregistered() {
            log += "unreg ";
        }

        public void onC2dmError(String errorId) {
            log += "err:" + errorId + " ";
        }
    }
}
