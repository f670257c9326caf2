/*
 * Tracks the game's activities through lifecycle callbacks once track has registered the single
 * tracker with the Application. It uses the resumed activity as the owner of progress overlays and
 * page dialogs. All state is static: the activities created and not yet destroyed, the overlays by
 * id, and the resumed activity. Page links wait in ControllerManager until PageManager reports
 * that its pages are ready.
 */
package com.jalvedex.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

/** Knows the game's open activities (the start registers it) and shows the SDK's overlays over them. */
public final class ActivityHelper implements Application.ActivityLifecycleCallbacks
{
    private static final ActivityHelper tracker = new ActivityHelper();
    private static final ArrayList<Activity> activities = new ArrayList<Activity>();
    private static final HashMap<Integer, Dialog> overlays = new HashMap<Integer, Dialog>();
    /**
     * Set on resume, and cleared on pause only if the pausing activity is still the active one, so
     * it stays null between a pause and the next resume.
     */
    private static Activity activeActivity;

    public static void track(Application application)
    {
        application.registerActivityLifecycleCallbacks(tracker);
    }

    public static Activity getActiveActivity()
    {
        return activeActivity;
    }

    public static void finishAllActivities()
    {
        // Iterates over a copy because each finish can lead to onActivityDestroyed removing that
        // activity from the list.
        for (Activity activity : new ArrayList<Activity>(activities))
            activity.finish();
    }

    public static void showOverlayDialog(int id)
    {
        // Does nothing when no activity is resumed, and a second call with the same id keeps the
        // first dialog instead of stacking another.
        if ((activeActivity != null) && !overlays.containsKey(id))
            overlays.put(id, ProgressDialog.show(activeActivity, null, null, true));
    }

    public static void removeOverlayDialog(int id)
    {
        Dialog dialog = overlays.remove(id);
        if (dialog != null)
            dialog.dismiss();
    }

    /** Opens the named page of the page database over the activity (or the active one) once the pages are ready. */
    public static void openPRIALink(final Activity activity, final String page)
    {
        if (!PageManager.getInstance().isReady())
        {
            // Before the pages are ready, the call is queued and replayed with the same arguments
            // when startAllControllers runs.
            ControllerManager.getInstance().addController(new Runnable()
            {
                public final void run()
                {
                    openPRIALink(activity, page);
                }
            });
            return;
        }
        Activity owner = activity != null ? activity : activeActivity;
        String content = PageManager.getInstance().newPageContent(page, false);
        // Without a resumed activity or without content for the page, the link is only logged.
        if ((owner == null) || (content == null))
        {
            Logger.w("Cannot open page %s", page);
            return;
        }
        WebView view = new WebView(owner);
        view.loadDataWithBaseURL(String.valueOf(NetUtils.createURL("")), content, "text/html", "UTF-8", null);
        Dialog dialog = new Dialog(owner);
        dialog.setContentView(view);
        dialog.show();
    }

    public final void onActivityCreated(Activity activity, Bundle state)
    {
        activities.add(activity);
    }

    public final void onActivityResumed(Activity activity)
    {
        activeActivity = activity;
    }

    public final void onActivityPaused(Activity activity)
    {
        if (activeActivity == activity)
            activeActivity = null;
    }

    public final void onActivityDestroyed(Activity activity)
    {
        activities.remove(activity);
    }

    // Starting, stopping and saving change nothing that is tracked
    public final void onActivityStarted(Activity activity)
    {
    }

    public final void onActivityStopped(Activity activity)
    {
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle state)
    {
    }
}
