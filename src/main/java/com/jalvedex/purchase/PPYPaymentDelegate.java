package com.jalvedex.purchase;

/** Implemented by the game to hear how its payment ended. */
public interface PPYPaymentDelegate
{
    void onPaymentFinished(PPYPayment payment);

    void onPaymentFailed(PPYPayment payment, int code, String error);

    void onPaymentClosed(PPYPayment payment);
}
