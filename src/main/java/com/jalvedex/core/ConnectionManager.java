/*
 * Runs the traffic to the game server. Callers queue HttpRequests and call poll, which starts the
 * first request that may go on a named thread and keeps current set until its answer returns.
 * fetch posts the outcome through ThreadUtils to connectionFinished or connectionFailed, which
 * clear current and hand the response to the request's delegate, or to loggedIn for a
 * LoginRequest. After the first login, json_conn polls bring batches of server messages for
 * handleMessage, each poll answer schedules the next poll, and changes in connection state reach
 * the ConnectionDelegates.
 */
package com.jalvedex.core;

import android.content.Context;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request queue and the connection to the game server. Requests go out one at a time in queue
 * order; those that need a session wait for the login. Connection messages travel as json_conn
 * requests, and their answers carry the messages that the server has for the player.
 */
public class ConnectionManager implements HttpResponse.Delegate
{
    // Connection message types
    public static final int MSG_POLL = 0;
    public static final int MSG_FEATURE_VISIBLE = 109;
    public static final int MSG_DB_UPDATE = 110;
    public static final int MSG_CHECK_UPDATE = 111;
    public static final int MSG_PAGES = 112;
    /**
     * Milliseconds between one poll answer and the next poll request.
     */
    static final int POLL_INTERVAL = 5000;

    protected final String name;
    protected final Context context;
    private final LinkedList<HttpRequest> requests = new LinkedList<HttpRequest>();
    private final ArrayList<ConnectionDelegate> delegates = new ArrayList<ConnectionDelegate>();
    /**
     * Cleared only by done, when the matching response arrives.
     */
    private HttpRequest current;
    private boolean established;
    /**
     * Set by the first successful login, so a repeated login does not start a second poll loop.
     */
    private boolean polling;

    public ConnectionManager(String name, Context context)
    {
        this.name = name;
        this.context = context;
    }

    public synchronized void appendRequest(HttpRequest request)
    {
        this.requests.add(request);
    }

    public synchronized void appendRequests(List<HttpRequest> list)
    {
        this.requests.addAll(list);
    }

    public synchronized void insertRequest(HttpRequest request)
    {
        this.requests.addFirst(request);
    }

    public synchronized void insertRequests(List<HttpRequest> list)
    {
        this.requests.addAll(0, list);
    }

    public synchronized boolean removeRequest(HttpRequest request)
    {
        return this.requests.remove(request);
    }

    /** Sends the first request that may go now; one request is on its way at a time. */
    public synchronized void poll()
    {
        if (this.current != null)
            return;
        Iterator<HttpRequest> iterator = this.requests.iterator();
        while (iterator.hasNext())
        {
            final HttpRequest request = iterator.next();
            // Each expired request met before a sendable one is removed and failed with code -1
            // through a posted call.
            if (request.isExpired())
            {
                // An expired request is not sent: its delegate hears that it failed
                iterator.remove();
                ThreadUtils.post(new Runnable()
                {
                    public final void run()
                    {
                        connectionFailed(new HttpResponse(request, null), -1);
                    }
                });
            }
            else if (!request.requireSid || SessionState.getInstance().isConnected())
            {
                iterator.remove();
                this.current = request;
                // The network call runs on its own thread named after the manager, so it never
                // holds the lock.
                new Thread(this.name)
                {
                    @Override
                    public final void run()
                    {
                        fetch(request);
                    }
                }
                .start();
                return;
            }
        }
    }

    private void fetch(HttpRequest request)
    {
        byte[] data = null;
        int code = -1;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            String sid = SessionState.getInstance().getSessionKey();
            // Once a login has set the session key, it goes with every request, including those
            // that do not require a session.
            if (sid != null)
                connection.setRequestProperty("X-Session", sid);
            code = connection.getResponseCode();
            // Only a 200 answer reads the body; any other status leaves data null, which is then
            // reported as a failure with that status. An exception thrown before the status was
            // read leaves it at -1.
            if (code == HttpURLConnection.HTTP_OK)
                data = CodecUtils.dataFromStream(connection.getInputStream());
            connection.disconnect();
        }
        catch (Exception e)
        {
            Logger.w(e, "Request failed: %s", request.getUrl());
        }
        final HttpResponse response = new HttpResponse(request, data);
        final int status = code;
        ThreadUtils.post(new Runnable()
        {
            public final void run()
            {
                if (response.getData() != null)
                    connectionFinished(response);
                else
                    connectionFailed(response, status);
            }
        });
    }

    private synchronized HttpRequest done(HttpResponse response)
    {
        // Checks identity, so a response for a request that is not the current one, such as an
        // expired request failed from poll, does not clear the slot of the request in flight.
        if (this.current == response.getRequest())
            this.current = null;
        return response.getRequest();
    }

    public void connectionFinished(HttpResponse response)
    {
        HttpRequest request = done(response);
        // A login answer fills the session instead of going to a delegate, so the delegate of a
        // LoginRequest is not called on success.
        if (request instanceof LoginRequest)
            loggedIn(NetUtils.parseJsonObject(StringUtil.utf8String(response.getData(), null)));
        else if (request.getDelegate() != null)
            request.getDelegate().connectionFinished(response);
    }

    public void connectionFailed(HttpResponse response, int code)
    {
        HttpRequest request = done(response);
        if (request.getDelegate() != null)
            request.getDelegate().connectionFailed(response, code);
    }

    /** The json_login answer fills the session; then the connection starts polling for messages. */
    private void loggedIn(JSONObject json)
    {
        if (json == null)
            return;
        SessionState session = SessionState.getInstance();
        // A missing sid leaves the session key null, a missing uid gives 0, and a missing app_id
        // keeps the previous appId.
        session.setSessionKey(json.optString("sid", null));
        session.setUID(json.optInt("uid"));
        session.setNickname(json.optString("nickname", null));
        AppConfig.appId = json.optInt("app_id", AppConfig.appId);
        Core.getSession().update(json.optJSONArray("friends"));
        if (!this.polling)
        {
            this.polling = true;
            send(MSG_POLL);
        }
    }

    public synchronized void addConnectionDelegate(ConnectionDelegate delegate)
    {
        if (!this.delegates.contains(delegate))
            this.delegates.add(delegate);
    }

    public synchronized void removeConnectionDelegate(ConnectionDelegate delegate)
    {
        this.delegates.remove(delegate);
    }

    private void setEstablished(boolean established)
    {
        ArrayList<ConnectionDelegate> list;
        synchronized (this)
        {
            // Repeated successes or failures notify nobody; only a switch between the two states
            // does.
            if (this.established == established)
                return;
            this.established = established;
            list = new ArrayList<ConnectionDelegate>(this.delegates);
        }
        for (ConnectionDelegate delegate : list)
        {
            if (established)
                delegate.onConnectionEstablished();
            else
                delegate.onConnectionLost();
        }
    }

    /** Sends a message to the server; the answer hands the server's messages to their handlers. */
    public void send(final int type, Object... args)
    {
        JSONArray message = new JSONArray().put(type);
        for (Object arg : args)
            message.put(arg);
        // The message goes as a JSON array in the m parameter: send(MSG_POLL) gives [0], which is
        // sent as json_conn?m=%5B0%5D.
        HttpRequest request = new HttpRequest(NetUtils.createURL("json_conn?m=" + Uri.encode(message.toString())), false);
        request.setRequireSid(true);
        request.setDelegate(new HttpResponse.Delegate()
        {
            public final void connectionFinished(HttpResponse response)
            {
                setEstablished(true);
                try
                {
                    JSONArray messages = new JSONArray(StringUtil.utf8String(response.getData(), "[]"));
                    // Each entry of the answer is one message array whose first element is its
                    // type; an entry that is not an array throws and ends the batch, leaving the
                    // rest unhandled.
                    for (int i = 0; i < messages.length(); i++)
                        handleMessage(messages.getJSONArray(i));
                }
                catch (Exception e)
                {
                    Logger.w(e, "Failed to handle messages");
                }
                schedulePoll(type);
            }

            public final void connectionFailed(HttpResponse response, int code)
            {
                setEstablished(false);
                schedulePoll(type);
            }
        });
        appendRequest(request);
        poll();
    }

    private void schedulePoll(int type)
    {
        // Only poll messages reschedule, so each answered or failed poll leads to the next poll 5
        // seconds later, while other message types are sent once.
        if (type == MSG_POLL)
            ThreadUtils.postDelayed(new Runnable()
            {
                public final void run()
                {
                    send(MSG_POLL);
                }
            }
            , POLL_INTERVAL);
    }

    protected void handleMessage(JSONArray message)
    {
        // A message without a numeric first element reads as 0 and falls to the default branch,
        // because MSG_POLL has no case.
        switch (message.optInt(0))
        {
        case MSG_FEATURE_VISIBLE:
            WebDatabaseManager.getInstance().updateFeatureVisible(toVector(message));
            break;
        case MSG_DB_UPDATE:
            WebDatabaseManager.getInstance().serverPushedUpdate(toVector(message));
            break;
        case MSG_CHECK_UPDATE:
            PageManager.getInstance().checkUpdateRequest(toVector(message));
            break;
        case MSG_PAGES:
            // Page updates get the raw array, while the other handlers get it converted by
            // toVector, with the type element included.
            PageManager.getInstance().updatePages(message);
            break;
        default:
            Logger.w("Unknown message %s", message);
        }
    }

    static Vector<Object> toVector(JSONArray array)
    {
        Vector<Object> vector = new Vector<Object>();
        for (int i = 0; i < array.length(); i++)
        {
            Object value = array.opt(i);
            // Nested arrays are converted recursively: [112, [1, 2]] becomes a Vector holding 112
            // and a Vector of 1 and 2, and other values are kept as they are.
            vector.add(value instanceof JSONArray ? toVector((JSONArray) value) : value);
        }
        return vector;
    }
}
