/*
 * Checks the score map, the friend queries and the nickname update of SessionState. Scores are
 * kept locally and need no login, while the friend and nickname checks use data that the server
 * returns at login.
 */
package com.jalvedex.core;

import static org.junit.Assert.*;

import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;
import org.junit.Test;

public class SessionStateTest extends SocialTestBase
{
    @Test
    public void scoresGoUnderTheDefaultKeyWhenNoneIsGiven()
    {
        SessionState session = SessionState.getInstance();
        session.defaultScoreKey = "main";
        // With defaultScoreKey set to "main", both setScore(5) and setScore(null, 7) write "main",
        // so the later 7 wins.
        session.setScore(5);
        session.setScore(null, 7);
        session.setScore("bonus", 2);
        assertEquals(7, session.getScore());
        assertEquals(2, session.getScore("bonus"));
        // A key that was never set reads as 0.
        assertEquals(0, session.getScore("other"));
    }

    @Test
    public void friendChecksFollowTheLoginAnswer() throws Exception
    {
        // The last argument makes 7 an app friend and 8 not; both count as friends.
        server.befriend(1001, 7, "ann", true);
        server.befriend(1001, 8, "bob", false);
        login();
        SessionState session = SessionState.getInstance();
        assertTrue(session.isFriend(7) && session.isFriend(8) && !session.isFriend(9));
        assertTrue(session.isAppFriend(7) && !session.isAppFriend(8));
        assertTrue(session.isNonappFriend(8) && !session.isNonappFriend(7));
        // Index 1 of the friend list holds bob.
        assertEquals("bob", session.listFriends().get(1).getNickname());
    }

    @Test
    public void updateNicknameSendsTheNameButNotAnEmptyOne()
    {
        login();
        final JSONObject[] answer = new JSONObject[1];
        PPYSocialQuery.QueryDelegate delegate = new PPYSocialQuery.QueryDelegate()
        {
            public void onQueryResponse(PPYSocialQuery query, JSONObject response) { answer[0] = response; }
            public void onQueryFailed(PPYSocialQuery query, String error) { fail(error); }
        };
        // An empty name returns null without a request, so the count below stays at 1 after the
        // "Zed" call.
        assertNull(SessionState.getInstance().updateNickname("", delegate));
        assertNotNull(SessionState.getInstance().updateNickname("Zed", delegate));
        waitFor(() -> answer[0] != null);
        assertEquals("Zed", answer[0].optString("nickname"));
        assertEquals(1, sent("w_update_nickname"));
    }
}
