/*
 * Stores files fetched from the game server under the app's cache directory, in the web subfolder
 * used by the single shared instance. Each file is named by the MD5 hex of its server name.
 */
package com.jalvedex.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files from the game server, kept in the app's cache folder by their name on the server. */
public final class AppCache
{
    private static final AppCache webCache = new AppCache("web");
    private final String folder;

    private AppCache(String folder)
    {
        this.folder = folder;
    }

    public static AppCache getWebCache()
    {
        return webCache;
    }

    private File file(String name)
    {
        File dir = new File(Core.getApplicationContext().getCacheDir(), this.folder);
        // Creates the folder on every lookup, so a cache folder the system has cleared is rebuilt
        // on the next write.
        dir.mkdirs();
        return new File(dir, CodecUtils.md5(name));
    }

    public final void saveCacheWebFile(String name, byte[] data)
    {
        try (FileOutputStream output = new FileOutputStream(file(name)))
        {
            output.write(data);
        }
        catch (IOException e)
        {
            Logger.w(e, "Failed to cache %s", name);
        }
    }

    public final byte[] getCacheWebFile(String name)
    {
        File file = file(name);
        // Returns null when nothing is cached under that name, and also when reading the file
        // fails.
        return file.exists() ? CodecUtils.dataFromFile(file) : null;
    }
}
