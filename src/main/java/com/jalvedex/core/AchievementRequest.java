package com.jalvedex.core;

import android.graphics.Bitmap;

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
    private int lastUnlockId;

    public AchievementRequest(PPYAchievement paramPPYAchievement, PPYAchievementDelegate paramPPYAchievementDelegate)
    {
        this.achievement = paramPPYAchievement;
        this.delegate = paramPPYAchievementDelegate;
        setCacheable(false);
        setDispatchable(true);
        setRequireSid(true);
        setDelegate(this);
    }

    public AchievementRequest(PPYAchievementDelegate paramPPYAchievementDelegate)
    {
        this.delegate = paramPPYAchievementDelegate;
        setCacheable(false);
        setDispatchable(true);
        setRequireSid(true);
        setDelegate(this);
    }

    public final void connectionFailed(HttpResponse paramHttpResponse, int paramInt)
    {
        if (this.delegate != null)
            this.delegate.onListFailed();
    }

    public final void connectionFinished(HttpResponse paramHttpResponse)
    {
        try
        {
            if (this.delegate != null)
            {
                String str = paramHttpResponse.getRequest().getUrl().toString();
                if (str.contains("json_achievementlist"))
                {
                    AppConfig.getInstance().getAchievementDatabase().clearAchievements();
                    JSONArray localJSONArray = NetUtils.parseJsonObject(StringUtil.utf8String(paramHttpResponse.getData(), null)).getJSONArray("items");
                    ArrayList localArrayList = new ArrayList();
                    for (int i = 0; i < localJSONArray.length(); i++)
                    {
                        JSONObject localJSONObject4 = localJSONArray.getJSONObject(i);
                        localArrayList.add(new PPYAchievement(localJSONObject4.getInt("aid"), localJSONObject4.getString("title"), localJSONObject4.getString("desc"), localJSONObject4.getInt("secret") != 0, localJSONObject4.getInt("unlock") != 0));
                    }
                    this.delegate.onListSuccess(localArrayList);
                }
                else if (str.contains("json_loadachievement"))
                {
                    JSONObject localJSONObject3 = NetUtils.parseJsonObject(StringUtil.utf8String(paramHttpResponse.getData(), null));
                    PPYAchievement localPPYAchievement = new PPYAchievement(localJSONObject3.getInt("aid"), localJSONObject3.getString("title"), localJSONObject3.getString("desc"), localJSONObject3.getInt("secret") != 0, localJSONObject3.getInt("unlock") != 0);
                    this.delegate.onLoadSuccess(localPPYAchievement);
                }
                else if ((this.achievement != null) && (str.contains("achievementicon")))
                {
                    Bitmap localBitmap = paramHttpResponse.getBitmap();
                    this.delegate.onDownloadIconSuccess(localBitmap);
                    AppCache.getWebCache().saveCacheWebFile("achievementicon?id=" + this.achievement.getId(), paramHttpResponse.getData());
                }
                else if (str.contains("json_unlock"))
                {
                    AppConfig.getInstance().getAchievementDatabase().deleteAchievement(this.achievement == null ? this.lastUnlockId : this.achievement.getId());
                    JSONObject localJSONObject1 = NetUtils.parseJsonObject(StringUtil.utf8String(paramHttpResponse.getData(), null));
                    this.delegate.onUnlockSuccess(localJSONObject1.getInt("ret") != 0);
                }
            }
        }
        catch (Exception localException)
        {
            Logger.e(localException, "Failed in PPYUrlAchievementRequest");
            connectionFailed(paramHttpResponse, 0);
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
        this.url = NetUtils.createURL("json_achievementlist?all=1&unlock=" + AppConfig.getInstance().getAchievementDatabase().stringList());
        start(true);
    }

    public final void loadAchievement(int paramInt)
    {
        this.url = NetUtils.createURL("json_loadachievement?aid=" + paramInt);
        start(true);
    }

    public final void unlock()
    {
        if (this.achievement != null)
        {
            AppConfig.getInstance().getAchievementDatabase().addAchievement(this.achievement.getId());
            this.url = NetUtils.createURL("json_unlock?aid=" + this.achievement.getId());
            start(true);
        }
    }

    public final void unlock(int paramInt)
    {
        this.lastUnlockId = paramInt;
        AppConfig.getInstance().getAchievementDatabase().addAchievement(paramInt);
        this.url = NetUtils.createURL("json_unlock?aid=" + paramInt);
        start(true);
    }
}
