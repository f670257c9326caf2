package com.jalvedex.social;

import android.app.Application;
import android.content.Context;

import com.jalvedex.core.ActivityHelper;
import com.jalvedex.core.AppConfig;
import com.jalvedex.core.AppInfo;
import com.jalvedex.core.Core;
import com.jalvedex.core.DeviceUtil;
import com.jalvedex.core.LoginRequestQueue;
import com.jalvedex.core.MapsConfig;
import com.jalvedex.core.PageManager;
import com.jalvedex.core.WebDatabaseManager;

import java.util.Locale;

/** The game's entry to the social SDK. */
public final class PPYSocial
{
    /** What the game hands to the SDK at its start. */
    public interface Config
    {
        String getApiKey();

        String getAndroidMapsAPIKey();

        String getSNSRegion();

        /** The game server's address, such as http://host:port/ */
        String getServerURL();
    }

    /** Starts the SDK for the game and logs the player in. */
    public static void initialize(Context context, Config config)
    {
        Application application = (Application) context.getApplicationContext();
        Core.setApplicationContext(application);
        AppConfig.getInstance().setSocialConfig(config);
        AppConfig.appName = application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
        AppConfig.language = Locale.getDefault().toString();
        DeviceUtil.init(application);
        MapsConfig.getInstance().init(config);
        LoginRequestQueue queue = new LoginRequestQueue(AppInfo.identifier, application);
        Core.connection = queue;
        ActivityHelper.track(application);
        WebDatabaseManager.getInstance().initialize(application);
        PageManager.getInstance().initialize(application);
        queue.tryLogin();
    }
}
