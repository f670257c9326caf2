/*
 * Finds a drawable's resource id by name in the app's package; 0 when none exists.
 */
package com.jalvedex.core;

import android.content.Context;

public final class ResourceUtil
{
    public static int drawableID(String name)
    {
        Context context = Core.getApplicationContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
