/*
 * Holds three friend lists: all friends, those whose app flag is set, and the rest, each guarded
 * by its own lock. update rebuilds all three from a JSON array, adding each friend to the full
 * list and to exactly one of the other two. After it finishes, the two partial lists together hold
 * the same users as the full one. The user id isn't stored here; it is read from SessionState on
 * each call.
 */
package com.jalvedex.core;

import com.jalvedex.social.PPYUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The player's side of the session: user id and friend lists, filled from the login answer. */
public final class Session
{
    public static final class UserList
    {
        private final ArrayList<PPYUser> users = new ArrayList<PPYUser>();

        public final synchronized boolean isFriend(int uid)
        {
            for (PPYUser user : this.users)
                if (user.getUserID() == uid)
                    return true;
            return false;
        }

        public final synchronized ArrayList<PPYUser> listUsers()
        {
            // Returns a copy, so callers can iterate or change it without holding the list's lock.
            return new ArrayList<PPYUser>(this.users);
        }
    }

    private final UserList friends = new UserList();
    private final UserList appFriends = new UserList();
    private final UserList nonappFriends = new UserList();

    public final int getUserID()
    {
        return SessionState.getInstance().getUID();
    }

    public final UserList getFriends()
    {
        return this.friends;
    }

    public final UserList getAppFriends()
    {
        return this.appFriends;
    }

    public final UserList getNonappFriends()
    {
        return this.nonappFriends;
    }

    /** Takes the friends of the login answer: uid, nickname and whether they play this game. */
    final synchronized void update(JSONArray list)
    {
        this.friends.users.clear();
        this.appFriends.users.clear();
        this.nonappFriends.users.clear();
        for (int i = 0; list != null && i < list.length(); i++)
        {
            JSONObject friend = list.optJSONObject(i);
            PPYUser user = new PPYUser(friend.optInt("uid"), friend.optString("nickname"));
            this.friends.users.add(user);
            (friend.optInt("app") != 0 ? this.appFriends : this.nonappFriends).users.add(user);
        }
    }
}
