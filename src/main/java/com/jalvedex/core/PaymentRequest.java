package com.jalvedex.core;

import android.net.Uri;

import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;

import org.json.JSONObject;

public final class PaymentRequest extends HttpRequest
    implements HttpResponse.Delegate, Clearable
{
    private PPYPayment payment;
    private PPYPaymentDelegate paymentDelegate;
    private long startTime;

    public PaymentRequest(PPYPayment paramPPYPayment, PPYPaymentDelegate paramPPYPaymentDelegate)
    {
        this.startTime = System.currentTimeMillis();
        this.payment = paramPPYPayment;
        this.paymentDelegate = paramPPYPaymentDelegate;
        if (this.paymentDelegate == null)
            this.paymentDelegate = paramPPYPayment.getDelegate();
        setCacheable(false);
        setDispatchable(true);
        setRequireSid(true);
        setDelegate(this);
        StringBuilder localStringBuilder = new StringBuilder("json_iap?x=");
        JSONObject localJSONObject = new JSONObject();
        try
        {
            localJSONObject.put("name", this.payment.getName());
            localJSONObject.put("desc", this.payment.getDescription());
            localJSONObject.put("ppys", this.payment.getPapayas());
            if (this.payment.getPayload() != null)
                localJSONObject.put("payload", this.payment.getPayload().toString());
            localJSONObject.put("secret", (int)(System.currentTimeMillis() / 1000.0D));
        }
        catch (Exception localException)
        {
            Logger.e("Failed to construct payment request: " + localException);
        }
        String str = NetUtils.encrypt(localJSONObject.toString());
        this.url = NetUtils.createURL(localStringBuilder.append(Uri.encode(str)).toString());
        this.startTime = System.currentTimeMillis();
    }

    public final void connectionFailed(HttpResponse paramHttpResponse, int paramInt)
    {
        if (this.paymentDelegate != null)
            this.paymentDelegate.onPaymentFailed(this.payment, 0, "Failed to finish payment");
    }

    public final void connectionFinished(HttpResponse paramHttpResponse)
    {
        if (this.paymentDelegate != null)
        {
            try
            {
                JSONObject localJSONObject = NetUtils.parseJsonObject(NetUtils.decrypt(StringUtil.utf8String(paramHttpResponse.getData(), null)));
                int i = localJSONObject.optInt("status", 0);
                if (i > 0)
                {
                    this.payment.setTransactionID(localJSONObject.optString("tid", null));
                    this.payment.setReceipt(localJSONObject.optString("receipt", null));
                    this.paymentDelegate.onPaymentFinished(this.payment);
                }
                else
                {
                    this.paymentDelegate.onPaymentFailed(this.payment, i, localJSONObject.optString("error", "Invalid server response"));
                }
            }
            catch (Exception localException)
            {
                Logger.w(localException, "Failed to process");
                this.paymentDelegate.onPaymentFailed(this.payment, 0, "Internal error: " + localException);
            }
        }
    }

    public final boolean isExpired()
    {
        return System.currentTimeMillis() - this.startTime > 15000L;
    }
}
