/*
 * The final fields hold what the game supplies when it creates the payment: name, description,
 * price, its own JSON payload, and the delegate that hears the outcome. The other fields are
 * filled in later through setters: three icon forms (a resource id, a drawable or a URL), the
 * transaction id and the receipt. None of these values is checked, so any of them may be null or
 * 0.
 */
package com.jalvedex.purchase;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/** An item that the game sells for papayas; the transaction id and receipt come with a finished payment. */
public final class PPYPayment
{
    private final String name;
    private final String description;
    private final int papayas;
    private final JSONObject payload;
    private final PPYPaymentDelegate delegate;
    /**
     * Stays 0, which is never a valid resource id, until a setter gives it one.
     */
    private int iconID;
    private Drawable iconDrawable;
    private String iconURL;
    /**
     * Null until set; the receipt below starts the same way.
     */
    private String transactionID;
    private String receipt;

    public PPYPayment(String name, String description, int papayas, JSONObject payload, PPYPaymentDelegate delegate)
    {
        this.name = name;
        this.description = description;
        this.papayas = papayas;
        this.payload = payload;
        this.delegate = delegate;
    }

    public final String getName()
    {
        return this.name;
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final int getPapayas()
    {
        return this.papayas;
    }

    /**
     * The object is returned as is, not copied, so changes the caller makes to it show up in the
     * payment.
     */
    public final JSONObject getPayload()
    {
        return this.payload;
    }

    public final PPYPaymentDelegate getDelegate()
    {
        return this.delegate;
    }

    public final int getIconID()
    {
        return this.iconID;
    }

    public final void setIconID(int iconID)
    {
        this.iconID = iconID;
    }

    public final Drawable getIconDrawable()
    {
        return this.iconDrawable;
    }

    public final void setIconDrawable(Drawable iconDrawable)
    {
        this.iconDrawable = iconDrawable;
    }

    public final String getIconURL()
    {
        return this.iconURL;
    }

    public final void setIconURL(String iconURL)
    {
        this.iconURL = iconURL;
    }

    public final String getTransactionID()
    {
        return this.transactionID;
    }

    public final void setTransactionID(String transactionID)
    {
        this.transactionID = transactionID;
    }

    public final String getReceipt()
    {
        return this.receipt;
    }

    public final void setReceipt(String receipt)
    {
        this.receipt = receipt;
    }
}
