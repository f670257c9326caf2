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

    private static SessionState instance = new SessionState();
    private String nickname;

    private HashMap<String, Integer> scores = new HashMap(4);
    private String sessionKey;
    private String sessionReceipt;
    private String sessionSecret;
    private int uid = 0;

    public String defaultScoreKey;
    private boolean dev = false;

    public static SessionState getInstance()
    {
        return instance;
    }

    private SessionState()
    {
    }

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

    public final int getScore(String paramString)
    {
        Integer localInteger = (Integer)this.scores.get(paramString);
        if (localInteger != null)
            return localInteger.intValue();

        return 0;
    }

    public final HashMap<String, Integer> getScores()
    {
        return new HashMap(this.scores);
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

    public final boolean isAppFriend(int paramInt)
    {
        return Core.getSession().getAppFriends().isFriend(paramInt);
    }

    public final boolean isConnected()
    {
        return this.sessionKey != null;
    }

    public final boolean isDev()
    {
        return this.dev;
    }

    public final boolean isFriend(int paramInt)
    {
        return Core.getSession().getFriends().isFriend(paramInt);
    }

    public final boolean isNonappFriend(int paramInt)
    {
        return Core.getSession().getNonappFriends().isFriend(paramInt);
    }

    public final ArrayList<PPYUser> listFriends()
    {
        return Core.getSession().getFriends().listUsers();
    }

    public final void save()
    {
    }

    public final void setApiKey(String paramString)
    {
        this.apiKey = paramString;
    }

    public final void setAppID(int paramInt)
    {
        this.appId = paramInt;
    }

    public final void setDev(boolean paramBoolean)
    {
        this.dev = paramBoolean;
    }

    public final void setExpirationDate(long paramLong)
    {
        this.expirationDate = paramLong;
    }

    public final void setNickname(String paramString)
    {
        this.nickname = paramString;
    }

    public final void setScore(int paramInt)
    {
        setScore(this.defaultScoreKey, paramInt);
    }

    public final void setScore(String paramString, int paramInt)
    {
        if (paramString == null)
            paramString = this.defaultScoreKey;
        this.scores.put(paramString, Integer.valueOf(paramInt));
    }

    public final void setSessionKey(String paramString)
    {
        this.sessionKey = paramString;
    }

    public final void setSessionReceipt(String paramString)
    {
        this.sessionReceipt = paramString;
    }

    public final void setSessionSecret(String paramString)
    {
        this.sessionSecret = paramString;
    }

    public final void setUID(int paramInt)
    {
        this.uid = paramInt;
        Globals.tracker.setUserID(paramInt);
    }

    public final String toString()
    {
        return "PPYSession: [UID=" + this.uid + ", nickname=" + this.nickname + ", scores=" + this.scores + "]";
    }

    public final PPYSocialQuery updateNickname(String paramString, PPYSocialQuery.QueryDelegate paramQueryDelegate)
    {
        PPYSocialQuery localPPYSocialQuery = null;
        if (!StringUtil.isEmpty(paramString))
        {
            localPPYSocialQuery = new PPYSocialQuery("w_update_nickname", paramQueryDelegate);
            localPPYSocialQuery.put("name", paramString);
            AppConfig.getInstance().submitQuery(localPPYSocialQuery);
        }
        return localPPYSocialQuery;
    }
}
