/*
 * Drives the payment and recommend dialogs through their real views under Robolectric, against the
 * game server set up by SocialTestBase. The test class is its own PPYPaymentDelegate, so each
 * payment callback appends one string to events, and the tests assert on that list after waitFor
 * has idled the main looper. find and text locate controls by the end of their visible text
 * instead of by id. pay does the setup that every payment test needs: a login, a balance for user
 * 1001, and a shown dialog for an item that costs 30 papayas.
 */
package com.jalvedex.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends SocialTestBase implements PPYPaymentDelegate
{
    /**
     * Callback log in arrival order; each test gets a new instance, so it starts empty.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Records the transaction id and only whether a receipt exists, e.g. "finished T1 true".
     */
    public void onPaymentFinished(PPYPayment payment) { events.add("finished " + payment.getTransactionID() + " " + (payment.getReceipt() != null)); }
    public void onPaymentFailed(PPYPayment payment, int code, String error) { events.add("failed " + error); }
    public void onPaymentClosed(PPYPayment payment) { events.add("closed"); }

    /**
     * Pre-order depth-first search: the view itself is tested before its children, and the first
     * match in child order wins; the result is null when nothing in the tree matches.
     */
    static View find(View view, Predicate<View> test)
    {
        if (test.test(view))
            return view;
        // The instanceof check in the loop condition keeps leaf views from being cast to
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null)
                return found;
        }
        return null;
    }

    static View text(Dialog dialog, String end)
    {
        // Matching by suffix finds a label such as one ending in "50 papayas left" whatever text
        // comes before it; isShown limits matches to views that are visible together with all
        // their ancestors.
        return find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().endsWith(end));
    }

    private PaymentDialog pay(int papayas)
    {
        login();
        // The balance is set on the server before the dialog is created.
        server.givePapayas(1001, papayas);
        // The activity is built and set up so the dialog has a live window; the item costs 30
        // papayas, and the balances in the tests are chosen around that price.
        PaymentDialog dialog = new PaymentDialog(Robolectric.buildActivity(Activity.class).setup().get(), new PPYPayment("Sword", "Sharp", 30, null, this));
        dialog.show();
        return dialog;
    }

    @Test
    public void purchaseWithEnoughPapayasFinishesWithTransaction()
    {
        PaymentDialog dialog = pay(50);
        assertNotNull(text(dialog, "Sword"));
        // The balance label appears asynchronously, so the test waits for it before pressing
        // Purchase.
        waitFor(() -> text(dialog, "50 papayas left") != null);
        assertNotNull(text(dialog, "player1001"));
        text(dialog, "Purchase").performClick();
        waitFor(() -> !events.isEmpty());
        assertEquals("finished T1 true", events.get(0));
        // 50 minus the price of 30 leaves 20 on the server.
        assertEquals(20, server.papayas(1001));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void purchaseRefusedByTheServerFails()
    {
        PaymentDialog dialog = pay(0);
        // Purchase is clicked without waiting for the balance label; the server refuses, and its
        // error text reaches onPaymentFailed verbatim.
        text(dialog, "Purchase").performClick();
        waitFor(() -> !events.isEmpty());
        assertEquals("failed Not enough papayas: 0 of 30", events.get(0));
    }

    @Test
    public void tooFewPapayasShowTheTipInsteadOfPaying()
    {
        PaymentDialog dialog = pay(10);
        waitFor(() -> text(dialog, "10 papayas left") != null);
        // 10 is below the price of 30, so the tip is toasted once the balance is known and again
        // when Purchase is clicked.
        String tip = "You do not have enough papayas. Tap More to get some.";
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // Resetting the toast shadow proves that the next assertion sees a new toast rather than
        // the first one.
        ShadowToast.reset();
        text(dialog, "Purchase").performClick();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // No purchase request reaches the server, and the dialog stays open.
        assertEquals(0, sent("json_iap"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void moreOpensTheGetPapayasPageAndCloseTellsTheGame()
    {
        PaymentDialog dialog = pay(0);
        text(dialog, "More").performClick();
        // The get-papayas page opens in another dialog, detected by the latest dialog no longer
        // being the payment dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        WebView page = (WebView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof WebView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Get papayas"));
        // A second dialog on the same context checks Close; afterwards the log holds two "closed"
        // entries and neither dialog is showing.
        PaymentDialog other = new PaymentDialog(dialog.getContext(), new PPYPayment("Shield", "", 5, null, this));
        other.show();
        text(other, "Close").performClick();
        assertEquals(List.of("closed", "closed"), events);
        assertFalse(dialog.isShowing() || other.isShowing());
    }

    @Test
    public void recommendPostsTheOwnMessageOrTheDefaultOne()
    {
        login();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A message given to the constructor is posted as it is, while null selects the default
        // text.
        RecommendDialog own = new RecommendDialog(game, "Try it");
        own.show();
        text(own, "Recommend").performClick();
        // The dialog is closed right after the click, while the post still travels asynchronously.
        assertFalse(own.isShowing());
        waitFor(() -> server.newsfeed.size() == 1);
        RecommendDialog byDefault = new RecommendDialog(game, null);
        byDefault.show();
        text(byDefault, "Recommend").performClick();
        waitFor(() -> server.newsfeed.size() == 2);
        // The own message is posted with type "2" and the default one with type "1".
        assertEquals("Try it", server.newsfeed.get(0).optString("message"));
        assertEquals("2", server.newsfeed.get(0).optString("type"));
        assertEquals("I am playing Sample Game. Come and play with me!", server.newsfeed.get(1).optString("message"));
        assertEquals("1", server.newsfeed.get(1).optString("type"));
    }

    @Test
    public void cancelClosesWithoutPosting()
    {
        login();
        RecommendDialog dialog = new RecommendDialog(Robolectric.buildActivity(Activity.class).setup().get(), "Try it");
        dialog.show();
        text(dialog, "Cancel").performClick();
        waitFor(() -> true);
        assertFalse(dialog.isShowing());
        // Cancel sends no newsfeed request.
        assertEquals(0, sent("newsfeed"));
    }
}
