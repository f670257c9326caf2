/*
 * Robolectric base for the social SDK tests; it serves as the PPYSocial.Config, so the SDK reads
 * its keys, region and server URL from here. Before each test SessionState is cleared and a new
 * GameServer is made; after each test the server is stopped and the page and database singletons
 * are cleared, so no state crosses from one test to the next. start, login, sent and waitFor are
 * the steps the subclasses build on.
 */
package com.jalvedex.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalvedex.social.PPYSocial;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Starts the game-server stand-in and the social SDK as a game does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SocialTestBase implements PPYSocial.Config
{
    protected GameServer server;
    protected Application app = RuntimeEnvironment.getApplication();
    /**
     * Mutable so that a test can make login fail with another key and then restore it.
     */
    protected String apiKey = "key";

    public String getApiKey() { return apiKey; }
    public String getAndroidMapsAPIKey() { return "maps"; }
    public String getSNSRegion() { return "eu"; }
    /**
     * server is assigned in startServer, before any test calls start, so the URL is available when
     * the SDK asks for it.
     */
    public String getServerURL() { return server.url(); }

    @Before
    public void startServer() throws Exception
    {
        // Cleared before each test so that an earlier login does not carry over.
        SessionState.getInstance().clear();
        server = new GameServer("key");
    }

    @After
    public void stopServer()
    {
        server.stop();
        PageManager.getInstance().clear();
        WebDatabaseManager.getInstance().clear();
    }

    protected void start()
    {
        PPYSocial.initialize(app, this);
    }

    protected void login()
    {
        start();
        // Waits for both a connected session and a finished page update (status 2).
        waitFor(() -> SessionState.getInstance().isConnected() && PageManager.getInstance().getUpdateStatus() == 2);
    }

    protected int sent(String prefix)
    {
        // The server object's monitor is held while its request list is streamed.
        synchronized (server)
        {
            // Counts requests by prefix, e.g. "json_login?" matches only login URLs with a query.
            return (int) server.requests.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }

    protected static void waitFor(BooleanSupplier condition)
    {
        // The condition is checked first, so a condition that is already true returns without
        // idling; otherwise each round idles the main looper and sleeps 5 ms, failing after 10 s.
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); )
        {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
