/*
 * Robolectric tests of achievements and challenges against the test server that SocialTestBase
 * provides. The test class is itself the achievement delegate: each callback appends its argument
 * to got, and next() waits for and takes the oldest entry, so results are checked in arrival
 * order. Pending unlocks live in the app's achievement database; the tests clear it after login,
 * then check its string list to see which unlocks stay queued. The challenge tests collect
 * accepted records through a ChallengeNotifier listener.
 */
package com.jalvedex.core;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;

import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.social.PPYSocialChallengeRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AchievementAndChallengeTest extends SocialTestBase implements PPYAchievementDelegate
{
    /**
     * Holds the results in arrival order. Failures are stored as the string "failed", and lists,
     * achievements, icons and booleans as themselves, so each test casts to what it expects.
     */
    private final List<Object> got = new ArrayList<>();

    public void onListSuccess(List<PPYAchievement> list) { got.add(list); }
    public void onListFailed() { got.add("failed"); }
    public void onLoadSuccess(PPYAchievement achievement) { got.add(achievement); }
    public void onDownloadIconSuccess(Bitmap icon) { got.add(icon); }
    public void onUnlockSuccess(boolean unlocked) { got.add(unlocked); }

    private Object next()
    {
        // Blocks through waitFor until some callback has arrived, then removes the head of the
        // list.
        waitFor(() -> !got.isEmpty());
        return got.remove(0);
    }

    private AchievementDatabase pending()
    {
        return AppConfig.getInstance().getAchievementDatabase();
    }

    @Test
    public void listSendsThePendingUnlocksAlongThenClearsThem() throws Exception
    {
        server.addAchievement(1, "First", "one", false);
        server.addAchievement(2, "Second", "two", true);
        login();
        // Cleared after login, so no pending entries from login or earlier tests leak into the
        // string-list checks.
        pending().clearAchievements();
        pending().addAchievement(2);
        new AchievementRequest(this).getAchievementList();
        // Achievement 2 is locked on the server but pending locally. The list request carries it,
        // so in the answer exactly achievement 2 is unlocked and the queue ends up empty.
        List<PPYAchievement> list = (List<PPYAchievement>) next();
        assertEquals(2, list.size());
        for (PPYAchievement achievement : list)
            assertEquals(achievement.getId() == 2, achievement.isUnlocked());
        assertEquals("", pending().stringList());
    }

    @Test
    public void loadDownloadIconAndUnlockBothWays() throws Exception
    {
        server.addAchievement(1, "First", "one", false);
        server.addAchievement(2, "Second", "two", false);
        login();
        pending().clearAchievements();
        new AchievementRequest(this).loadAchievement(1);
        assertEquals("First", ((PPYAchievement) next()).getTitle());
        // A local, locked object for achievement 1, used to fetch its icon and to unlock it by
        // instance.
        PPYAchievement first = new PPYAchievement(1, "First", "one", false, false);
        new AchievementRequest(first, this).downloadicon();
        assertNotNull((Bitmap) next());
        // The downloaded icon must also be in the web cache under its request key.
        assertNotNull(AppCache.getWebCache().getCacheWebFile("achievementicon?id=1"));
        new AchievementRequest(first, this).unlock();
        // Checked before next(), so unlock must have queued the id before its answer is consumed.
        assertEquals("1", pending().stringList());
        assertEquals(true, next());
        new AchievementRequest(this).unlock(2);
        // The first unlock of 2 reports true and a repeat reports false, so the callback tells
        // whether this call newly unlocked it.
        assertEquals(true, next());
        new AchievementRequest(this).unlock(2);
        assertEquals(false, next());
        // Both unlocks must have reached the server for user 1001, and the queue is empty
        // afterward.
        assertTrue(server.hasUnlocked(1001, 1) && server.hasUnlocked(1001, 2));
        assertEquals("", pending().stringList());
    }

    @Test
    public void unlockKeptWhileTheServerIsAwayAndListFails()
    {
        login();
        pending().clearAchievements();
        // With the server stopped, the unlock fails but its id stays queued; the list request then
        // fails too, without consuming it.
        server.stop();
        new AchievementRequest(this).unlock(3);
        assertEquals("failed", next());
        new AchievementRequest(this).getAchievementList();
        assertEquals("failed", next());
        assertEquals("3", pending().stringList());
    }

    @Test
    public void acceptedChallengesReachTheGameWithTextOrBinaryPayload() throws Exception
    {
        // Challenge 7 carries a text payload (payload_type 0) and challenge 8 a binary one
        // (payload_type 1), which is expected back as the bytes 1, 2, 3.
        server.addChallenge(new JSONObject("{id:7,cid:3,sender_id:1002,receiver_id:1001,message:'beat me',payload_type:0,payload:'level 3'}"));
        server.addChallenge(new JSONObject("{id:8,payload_type:1,payload:'AQID'}"));
        login();
        List<PPYSocialChallengeRecord> records = new ArrayList<>();
        // Accepted records reach the test through this listener. It is removed once both have
        // arrived so it does not carry into other tests.
        ChallengeNotifier.Listener listener = records::add;
        ChallengeNotifier.instance().addListener(listener);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new ChallengeAcceptDialog(game).acceptChallenge(7);
        waitFor(() -> records.size() == 1);
        new ChallengeAcceptDialog(game).acceptChallenge(8);
        waitFor(() -> records.size() == 2);
        ChallengeNotifier.instance().removeListener(listener);
        // Accepting a challenge finishes the activity the dialog was opened on.
        assertTrue(game.isFinishing());
        assertEquals("beat me", records.get(0).getMessage());
        assertEquals("level 3", records.get(0).getPayload());
        assertEquals(1002, records.get(0).getSenderUserID());
        assertArrayEquals(new byte[] { 1, 2, 3 }, records.get(1).getPayloadBinary());
        // A binary payload yields no text payload.
        assertNull(records.get(1).getPayload());
    }

    @Test
    public void unknownChallengeShowsTheFailureToast()
    {
        login();
        // Challenge 9 was never added to the server, so accepting it fails and only the failure
        // toast shows.
        new ChallengeAcceptDialog(Robolectric.buildActivity(Activity.class).setup().get()).acceptChallenge(9);
        waitFor(() -> "Failed to accept the challenge".equals(ShadowToast.getTextOfLatestToast()));
    }
}
