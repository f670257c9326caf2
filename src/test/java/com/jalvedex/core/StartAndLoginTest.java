/*
 * Checks startup, login retries and the request queue of the connection. Timing is controlled by
 * advancing Robolectric's main looper, so retry delays are checked exactly rather than by real
 * waiting. Setting apiKey to "wrong" makes the server refuse login, which holds the queued
 * requests until the key is restored and a retry succeeds.
 */
package com.jalvedex.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class StartAndLoginTest extends SocialTestBase
{
    @Test
    public void startLogsInAndFillsTheSession() throws Exception
    {
        // A scope-4 file of another user, here user 1, is removed when user 1001 logs in, while
        // the scope-6 file is kept.
        app.openOrCreateDatabase("4.1.old.db", 0, null).close();
        app.openOrCreateDatabase("6.shared.db", 0, null).close();
        server.befriend(1001, 7, "ann", true);
        login();
        assertSame(app, Core.getApplicationContext());
        assertEquals("maps", MapsConfig.getInstance().mapsApiKey);
        assertEquals("player1001", SessionState.getInstance().getNickname());
        assertEquals(1001, Core.getSession().getUserID());
        assertTrue(SessionState.getInstance().isAppFriend(7));
        assertFalse(Arrays.asList(app.databaseList()).contains("4.1.old.db"));
        assertTrue(Arrays.asList(app.databaseList()).contains("6.shared.db"));
        assertNotNull(PageManager.getInstance().newPageContent("static_welcome", true));
    }

    @Test
    public void refusedLoginRetriesAfterADoubledInterval()
    {
        apiKey = "wrong";
        start();
        // Waits until the refused attempt has finished, so the retry delay counts from here.
        waitFor(() -> sent("json_login?") == 1 && !((LoginRequestQueue) Core.connection).isLoggingin());
        apiKey = "key";
        // 3 s, not 1.5 s (the clock may move a little while the test waits)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        // At 2.5 s no retry has happened yet.
        assertEquals(1, sent("json_login?"));
        // 3 s in total reaches the retry, which now uses the right key.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> SessionState.getInstance().isConnected());
    }

    @Test
    public void withoutNetworkTheRetryIntervalStopsGrowing()
    {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, no login request goes out.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        // retries at 1.5, 4.5, 10.5, 22.5 and 46.5 s; the next one 24 s later, not 48
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(46500));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // At 66.5 s the retry due at 70.5 s hasn't run, so nothing has been sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(0, sent("json_login?"));
        // At 70.5 s the first attempt with the network back connects.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        waitFor(() -> SessionState.getInstance().isConnected());
    }

    @Test
    public void queueSendsInOrderAfterLoginAndDropsExpiredRequests()
    {
        apiKey = "wrong";
        start();
        waitFor(() -> !((LoginRequestQueue) Core.connection).isLoggingin());
        ArrayList<String> failed = new ArrayList<>();
        // Each request needs a session id, so all of them wait while login keeps failing.
        HttpRequest a = request("a", failed), b = request("b", failed), c = request("c", failed), d = request("d", failed);
        // isExpired always returns true, so the queue fails this request instead of sending it; it
        // reports through a's delegate into failed.
        HttpRequest expired = new HttpRequest(NetUtils.createURL("papayas?n=x"), false)
        {
            @Override
            public boolean isExpired() { return true; }
        };
        expired.setDelegate(a.getDelegate());
        // The resulting order c, a, d shows that c.start(false) put c ahead of a, and that b was
        // removed before anything was sent.
        a.start(true);
        Core.connection.appendRequests(Arrays.asList(b, expired, d));
        c.start(false);
        // removeRequest reports true for a request that was queued.
        assertTrue(Core.connection.removeRequest(b));
        apiKey = "key";
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor(() -> sent("papayas") == 3);
        // The last three requests the server saw are c, a and d, in that order.
        assertEquals(Arrays.asList("papayas?n=c", "papayas?n=a", "papayas?n=d"), server.requests.subList(server.requests.size() - 3, server.requests.size()));
        assertEquals(Arrays.asList("papayas?n=x"), failed);
    }

    private HttpRequest request(String name, final ArrayList<String> failed)
    {
        HttpRequest request = new HttpRequest(NetUtils.createURL("papayas?n=" + name), false);
        request.setRequireSid(true);
        request.setDelegate(new HttpResponse.Delegate()
        {
            public void connectionFinished(HttpResponse response) {}
            // getFile keeps the query, so cutting the leading slash records e.g. "papayas?n=x".
            public void connectionFailed(HttpResponse response, int code) { failed.add(response.getRequest().getUrl().getFile().substring(1)); }
        });
        return request;
    }
}
