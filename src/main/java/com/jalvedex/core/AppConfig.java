/*
 * Holds the social SDK's configuration in one shared instance, plus static game details, and sends
 * queries to the game server. submitQuery turns a PPYSocialQuery into a session-bound HttpRequest
 * and routes the parsed JSON answer to the query's delegate. postNewsfeed builds a newsfeed query
 * and sends it the same way.
 */
package com.jalvedex.core;

import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;

public final class AppConfig
{
    /** The game's id on the server, from the login answer. */
    public static int appId;
    public static String language;
    public static String appName;

    private static final AppConfig instance = new AppConfig();
    private PPYSocial.Config socialConfig;
    private AchievementDatabase achievementDatabase;

    public static AppConfig getInstance()
    {
        return instance;
    }

    public final String getApiKey()
    {
        // Throws NullPointerException until setSocialConfig has been called.
        return this.socialConfig.getApiKey();
    }

    public final PPYSocial.Config getSocialConfig()
    {
        return this.socialConfig;
    }

    public final void setSocialConfig(PPYSocial.Config config)
    {
        this.socialConfig = config;
    }

    public final synchronized AchievementDatabase getAchievementDatabase()
    {
        // Created on first use; the method is synchronized so concurrent callers get the same
        // database.
        if (this.achievementDatabase == null)
            this.achievementDatabase = new AchievementDatabase();
        return this.achievementDatabase;
    }

    /** Sends the query with its parameters; its delegate gets the JSON answer, or the failure. */
    public final void submitQuery(final PPYSocialQuery query)
    {
        HttpRequest request = new HttpRequest(NetUtils.createURL(NetUtils.compositeUrl(query.getName(), query.getParameters())), false);
        // Requiring a session makes the connection queue hold this request until the player is
        // connected.
        request.setRequireSid(true);
        request.setDelegate(new HttpResponse.Delegate()
        {
            public final void connectionFinished(HttpResponse response)
            {
                JSONObject json = NetUtils.parseJsonObject(StringUtil.utf8String(response.getData(), null));
                if (query.getDelegate() == null)
                    return;
                // An unparsable body reports "Invalid server response", and a JSON object with an
                // error key reports that key's text; otherwise the whole object goes to the
                // delegate as the response.
                if ((json == null) || json.has("error"))
                    query.getDelegate().onQueryFailed(query, json == null ? "Invalid server response" : json.optString("error"));
                else
                    query.getDelegate().onQueryResponse(query, json);
            }

            public final void connectionFailed(HttpResponse response, int code)
            {
                if (query.getDelegate() != null)
                    query.getDelegate().onQueryFailed(query, "Connection failed: " + code);
            }
        });
        request.start(true);
    }

    /** Posts to the player's newsfeed; type 1 is the default recommendation, 2 the player's own message. */
    public final void postNewsfeed(String message, String uri, int type)
    {
        PPYSocialQuery query = new PPYSocialQuery("newsfeed", null);
        query.put("message", message);
        // A null uri is left out of the query rather than sent empty.
        if (uri != null)
            query.put("uri", uri);
        query.put("type", type);
        submitQuery(query);
    }
}
