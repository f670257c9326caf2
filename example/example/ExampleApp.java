/*
 * Runs as a Robolectric test that plays a host game. It starts a local PushServer and a GameServer
 * and queues two inbox messages on the push server. It then starts the push SDK and the social SDK
 * in the order a game would. Each step that finishes in the background is awaited with waitFor,
 * which also drains the main looper so posted callbacks run. Finally it opens the
 * rich-notification inbox activity, prints each entry of its list adapter and stops both servers.
 */
package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.jalvedex.core.SessionState;
import com.jalvedex.social.PPYSocial;
import com.ralnevan.sdk.C2DMReceiver;
import com.ralnevan.sdk.NotificationListAdapter;
import com.ralnevan.sdk.RalnevanNotificationManager;
import com.ralnevan.sdk.RalnevanReceiver;
import com.ralnevan.sdk.RichNotification;
import com.ralnevan.sdk.RichNotificationInboxActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;
import standin.PushServer;

/**
 * The example host app, run under Robolectric: mvn -q test -Dtest=ExampleApp
 * It starts the stand-ins on 127.0.0.1, starts both SDKs as a game does, opens the rich-notification
 * inbox on two messages it put on the push stand-in, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp implements PPYSocial.Config
{
    /**
     * Set in run before PPYSocial.initialize, because getServerURL reads it; calling getServerURL
     * any earlier would throw NullPointerException.
     */
    private GameServer game;

    public String getApiKey() { return "example-api-key"; }
    public String getAndroidMapsAPIKey() { return "example-maps-key"; }
    public String getSNSRegion() { return "example"; }
    public String getServerURL() { return game.url(); }

    @Test
    public void run() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        PushServer push = new PushServer();
        push.start();
        // The push SDK's fixed https:// URLs reach the push stand-in through the JVM's proxy settings
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Both properties are set before the push SDK is created below, so its first connection
        // already goes to the local push server.
        System.setProperty("https.proxyPort", String.valueOf(push.port()));
        game = new GameServer(getApiKey());
        // The messages are queued under example-app, the same app name the notification manager is
        // created with below.
        push.addMessage("example-app", new JSONObject().put("subject", "Welcome").put("content", "<b>Thanks</b> for playing")
                .put("date", "2026-12-01T10:00:00.0Z"));
        push.addMessage("example-app", new JSONObject().put("subject", "Double points").put("content", "This weekend only")
                .put("date", "2026-12-15T18:30:00.0Z"));

        // The receiver only prints what arrives on the NOTIFIER action; it is registered before
        // the manager is built so that no broadcast from registration is missed.
        app.registerReceiver(new RalnevanReceiver()
        {
            public void onMessage(Bundle extras) { System.out.println("push: message " + extras); }
            public void onRegistered() { System.out.println("push: the SDK tells the app it is registered"); }
            public void onUnregistered() { System.out.println("push: unregistered"); }
            public void onC2dmError(String errorId) { System.out.println("push: C2DM error " + errorId); }
        }, new IntentFilter("com.ralnevan.sdk.NOTIFIER"));
        // The push SDK registers in the background; Android's part is to run the C2DM service it starts
        RalnevanNotificationManager notifications = new RalnevanNotificationManager("example-app", "example-sender", app.getPackageName(), app);
        // Creating the manager starts a service through the context, but Robolectric only records
        // that start. So the test waits for it, takes the recorded intent and runs the
        // C2DMReceiver service on it by hand.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildService(C2DMReceiver.class, registration).create().get().onHandleIntent(registration);
        // Idling the main looper delivers what the service posted before the user key is read.
        shadowOf(getMainLooper()).idle();
        System.out.println("push: user key " + notifications.getUserKey(app));

        PPYSocial.initialize(app, this);
        // The nickname and uid are read only after the session reports that it is connected.
        waitFor(() -> SessionState.getInstance().isConnected());
        System.out.println("social: logged in as " + SessionState.getInstance().getNickname() + ", uid " + SessionState.getInstance().getUID());

        RichNotificationInboxActivity inbox = Robolectric.buildActivity(RichNotificationInboxActivity.class).setup().get();
        waitFor(() -> inbox.getListAdapter() != null);
        NotificationListAdapter entries = (NotificationListAdapter) inbox.getListAdapter();
        System.out.println("inbox: " + entries.getCount() + " entries");
        for (int i = 0; i < entries.getCount(); i++)
        {
            RichNotification entry = entries.getItem(i);
            System.out.println("  " + entry.getDate() + "  " + entry.getSubject() + ": " + entry.getContent());
        }
        push.stop();
        game.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Checks up to 400 times, 25 ms apart, which is about 10 seconds, idling the main looper
        // on each pass; a final check throws if the condition still fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        if (!condition.getAsBoolean())
            throw new IllegalStateException("no answer from the stand-ins");
    }
}
