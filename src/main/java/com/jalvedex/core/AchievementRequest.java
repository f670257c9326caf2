/*
 * Sends the achievement HTTP calls (list, load one, download an icon, unlock) and routes each
 * reply back to a PPYAchievementDelegate. Each call method sets url and calls start(true). The
 * request is its own response delegate, so connectionFinished picks a handler by a substring of
 * the request URL. The local achievement database is shared state: unlock adds an id before the
 * server call, a finished unlock deletes it, and a finished list clears the database. Any
 * exception while parsing a reply is reported to the delegate as a list failure.
 */
package com.jalvedex.core;

import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AchievementRequest extends HttpRequest
    implements HttpResponse.Delegate, Clearable
{
    private PPYAchievement achievement;
    private PPYAchievementDelegate delegate;
    /**
     * Id passed to unlock(int). It is read when no achievement was given, so the finished unlock
     * knows which id to delete from the database.
     */
    private int lastUnlockId;

    public AchievementRequest(PPYAchievement achievement, PPYAchievementDelegate delegate)
    {
        this.achievement = achievement;
        this.delegate = delegate;
        setCacheable(false);
        setDispatchable(true);
        setRequireSid(true);
        setDelegate(this);
    }

    /**
     * Without an achievement, downloadicon and unlock() do nothing, so only getAchievementList,
     * loadAchievement and unlock(int) have an effect on such an instance.
     */
    public AchievementRequest(PPYAchievementDelegate delegate)
    {
        this.delegate = delegate;
        setCacheable(false);
        setDispatchable(true);
        setRequireSid(true);
        setDelegate(this);
    }

    /**
     * Every failure, whichever call caused it, reaches the delegate as onListFailed, and the code
     * argument is ignored.
     */
    public final void connectionFailed(HttpResponse response, int code)
    {
        if (this.delegate != null)
            this.delegate.onListFailed();
    }

    public final void connectionFinished(HttpResponse response)
    {
        try
        {
            if (this.delegate != null)
            {
                String requestUrl = response.getRequest().getUrl().toString();
                // The branches are tested in order by URL substring, so a reply whose URL matches
                // none of them makes no delegate call at all.
                if (requestUrl.contains("json_achievementlist"))
                {
                    // The database is cleared before parsing starts. If parsing then throws, it
                    // stays cleared and onListFailed follows.
                    AppConfig.getInstance().getAchievementDatabase().clearAchievements();
                    JSONArray items = NetUtils.parseJsonObject(StringUtil.utf8String(response.getData(), null)).getJSONArray("items");
                    ArrayList<PPYAchievement> achievements = new ArrayList<PPYAchievement>();
                    for (int i = 0; i < items.length(); i++)
                    {
                        JSONObject item = items.getJSONObject(i);
                        // Any nonzero secret or unlock value maps to true, e.g. "secret":2 gives
                        // true and "secret":0 gives false.
                        achievements.add(new PPYAchievement(item.getInt("aid"), item.getString("title"), item.getString("desc"), item.getInt("secret") != 0, item.getInt("unlock") != 0));
                    }
                    this.delegate.onListSuccess(achievements);
                }
                else if (requestUrl.contains("json_loadachievement"))
                {
                    JSONObject json = NetUtils.parseJsonObject(StringUtil.utf8String(response.getData(), null));
                    this.delegate.onLoadSuccess(new PPYAchievement(json.getInt("aid"), json.getString("title"), json.getString("desc"), json.getInt("secret") != 0, json.getInt("unlock") != 0));
                }
                else if ((this.achievement != null) && (requestUrl.contains("achievementicon")))
                {
                    this.delegate.onDownloadIconSuccess(response.getBitmap());
                    // Bytes are cached under the same relative path that downloadicon used to
                    // build the URL.
                    AppCache.getWebCache().saveCacheWebFile("achievementicon?id=" + this.achievement.getId(), response.getData());
                }
                else if (requestUrl.contains("json_unlock"))
                {
                    // The pending id is removed as soon as the server answers, whether ret is
                    // nonzero or zero.
                    AppConfig.getInstance().getAchievementDatabase().deleteAchievement(this.achievement == null ? this.lastUnlockId : this.achievement.getId());
                    JSONObject json = NetUtils.parseJsonObject(StringUtil.utf8String(response.getData(), null));
                    this.delegate.onUnlockSuccess(json.getInt("ret") != 0);
                }
            }
        }
        catch (Exception e)
        {
            // JSON and parse errors end up here and are forwarded as connectionFailed with code 0,
            // so the delegate sees onListFailed.
            Logger.e(e, "Failed in PPYUrlAchievementRequest");
            connectionFailed(response, 0);
        }
    }

    public final void downloadicon()
    {
        if (this.achievement != null)
        {
            this.url = NetUtils.createURL("achievementicon?id=" + this.achievement.getId());
            start(true);
        }
    }

    public final void getAchievementList()
    {
        // The database's stringList is sent as the unlock parameter, so ids recorded locally
        // travel with the list call.
        this.url = NetUtils.createURL("json_achievementlist?all=1&unlock=" + AppConfig.getInstance().getAchievementDatabase().stringList());
        start(true);
    }

    public final void loadAchievement(int aid)
    {
        this.url = NetUtils.createURL("json_loadachievement?aid=" + aid);
        start(true);
    }

    public final void unlock()
    {
        if (this.achievement != null)
        {
            // The id is recorded locally before the request starts. Only a finished json_unlock
            // reply deletes it, so after a connection failure it stays in the database.
            AppConfig.getInstance().getAchievementDatabase().addAchievement(this.achievement.getId());
            this.url = NetUtils.createURL("json_unlock?aid=" + this.achievement.getId());
            start(true);
        }
    }

    public final void unlock(int aid)
    {
        // Remembered so connectionFinished can delete this id when the instance holds no
        // achievement.
        this.lastUnlockId = aid;
        AppConfig.getInstance().getAchievementDatabase().addAchievement(aid);
        this.url = NetUtils.createURL("json_unlock?aid=" + aid);
        start(true);
    }
}
