/*
 * Collects device details for the server. init stores the Android ID and a hash derived from it in
 * static fields, and the two info methods add system or telephony values to a JSONObject.
 * isNetworkAvailable reports whether the active network is connected.
 */
package com.jalvedex.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceUtil
{
    public static String ANDROID_ID;
    public static String DEVICE_ID2;

    /** Reads the device's ids; the start calls it before the first login. */
    public static void init(Context context)
    {
        ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The second id is the 32-hex-digit MD5 of manufacturer, model and Android ID joined by
        // slashes, so it changes if any of the three changes.
        DEVICE_ID2 = CodecUtils.md5(Build.MANUFACTURER + "/" + Build.MODEL + "/" + ANDROID_ID);
    }

    public static JSONObject getSystemInfo(JSONObject info, Context context)
    {
        // A null argument gets a fresh object; otherwise the caller's object is filled and
        // returned, and a JSON failure keeps whatever was put before it.
        if (info == null)
            info = new JSONObject();
        try
        {
            info.put("os", Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("model", Build.MODEL);
            info.put("locale", Locale.getDefault().toString());
            info.put("density", context.getResources().getDisplayMetrics().density);
        }
        catch (JSONException e)
        {
            Logger.w(e, "Failed to get system info");
        }
        return info;
    }

    public static JSONObject getTelephonyInfo(JSONObject info, Context context)
    {
        // Same rule as getSystemInfo: the caller's object is filled, or a new one when it is null.
        if (info == null)
            info = new JSONObject();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            info.put("operator", telephony.getNetworkOperatorName());
            info.put("country", telephony.getNetworkCountryIso());
        }
        catch (JSONException e)
        {
            Logger.w(e, "Failed to get telephony info");
        }
        return info;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network and an active but unconnected one both give false.
        return (network != null) && network.isConnected();
    }
}
