/*
 * Confirmation dialog for a PPYPayment. It shows the item's icon, name and description, and once a
 * "papayas" social query answers, it also shows the user's avatar, nickname and remaining balance.
 * The purchase button starts a PaymentRequest with this dialog as its delegate when the balance is
 * unknown or large enough; otherwise it only shows a tip. The dialog then passes finish or failure
 * on to the payment's own delegate. The close and more buttons hide the dialog and report
 * onPaymentClosed, and more also opens a link. papayasLeft is the state shared between the query
 * reply and the button handler.
 */
package com.jalvedex.core;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;
import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.view.LazyImageView;
import com.jalvedex.view.OverlayCustomDialog;
import com.jalvedex.view.UserImageView;

import org.json.JSONObject;

public final class PaymentDialog extends OverlayCustomDialog
    implements PPYPaymentDelegate, PPYSocialQuery.QueryDelegate, OverlayCustomDialog.OnClickListener
{
    private ImageView divider;
    private TextView nicknameView;
    /**
     * -1 means the balance is unknown. onClick lets any negative value through to the purchase
     * request.
     */
    private int papayasLeft = -1;
    private TextView papayasLeftView;
    private PPYPayment payment;
    private UserImageView userImage;
    private LinearLayout userRow;

    public PaymentDialog(Context context, PPYPayment payment)
    {
        super(context);
        this.payment = payment;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout itemRow = new LinearLayout(context);
        itemRow.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(itemRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LazyImageView iconView = new LazyImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Icon sources are tried in order: a positive resource id, then a drawable, then a URL.
        // With none of them the view is GONE and the text starts at the row's left edge.
        if (payment.getIconID() > 0)
            iconView.setImageResource(payment.getIconID());
        else if (payment.getIconDrawable() != null)
            iconView.setImageDrawable(payment.getIconDrawable());
        else if (payment.getIconURL() != null)
            iconView.setImageUrl(payment.getIconURL());
        else
            iconView.setVisibility(View.GONE);
        itemRow.addView(iconView, new LinearLayout.LayoutParams(ThreadUtils.dpToPx(45), ThreadUtils.dpToPx(45)));
        LinearLayout itemText = new LinearLayout(context);
        itemText.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams itemTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemTextParams.leftMargin = ThreadUtils.dpToPx(5);
        itemRow.addView(itemText, itemTextParams);
        TextView nameView = new TextView(context);
        nameView.setText(payment.getName());
        nameView.setTextColor(Color.parseColor("#eca337"));
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setTextSize(16.0F);
        itemText.addView(nameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The description sits inside a ScrollView, so long text can scroll.
        ScrollView scrollView = new ScrollView(context);
        itemText.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView descriptionView = new TextView(context);
        descriptionView.setText(payment.getDescription());
        descriptionView.setTextColor(Color.DKGRAY);
        scrollView.addView(descriptionView);
        this.divider = new ImageView(context);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ThreadUtils.dpToPx(1));
        dividerParams.topMargin = ThreadUtils.dpToPx(2);
        dividerParams.bottomMargin = ThreadUtils.dpToPx(5);
        this.divider.setBackgroundResource(ResourceUtil.drawableID("line"));
        layout.addView(this.divider, dividerParams);
        this.userRow = new LinearLayout(context);
        this.userRow.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(this.userRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.userImage = new UserImageView(context);
        this.userRow.addView(this.userImage, new LinearLayout.LayoutParams(ThreadUtils.dpToPx(45), ThreadUtils.dpToPx(45)));
        LinearLayout userText = new LinearLayout(context);
        userText.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams userTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        userTextParams.leftMargin = ThreadUtils.dpToPx(5);
        this.userRow.addView(userText, userTextParams);
        this.nicknameView = new TextView(context);
        this.nicknameView.setTextColor(Color.BLACK);
        this.nicknameView.setTypeface(Typeface.DEFAULT_BOLD);
        // A long nickname is cut in the middle with an ellipsis.
        this.nicknameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The nickname and balance lines have equal weights, so they share the column's spare
        // height.
        nicknameParams.weight = 1.0F;
        userText.addView(this.nicknameView, nicknameParams);
        this.papayasLeftView = new TextView(context);
        this.papayasLeftView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams papayasLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        papayasLeftParams.weight = 1.0F;
        userText.addView(this.papayasLeftView, papayasLeftParams);
        setView(layout);
        setIcon(ResourceUtil.drawableID("papaya"));
        // The title shows the price, e.g. 50 followed by the localized unit word.
        setTitle(payment.getPapayas() + " " + Core.getString("papayas"));
        setButton(DialogInterface.BUTTON_NEGATIVE, Core.getString("close"), this);
        // The neutral and positive labels get a 16 dp icon drawn before the text.
        setButton(DialogInterface.BUTTON_NEUTRAL, ThreadUtils.prefixWithDrawable(Core.getDrawable("morepapayas"), " " + Core.getString("button_more"), ThreadUtils.dpToPx(16), ThreadUtils.dpToPx(16)), this);
        setButton(DialogInterface.BUTTON_POSITIVE, ThreadUtils.prefixWithDrawable(Core.getDrawable("purchase"), " " + Core.getString("button_purchase"), ThreadUtils.dpToPx(16), ThreadUtils.dpToPx(16)), this);
        // The divider and user row stay hidden until onQueryResponse shows them. If the query
        // fails, they stay hidden and papayasLeft stays -1.
        this.divider.setVisibility(View.GONE);
        this.userRow.setVisibility(View.GONE);
        AppConfig.getInstance().submitQuery(new PPYSocialQuery("papayas", this));
    }

    /**
     * Hides the dialog instead of dismissing it, then tells the payment's own delegate it was
     * closed. The close and more buttons use this path.
     */
    private void hideCallDelegate()
    {
        hide();
        PPYPaymentDelegate delegate = this.payment.getDelegate();
        if (delegate != null)
            delegate.onPaymentClosed(this.payment);
    }

    private void showMorePapayasTips()
    {
        ThreadUtils.showToast(Core.getString("tip_get_more_papayas"), Toast.LENGTH_SHORT);
    }

    protected final int getPreferredVisibility()
    {
        return View.VISIBLE;
    }

    public final void onClick(OverlayCustomDialog dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // The purchase is blocked only when the balance is known and too small. For example,
            // papayasLeft 30 against a price of 50 shows the tip, while -1 or 50 starts the
            // request.
            if ((this.papayasLeft >= 0) && (this.papayasLeft < this.payment.getPapayas()))
            {
                showMorePapayasTips();
            }
            else
            {
                // The loading indicator stays until onPaymentFinished or onPaymentFailed hides it.
                showLoading();
                // This dialog is the request's delegate, so results come back here and are
                // forwarded to the payment's delegate below.
                new PaymentRequest(this.payment, this).start(true);
            }
        }
        else if (which == DialogInterface.BUTTON_NEUTRAL)
        {
            hideCallDelegate();
            // The link is opened from a posted runnable, which runs after the hide and the closed
            // callback.
            ThreadUtils.post(new Runnable()
            {
                public final void run()
                {
                    ActivityHelper.openPRIALink(null, "static_getpapayas");
                }
            });
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            hideCallDelegate();
        }
    }

    public final void onPaymentClosed(PPYPayment payment)
    {
    }

    /**
     * Hides the dialog, passes code and message unchanged to the payment's delegate, then logs
     * them.
     */
    public final void onPaymentFailed(PPYPayment payment, int code, String error)
    {
        hideLoading();
        hide();
        PPYPaymentDelegate delegate = payment.getDelegate();
        if (delegate != null)
            delegate.onPaymentFailed(payment, code, error);
        Logger.w("onPaymentFailed: %d, %s", code, error);
    }

    /**
     * Hides the dialog and passes the finished payment, with the transaction id and receipt set by
     * PaymentRequest, to the payment's delegate.
     */
    public final void onPaymentFinished(PPYPayment payment)
    {
        hideLoading();
        hide();
        PPYPaymentDelegate delegate = payment.getDelegate();
        if (delegate != null)
            delegate.onPaymentFinished(payment);
    }

    /**
     * Left empty, so the user row stays hidden and purchases go ahead without a balance check.
     */
    public final void onQueryFailed(PPYSocialQuery query, String error)
    {
    }

    public final void onQueryResponse(PPYSocialQuery query, JSONObject response)
    {
        this.divider.setVisibility(View.VISIBLE);
        this.userRow.setVisibility(View.VISIBLE);
        // The avatar URL uses the current session's uid.
        this.userImage.setImageUrl(StringUtil.format("getavatarhead?uid=%d", SessionState.getInstance().getUID()));
        this.nicknameView.setText(SessionState.getInstance().getNickname());
        // A reply without "papayas" counts as a balance of 0, which makes the tip below show for
        // any positive price.
        this.papayasLeft = response.optInt("papayas", 0);
        this.papayasLeftView.setText(this.papayasLeft + " " + Core.getString("text_papayas_left"));
        // The tip shows right away when the balance is under the price, the same test onClick
        // applies.
        if (this.papayasLeft < this.payment.getPapayas())
            showMorePapayasTips();
    }
}
