/*
 * Static helpers for Base64 decoding, MD5 hex digests, and reading, copying and gunzipping streams
 * into bytes or files. The read and decompress helpers log failures and return null or false
 * instead of throwing.
 */
package com.jalvedex.core;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

public final class CodecUtils
{
    public static final Base64Codec base64 = new Base64Codec();

    public static final class Base64Codec
    {
        public final byte[] decode(String text)
        {
            return Base64.decode(text, Base64.DEFAULT);
        }
    }

    public static String md5(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(StringUtil.getBytes(text));
            // The digest is read as a positive number and printed as 32 hex digits with leading
            // zeros, so a digest whose first byte is 0x0a still starts with "0a".
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (Exception e)
        {
            // An MD5 failure is treated as a programming error and rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] dataFromFile(File file)
    {
        try (InputStream input = new FileInputStream(file))
        {
            return dataFromStream(input);
        }
        catch (IOException e)
        {
            Logger.w(e, "Failed to read %s", file);
            return null;
        }
    }

    public static byte[] dataFromStream(InputStream input) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    public static boolean decompressGZipToFile(InputStream input, File file)
    {
        // Parent folders are created first so that the output file can be opened.
        file.getParentFile().mkdirs();
        try (InputStream gzip = new GZIPInputStream(input); OutputStream output = new FileOutputStream(file))
        {
            copy(gzip, output);
            return true;
        }
        catch (Exception e)
        {
            Logger.e(e, "Failed to decompress to %s", file);
            return false;
        }
    }

    private static void copy(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read reports the end of the stream.
        for (int n; (n = input.read(buffer)) > 0;)
            output.write(buffer, 0, n);
    }
}
