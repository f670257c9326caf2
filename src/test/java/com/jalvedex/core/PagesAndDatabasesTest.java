/*
 * Covers the pages kept by PageManager and the scoped SQLite files of WebDatabaseManager, both
 * filled either at start or by messages that the game server pushes. connect starts the SDK with
 * this test registered as a ConnectionDelegate and waits until the connection is up and the page
 * update has reached status 2. nextPoll then advances the main looper by one poll interval, so
 * that pushed messages queued on the server are fetched. The base class clears both managers after
 * each test.
 */
package com.jalvedex.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class PagesAndDatabasesTest extends SocialTestBase implements ConnectionDelegate
{
    /**
     * Null until the first callback, so waits compare it with Boolean.TRUE instead of unboxing it.
     */
    private Boolean established;

    public void onConnectionEstablished() { established = true; }
    public void onConnectionLost() { established = false; }

    private void connect()
    {
        start();
        Core.connection.addConnectionDelegate(this);
        // Status 2 is the same finished-update value that login waits for.
        waitFor(() -> Boolean.TRUE.equals(established) && PageManager.getInstance().getUpdateStatus() == 2);
    }

    private void nextPoll()
    {
        // Moves Robolectric's clock by exactly POLL_INTERVAL so the scheduled poll runs without
        // real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ConnectionManager.POLL_INTERVAL));
    }

    @Test
    public void firstStartUnpacksThePagesAndMarksTheServersChangesOutdated()
    {
        server.pageVersion = 2;
        server.changedPages.put("static_welcome").put(0);
        boolean[] started = new boolean[1];
        ControllerManager.getInstance().addController(() -> started[0] = true);
        login();
        PageManager pages = PageManager.getInstance();
        // A page the server listed as changed is withheld when the second argument is true but
        // returned when it is false, while an unlisted page such as static_getpapayas comes back
        // with true.
        assertNull(pages.newPageContent("static_welcome", true));
        assertNotNull(pages.newPageContent("static_welcome", false));
        assertNotNull(pages.newPageContent("static_getpapayas", true));
        // The stored version follows the server's pageVersion.
        assertEquals(2, pages.getVersion());
        waitFor(() -> started[0]);
    }

    @Test
    public void laterStartsAskForUpdatesAndStartTheControllers()
    {
        login();
        PageManager.getInstance().clear();
        boolean[] started = new boolean[1];
        ControllerManager.getInstance().addController(() -> started[0] = true);
        start();
        waitFor(() -> started[0]);
        // The start inside login and the second start each send one update request.
        assertEquals(2, sent("misc/json_update"));
    }

    @Test
    public void pushedPagesAreStoredAndAVersionCheckAsksForUpdates() throws Exception
    {
        connect();
        server.pageVersion = 4;
        // The first array carries a page named static_news with its content and a cached file, and
        // the second carries version 4; both wait on the server until the next poll.
        server.push(1001, new JSONArray("[112, 3, ['static_news', 0, 0, '<p>news</p>', 'logo.png', 1, 0, 'PNG']]"));
        server.push(1001, new JSONArray("[111, 4]"));
        nextPoll();
        waitFor(() -> PageManager.getInstance().getVersion() == 4);
        // The version change adds one update request to the one sent during connect.
        assertEquals(2, sent("misc/json_update"));
        assertEquals("<p>news</p>", PageManager.getInstance().newPageContent("static_news", true));
        // The file named in the pushed page lands in the web cache with the pushed bytes.
        assertEquals("PNG", new String(AppCache.getWebCache().getCacheWebFile("logo.png")));
    }

    @Test
    public void sessionPagesStayInMemoryUntilClear()
    {
        login();
        PageManager pages = PageManager.getInstance();
        // __today is readable through the manager but absent from the page database, and clear
        // drops it.
        pages.savePage("__today", "<p>today</p>");
        assertEquals("<p>today</p>", pages.newPageContent("__today", true));
        assertNull(pages.getPageDB().newPageContent("__today", false));
        pages.clear();
        assertNull(pages.newPageContent("__today", false));
    }

    @Test
    public void databasesOpenByScope()
    {
        login();
        WebDatabaseManager databases = WebDatabaseManager.getInstance();
        // Only b at scope 4 and c at scope 6 leave files; a at scope 3 creates none.
        databases.openDatabase("a", 3);
        SqlDatabase user = databases.openDatabase("b", 4);
        databases.openDatabase("c", 6);
        List<String> files = Arrays.asList(app.databaseList());
        // Scope-4 file names carry the user id, here 1001, and scope-6 names don't; both hash the
        // region and the name, e.g. md5("eu.b").
        assertTrue(files.contains("4.1001." + CodecUtils.md5("eu.b") + ".db"));
        assertTrue(files.contains("6." + CodecUtils.md5("eu.c") + ".db"));
        assertFalse(String.join(",", files).contains(CodecUtils.md5("eu.a")));
        // Reopening the same name and scope returns the same instance.
        assertSame(user, databases.openDatabase("b", 4));
    }

    @Test
    public void pushedSqlLandsInItsDatabaseAndFeatureVisibilityIsAsked() throws Exception
    {
        server.setFeature("chat", 1);
        connect();
        WebDatabaseManager databases = WebDatabaseManager.getInstance();
        server.push(1001, new JSONArray("[110, 'scores', 6, 'create table s (v INTEGER)', []]"));
        server.push(1001, new JSONArray("[110, 'scores', 6, 'insert into s values (?)', [42]]"));
        // Before the server's answer is stored, featureVisible reports 0.
        assertEquals(0, databases.featureVisible("chat"));
        nextPoll();
        // Waits until the session database holds the answer under k_visible_chat.
        waitFor(() -> databases.sessionDB().kvInt("k_visible_chat", -1) == 1);
        assertEquals(1, databases.featureVisible("chat"));
        // Both pushed statements ran in order: the table was created, then one row was inserted
        // with the bound value 42.
        assertEquals(1, databases.openDatabase("scores", 6).countForTable("s"));
    }

    @Test
    public void lostConnectionClosesTheConnectionDatabases()
    {
        connect();
        SqlDatabase connection = WebDatabaseManager.getInstance().connectionDB();
        server.stop();
        // With the server stopped, the poll fails and onConnectionLost runs.
        nextPoll();
        waitFor(() -> !established);
        // The __connection__ database at scope 3 is dropped from the manager, and its handle is
        // nulled.
        assertNull(WebDatabaseManager.getInstance().findDatabase("__connection__", 3));
        assertNull(connection.db);
    }
}
