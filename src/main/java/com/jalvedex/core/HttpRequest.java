/*
 * Describes one HTTP request (its URL, the cache, dispatch and session-id flags, timeouts, and the
 * delegate for its answer) and places it on the shared queue in Core.connection. start adds the
 * request at the end or the head of that queue, and clear takes it out again. start expects
 * Core.connection to be set, as PPYSocial.initialize does; clear checks it for null.
 */
package com.jalvedex.core;

import java.net.URL;

public class HttpRequest implements Clearable
{
    protected URL url;
    protected boolean cacheable;
    protected boolean dispatchable;
    protected boolean requireSid;
    public int connectTimeout = 10000;
    public int readTimeout = 15000;
    private HttpResponse.Delegate delegate;

    public HttpRequest()
    {
    }

    public HttpRequest(URL url, boolean cacheable)
    {
        this.url = url;
        this.cacheable = cacheable;
    }

    public final void setCacheable(boolean cacheable)
    {
        this.cacheable = cacheable;
    }

    public final void setDispatchable(boolean dispatchable)
    {
        this.dispatchable = dispatchable;
    }

    public final void setRequireSid(boolean requireSid)
    {
        this.requireSid = requireSid;
    }

    public final void setDelegate(HttpResponse.Delegate delegate)
    {
        this.delegate = delegate;
    }

    public final HttpResponse.Delegate getDelegate()
    {
        return this.delegate;
    }

    public final URL getUrl()
    {
        return this.url;
    }

    /** Hands the request to the queue: at its end, or else at its head. */
    public final void start(boolean append)
    {
        if (append)
            Core.connection.appendRequest(this);
        else
            Core.connection.insertRequest(this);
    }

    /** Takes the request out of the queue if it has not been sent yet. */
    public void clear()
    {
        if (Core.connection != null)
            Core.connection.removeRequest(this);
    }

    /**
     * Never expired here; the method isn't final, so subclasses may give requests a lifetime.
     */
    public boolean isExpired()
    {
        return false;
    }
}
