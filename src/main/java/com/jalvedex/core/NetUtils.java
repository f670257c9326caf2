/*
 * Network helpers: server URLs from the configured base, query strings with URL-encoded pairs,
 * JSON parsing, and Base64-wrapped AES encryption of protocol text. encrypt and decrypt share
 * crypt, which runs AES in ECB mode with PKCS5 padding under the fixed key. Base64 is used without
 * line breaks on both sides. createURL, parseJsonObject and crypt log their failures and return
 * null.
 */
package com.jalvedex.core;

import android.net.Uri;
import android.util.Base64;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class NetUtils
{
    // The protocol's key for the encrypted parts of requests and answers
    private static final SecretKeySpec KEY = new SecretKeySpec(StringUtil.getBytes("social-protocol!"), "AES");

    /** The address of the given path on the game server that the game's config names. */
    public static URL createURL(String path)
    {
        try
        {
            // Standard URL resolution: a relative path is placed after the base's last slash,
            // while a path starting with / replaces the base's whole path.
            return new URL(new URL(AppConfig.getInstance().getSocialConfig().getServerURL()), path);
        }
        catch (Exception e)
        {
            Logger.e(e, "Invalid url %s", path);
            return null;
        }
    }

    public static String compositeUrl(String path, HashMap parameters)
    {
        StringBuilder url = new StringBuilder(path);
        // Uses & when the path already has a query, so "a?x=1" with {y: 2} gives "a?x=1&y=2";
        // HashMap order decides the order of the pairs.
        char separator = path.indexOf('?') < 0 ? '?' : '&';
        for (Object item : parameters.entrySet())
        {
            Map.Entry entry = (Map.Entry) item;
            url.append(separator).append(Uri.encode(String.valueOf(entry.getKey()))).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
            separator = '&';
        }
        return url.toString();
    }

    public static JSONObject parseJsonObject(String json)
    {
        try
        {
            return new JSONObject(json);
        }
        catch (Exception e)
        {
            Logger.w("Invalid json: %s", json);
            return null;
        }
    }

    public static String encrypt(String text)
    {
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, StringUtil.getBytes(text)), Base64.NO_WRAP);
    }

    public static String decrypt(String text)
    {
        return StringUtil.utf8String(crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), null);
    }

    private static byte[] crypt(int mode, byte[] data)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        }
        catch (Exception e)
        {
            Logger.w(e, "Failed to crypt");
            return null;
        }
    }
}
