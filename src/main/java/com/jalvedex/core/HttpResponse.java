/*
 * Pairs a finished request with the bytes received for it, so a delegate can tell which request
 * answered and read the body raw or as an image.
 */
package com.jalvedex.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class HttpResponse
{
    public interface Delegate
    {
        void connectionFinished(HttpResponse response);

        void connectionFailed(HttpResponse response, int code);
    }

    private final HttpRequest request;
    private final byte[] data;

    public HttpResponse(HttpRequest request, byte[] data)
    {
        this.request = request;
        this.data = data;
    }

    public final HttpRequest getRequest()
    {
        return this.request;
    }

    public final byte[] getData()
    {
        return this.data;
    }

    /**
     * Decodes again on each call; null data gives null, as does data that BitmapFactory can't
     * decode.
     */
    public final Bitmap getBitmap()
    {
        return this.data == null ? null : BitmapFactory.decodeByteArray(this.data, 0, this.data.length);
    }
}
