package com.jalvedex.core;

public final class AppInfo
{
    /** The SDK's name for its files: the bundled page database is <identifier>.175.webpage.db.bin */
    public static final String identifier = "social";
    public static final String credentialFileName = identifier + ".credential";
}
