package com.jalvedex.core;

import android.app.Application;
import android.content.Context;

import java.util.List;

public final class LoginRequestQueue extends ConnectionManager
{
    private int loginInterval = 1500;
    private LoginRequest loginRequest;

    public LoginRequestQueue(String paramString, Context paramContext)
    {
        super(paramString, paramContext);
    }

    private void increateLoginInterval()
    {
        if (2 * this.loginInterval < 45000)
            this.loginInterval *= 2;
    }

    public final void appendRequest(HttpRequest paramHttpRequest)
    {
        super.appendRequest(paramHttpRequest);
        poll();
    }

    public final void appendRequests(List<HttpRequest> paramList)
    {
        super.appendRequests(paramList);
        poll();
    }

    public final void connectionFailed(HttpResponse paramHttpResponse, int paramInt)
    {
        if (paramHttpResponse.getRequest() == this.loginRequest)
        {
            this.loginRequest = null;
            increateLoginInterval();
            ThreadUtils.postDelayed(new Runnable()
            {
                public final void run()
                {
                    LoginRequestQueue.this.tryLogin();
                }
            }
            , this.loginInterval);
        }
        super.connectionFailed(paramHttpResponse, paramInt);
        poll();
    }

    public final void connectionFinished(HttpResponse paramHttpResponse)
    {
        if (paramHttpResponse.getRequest() == this.loginRequest)
        {
            this.loginRequest = null;
            this.loginInterval = 1500;
        }
        super.connectionFinished(paramHttpResponse);
        poll();
    }

    public final boolean encapsuleHttpInTcp()
    {
        return false;
    }

    public final void insertRequest(HttpRequest paramHttpRequest)
    {
        super.insertRequest(paramHttpRequest);
        poll();
    }

    public final void insertRequests(List<HttpRequest> paramList)
    {
        super.insertRequests(paramList);
        poll();
    }

    public final boolean isLoggingin()
    {
        return this.loginRequest != null;
    }

    public final boolean removeRequest(HttpRequest paramHttpRequest)
    {
        boolean bool = super.removeRequest(paramHttpRequest);
        poll();
        return bool;
    }

    public final synchronized void tryLogin()
    {
        if (this.loginRequest == null)
        {
            Application localApplication = Core.getApplicationContext();
            if ((localApplication != null) && (!DeviceUtil.isNetworkAvailable(localApplication)))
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
                increateLoginInterval();
                return;
            }
            this.loginRequest = new LoginRequest();
            this.loginRequest.start(true);
            if (ActivityHelper.getActiveActivity() != null)
                ThreadUtils.showToast(Core.getString("base_login"), 1);
        }
        poll();
    }
}
