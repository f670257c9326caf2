/*
 * Holds the SDK-wide static state, namely the Application set at start, the single Session and the
 * connection, and looks up the app's resources by name.
 */
package com.jalvedex.core;

import android.app.Application;
import android.graphics.drawable.Drawable;

public final class Core
{
    /** The request queue and connection to the game server, made by the start. */
    public static ConnectionManager connection;
    private static Application applicationContext;
    private static final Session session = new Session();

    public static Application getApplicationContext()
    {
        return applicationContext;
    }

    public static void setApplicationContext(Application application)
    {
        applicationContext = application;
    }

    public static Session getSession()
    {
        return session;
    }

    public static String getString(String name)
    {
        // The string is found by its resource name in the app's own package; an unknown name gives
        // id 0, which makes getString throw Resources.NotFoundException.
        return applicationContext.getString(applicationContext.getResources().getIdentifier(name, "string", applicationContext.getPackageName()));
    }

    public static Drawable getDrawable(String name)
    {
        return applicationContext.getResources().getDrawable(ResourceUtil.drawableID(name));
    }
}
