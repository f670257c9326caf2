package com.jalvedex.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.jalvedex.core.AppCache;
import com.jalvedex.core.HttpRequest;
import com.jalvedex.core.HttpResponse;
import com.jalvedex.core.Logger;
import com.jalvedex.core.NetUtils;

/** An ImageView that loads its image from the game server, through the web cache, off the main thread. */
public class LazyImageView extends ImageView implements HttpResponse.Delegate
{
    private String imageUrl;
    private HttpRequest request;

    public LazyImageView(Context context)
    {
        super(context);
    }

    public void setImageUrl(String url)
    {
        this.imageUrl = url;
        byte[] data = AppCache.getWebCache().getCacheWebFile(url);
        if (data != null)
        {
            setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            return;
        }
        this.request = new HttpRequest(NetUtils.createURL(url), true);
        this.request.setDelegate(this);
        this.request.start(true);
    }

    public final void connectionFinished(HttpResponse response)
    {
        // An answer for an image that was replaced since is dropped
        if (response.getRequest() != this.request)
            return;
        AppCache.getWebCache().saveCacheWebFile(this.imageUrl, response.getData());
        setImageBitmap(response.getBitmap());
    }

    public final void connectionFailed(HttpResponse response, int code)
    {
        Logger.w("Failed to load image %s: %d", response.getRequest().getUrl(), code);
    }
}
