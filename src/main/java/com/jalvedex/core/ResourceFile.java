package com.jalvedex.core;

import java.io.IOException;
import java.io.InputStream;

/** A file that ships with the SDK in the app's assets. */
public final class ResourceFile
{
    private final String name;

    public ResourceFile(String name)
    {
        this.name = name;
    }

    public final InputStream openInput()
    {
        try
        {
            return Core.getApplicationContext().getAssets().open(this.name);
        }
        catch (IOException e)
        {
            Logger.e(e, "Failed to open %s", this.name);
            return null;
        }
    }
}
