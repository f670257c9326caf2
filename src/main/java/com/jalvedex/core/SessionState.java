/*
 * Process-wide singleton holding the current session: session key, secret and receipt, expiry,
 * uid, nickname, app id, API key, a dev flag and named scores. isConnected depends only on a
 * non-null session key. clear resets the login fields but keeps the API key, secret, receipt and
 * dev flag. The friend checks read the lists from Core.getSession, and updateNickname submits a
 * social query. No method here is synchronized.
 */
package com.jalvedex.core;

import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.HashMap;

public final class SessionState
{
    private String apiKey;
    private int appId;
    private long expirationDate = 0L;

    /**
     * Created eagerly when the class loads. With the private constructor, getInstance always
     * returns this one object.
     */
    private static SessionState instance = new SessionState();
    private String nickname;

    /**
     * Scores by key. A HashMap accepts a null key, so scores can be stored under null when
     * defaultScoreKey is null.
     */
    private HashMap<String, Integer> scores = new HashMap<String, Integer>(4);
    private String sessionKey;
    private String sessionReceipt;
    private String sessionSecret;
    private int uid = 0;

    /**
     * Key used by the no-argument getScore and setScore, and by setScore(key, score) when key is
     * null.
     */
    public String defaultScoreKey;
    private boolean dev = false;

    public static SessionState getInstance()
    {
        return instance;
    }

    private SessionState()
    {
    }

    /**
     * Leaves apiKey, sessionSecret, sessionReceipt and dev unchanged.
     */
    public final void clear()
    {
        this.sessionKey = null;
        this.expirationDate = 0L;
        this.uid = 0;
        this.nickname = null;
        this.scores.clear();
        this.appId = 0;
        this.defaultScoreKey = null;
    }

    public final String getApiKey()
    {
        return this.apiKey;
    }

    public final int getAppID()
    {
        return this.appId;
    }

    public final long getExpirationDate()
    {
        return this.expirationDate;
    }

    public final String getNickname()
    {
        return this.nickname;
    }

    public final int getScore()
    {
        return getScore(this.defaultScoreKey);
    }

    public final int getScore(String key)
    {
        Integer score = this.scores.get(key);
        if (score != null)
            return score;

        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return 0;
    }

    public final HashMap<String, Integer> getScores()
    {
        // Returns a copy, so changes a caller makes to it do not reach the session's map.
        return new HashMap<String, Integer>(this.scores);
    }

    public final String getSessionKey()
    {
        return this.sessionKey;
    }

    public final String getSessionReceipt()
    {
        return this.sessionReceipt;
    }

    public final String getSessionSecret()
    {
        return this.sessionSecret;
    }

    public final int getUID()
    {
        return this.uid;
    }

    public final boolean isAppFriend(int uid)
    {
        return Core.getSession().getAppFriends().isFriend(uid);
    }

    public final boolean isConnected()
    {
        // Depends only on the session key. expirationDate is not checked.
        return this.sessionKey != null;
    }

    public final boolean isDev()
    {
        return this.dev;
    }

    public final boolean isFriend(int uid)
    {
        return Core.getSession().getFriends().isFriend(uid);
    }

    public final boolean isNonappFriend(int uid)
    {
        return Core.getSession().getNonappFriends().isFriend(uid);
    }

    public final ArrayList<PPYUser> listFriends()
    {
        return Core.getSession().getFriends().listUsers();
    }

    public final void save()
    {
    }

    public final void setApiKey(String apiKey)
    {
        this.apiKey = apiKey;
    }

    public final void setAppID(int appId)
    {
        this.appId = appId;
    }

    public final void setDev(boolean dev)
    {
        this.dev = dev;
    }

    public final void setExpirationDate(long expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public final void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public final void setScore(int score)
    {
        setScore(this.defaultScoreKey, score);
    }

    public final void setScore(String key, int score)
    {
        // A null key falls back to defaultScoreKey. If that is also null, the score is stored
        // under the null key.
        if (key == null)
            key = this.defaultScoreKey;
        this.scores.put(key, score);
    }

    public final void setSessionKey(String sessionKey)
    {
        this.sessionKey = sessionKey;
    }

    public final void setSessionReceipt(String sessionReceipt)
    {
        this.sessionReceipt = sessionReceipt;
    }

    public final void setSessionSecret(String sessionSecret)
    {
        this.sessionSecret = sessionSecret;
    }

    public final void setUID(int uid)
    {
        this.uid = uid;
        // Also passes the uid to the global tracker.
        Globals.tracker.setUserID(uid);
    }

    public final String toString()
    {
        return "PPYSession: [UID=" + this.uid + ", nickname=" + this.nickname + ", scores=" + this.scores + "]";
    }

    public final PPYSocialQuery updateNickname(String nickname, PPYSocialQuery.QueryDelegate delegate)
    {
        PPYSocialQuery query = null;
        // An empty nickname submits nothing and returns null, so callers must handle a null query.
        if (!StringUtil.isEmpty(nickname))
        {
            query = new PPYSocialQuery("w_update_nickname", delegate);
            query.put("name", nickname);
            AppConfig.getInstance().submitQuery(query);
        }
        return query;
    }
}
