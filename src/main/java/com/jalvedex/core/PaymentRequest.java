/*
 * HTTP request that submits a PPYPayment. The constructor encrypts a JSON object of name,
 * description, price, optional payload and a timestamp in seconds, then URL-encodes it into the x
 * parameter of json_iap. The decrypted JSON reply decides the outcome: a positive status stores
 * tid and receipt on the payment and reports finish, and anything else reports failure. When no
 * delegate is given, the payment's own delegate is used. isExpired lets callers drop a request
 * more than 15 seconds old.
 */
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

    public PaymentRequest(PPYPayment payment, PPYPaymentDelegate paymentDelegate)
    {
        this.startTime = System.currentTimeMillis();
        this.payment = payment;
        this.paymentDelegate = paymentDelegate;
        // With a null delegate argument, results go straight to the payment's own delegate.
        if (this.paymentDelegate == null)
            this.paymentDelegate = payment.getDelegate();
        setCacheable(false);
        setDispatchable(true);
        setRequireSid(true);
        setDelegate(this);
        JSONObject json = new JSONObject();
        try
        {
            json.put("name", this.payment.getName());
            json.put("desc", this.payment.getDescription());
            json.put("ppys", this.payment.getPapayas());
            if (this.payment.getPayload() != null)
                json.put("payload", this.payment.getPayload().toString());
            // Whole seconds since the epoch, e.g. 123456789 ms gives 123456.
            json.put("secret", (int)(System.currentTimeMillis() / 1000.0D));
        }
        catch (Exception e)
        {
            // If a put throws, the partly built JSON is still encrypted and sent below.
            Logger.e("Failed to construct payment request: " + e);
        }
        // Uri.encode escapes the encrypted text so it can sit in the query string.
        this.url = NetUtils.createURL("json_iap?x=" + Uri.encode(NetUtils.encrypt(json.toString())));
        // Set again here, so expiry counts from when the URL was ready.
        this.startTime = System.currentTimeMillis();
    }

    public final void connectionFailed(HttpResponse response, int code)
    {
        // A connection failure always reports code 0 with a fixed message.
        if (this.paymentDelegate != null)
            this.paymentDelegate.onPaymentFailed(this.payment, 0, "Failed to finish payment");
    }

    public final void connectionFinished(HttpResponse response)
    {
        if (this.paymentDelegate != null)
        {
            try
            {
                JSONObject json = NetUtils.parseJsonObject(NetUtils.decrypt(StringUtil.utf8String(response.getData(), null)));
                // A missing status counts as 0, so it takes the failure branch with code 0.
                int status = json.optInt("status", 0);
                if (status > 0)
                {
                    this.payment.setTransactionID(json.optString("tid", null));
                    this.payment.setReceipt(json.optString("receipt", null));
                    this.paymentDelegate.onPaymentFinished(this.payment);
                }
                else
                {
                    // The server's error text is used when present, otherwise "Invalid server
                    // response".
                    this.paymentDelegate.onPaymentFailed(this.payment, status, json.optString("error", "Invalid server response"));
                }
            }
            catch (Exception e)
            {
                Logger.w(e, "Failed to process");
                // Decrypt and parse errors report code 0 with the exception text.
                this.paymentDelegate.onPaymentFailed(this.payment, 0, "Internal error: " + e);
            }
        }
    }

    public final boolean isExpired()
    {
        // Strictly greater than 15000 ms: startTime + 15000 is not yet expired, while + 15001 is.
        return System.currentTimeMillis() - this.startTime > 15000L;
    }
}
