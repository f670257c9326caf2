/*
 * Connection manager that also drives login. tryLogin starts at most one LoginRequest at a time,
 * and each failed or offline attempt schedules another try after a delay that doubles from 1500 ms
 * and stops growing below 45000 ms. A finished login resets the delay. Every append, insert,
 * remove and connection callback calls poll after the superclass work.
 */
package com.jalvedex.core;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import java.util.List;

public final class LoginRequestQueue extends ConnectionManager
{
    /**
     * Retry delay in ms. It steps through 1500, 3000, 6000, 12000 and 24000, then stays at 24000,
     * since doubling that gives 48000.
     */
    private int loginInterval = 1500;
    /**
     * Non-null only while a login this queue started is in flight. isLoggingin reports it, and
     * tryLogin will not start a second one.
     */
    private LoginRequest loginRequest;

    public LoginRequestQueue(String name, Context context)
    {
        super(name, context);
    }

    private void increaseLoginInterval()
    {
        // Doubles only when the result stays under 45000. At 24000 the test 48000 < 45000 fails,
        // so the delay stops growing.
        if (2 * this.loginInterval < 45000)
            this.loginInterval *= 2;
    }

    public final void appendRequest(HttpRequest request)
    {
        super.appendRequest(request);
        poll();
    }

    public final void appendRequests(List<HttpRequest> list)
    {
        super.appendRequests(list);
        poll();
    }

    public final void connectionFailed(HttpResponse response, int code)
    {
        // Identity check: only the exact request this queue started counts as the login.
        if (response.getRequest() == this.loginRequest)
        {
            this.loginRequest = null;
            // The delay is doubled before it is read, so the first retry after a failed login
            // waits 3000 ms.
            increaseLoginInterval();
            ThreadUtils.postDelayed(new Runnable()
            {
                public final void run()
                {
                    LoginRequestQueue.this.tryLogin();
                }
            }
            , this.loginInterval);
        }
        // The superclass still gets the failure for its own handling, after which poll runs.
        super.connectionFailed(response, code);
        poll();
    }

    public final void connectionFinished(HttpResponse response)
    {
        if (response.getRequest() == this.loginRequest)
        {
            this.loginRequest = null;
            // Resets the backoff, so a later login failure again starts from 1500 doubled to 3000
            // ms.
            this.loginInterval = 1500;
        }
        super.connectionFinished(response);
        poll();
    }

    public final boolean encapsulateHttpInTcp()
    {
        return false;
    }

    public final void insertRequest(HttpRequest request)
    {
        super.insertRequest(request);
        poll();
    }

    public final void insertRequests(List<HttpRequest> list)
    {
        super.insertRequests(list);
        poll();
    }

    public final boolean isLoggingin()
    {
        return this.loginRequest != null;
    }

    public final boolean removeRequest(HttpRequest request)
    {
        boolean removed = super.removeRequest(request);
        poll();
        return removed;
    }

    /**
     * Synchronized so two concurrent calls cannot both see a null loginRequest and start two
     * logins.
     */
    public final synchronized void tryLogin()
    {
        if (this.loginRequest == null)
        {
            Application application = Core.getApplicationContext();
            // A null application skips the network check and tries to log in anyway.
            if ((application != null) && (!DeviceUtil.isNetworkAvailable(application)))
            {
                // No network yet: retry later with a growing interval
                ThreadUtils.postDelayed(new Runnable()
                {
                    public final void run()
                    {
                        LoginRequestQueue.this.tryLogin();
                    }
                }
                , this.loginInterval);
                // Here the delay is read before doubling, so the first offline retry waits 1500 ms
                // and the next one 3000 ms. This branch returns without polling.
                increaseLoginInterval();
                return;
            }
            this.loginRequest = new LoginRequest();
            this.loginRequest.start(true);
            // The toast appears only when some activity is active.
            if (ActivityHelper.getActiveActivity() != null)
                ThreadUtils.showToast(Core.getString("base_login"), Toast.LENGTH_LONG);
        }
        poll();
    }
}
