package com.jalvedex.core;

public final class AppConfig
{
    /** The game's id on the server, from the login answer. */
    public static int appId;
    public static String language;
    public static String appName;
}
