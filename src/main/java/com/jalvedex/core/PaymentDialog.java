package com.jalvedex.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
    private int papayasLeft = -1;
    private TextView papayasLeftView;
    private PPYPayment payment;
    private UserImageView userImage;
    private LinearLayout userRow;

    public PaymentDialog(Context paramContext, PPYPayment paramPPYPayment)
    {
        super(paramContext);
        this.payment = paramPPYPayment;
        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        localLinearLayout1.setOrientation(1);
        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
        localLinearLayout2.setOrientation(0);
        localLinearLayout1.addView(localLinearLayout2, new LinearLayout.LayoutParams(-1, -2));
        LazyImageView localLazyImageView = new LazyImageView(paramContext);
        localLazyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (paramPPYPayment.getIconID() > 0)
            localLazyImageView.setImageResource(paramPPYPayment.getIconID());
        else if (paramPPYPayment.getIconDrawable() != null)
            localLazyImageView.setImageDrawable(paramPPYPayment.getIconDrawable());
        else if (paramPPYPayment.getIconURL() != null)
            localLazyImageView.setImageUrl(paramPPYPayment.getIconURL());
        else
            localLazyImageView.setVisibility(8);
        localLinearLayout2.addView(localLazyImageView, new LinearLayout.LayoutParams(ThreadUtils.rp(45), ThreadUtils.rp(45)));
        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setOrientation(1);
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -2);
        localLayoutParams1.leftMargin = ThreadUtils.rp(5);
        localLinearLayout2.addView(localLinearLayout3, localLayoutParams1);
        TextView localTextView1 = new TextView(paramContext);
        localTextView1.setText(paramPPYPayment.getName());
        localTextView1.setTextColor(Color.parseColor("#eca337"));
        localTextView1.setTypeface(Typeface.DEFAULT_BOLD);
        localTextView1.setTextSize(16.0F);
        localLinearLayout3.addView(localTextView1, new LinearLayout.LayoutParams(-2, -2));
        ScrollView localScrollView = new ScrollView(paramContext);
        localLinearLayout3.addView(localScrollView, new LinearLayout.LayoutParams(-2, -2));
        TextView localTextView2 = new TextView(paramContext);
        localTextView2.setText(paramPPYPayment.getDescription());
        localTextView2.setTextColor(-12303292);
        localScrollView.addView(localTextView2);
        this.divider = new ImageView(paramContext);
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, ThreadUtils.rp(1));
        localLayoutParams2.topMargin = ThreadUtils.rp(2);
        localLayoutParams2.bottomMargin = ThreadUtils.rp(5);
        int i = ResourceUtil.drawableID("line");
        this.divider.setBackgroundResource(i);
        localLinearLayout1.addView(this.divider, localLayoutParams2);
        this.userRow = new LinearLayout(paramContext);
        this.userRow.setOrientation(0);
        localLinearLayout1.addView(this.userRow, new LinearLayout.LayoutParams(-1, -2));
        this.userImage = new UserImageView(paramContext);
        this.userRow.addView(this.userImage, new LinearLayout.LayoutParams(ThreadUtils.rp(45), ThreadUtils.rp(45)));
        LinearLayout localLinearLayout4 = new LinearLayout(paramContext);
        localLinearLayout4.setOrientation(1);
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-2, -1);
        localLayoutParams3.leftMargin = ThreadUtils.rp(5);
        this.userRow.addView(localLinearLayout4, localLayoutParams3);
        this.nicknameView = new TextView(paramContext);
        this.nicknameView.setTextColor(-16777216);
        this.nicknameView.setTypeface(Typeface.DEFAULT_BOLD);
        this.nicknameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        localLayoutParams4.weight = 1.0F;
        localLinearLayout4.addView(this.nicknameView, localLayoutParams4);
        this.papayasLeftView = new TextView(paramContext);
        this.papayasLeftView.setTextColor(-16777216);
        LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(-2, -2);
        localLayoutParams5.weight = 1.0F;
        localLinearLayout4.addView(this.papayasLeftView, localLayoutParams5);
        setView(localLinearLayout1);
        setIcon(ResourceUtil.drawableID("papaya"));
        setTitle(paramPPYPayment.getPapayas() + " " + Core.getString("papayas"));
        setButton(-2, Core.getString("close"), this);
        setButton(-3, ThreadUtils.prefixWithDrawable(Core.getDrawable("morepapayas"), " " + Core.getString("button_more"), ThreadUtils.rp(16), ThreadUtils.rp(16)), this);
        setButton(-1, ThreadUtils.prefixWithDrawable(Core.getDrawable("purchase"), " " + Core.getString("button_purchase"), ThreadUtils.rp(16), ThreadUtils.rp(16)), this);
        this.divider.setVisibility(8);
        this.userRow.setVisibility(8);
        PPYSocialQuery localPPYSocialQuery = new PPYSocialQuery("papayas", this);
        AppConfig.getInstance().submitQuery(localPPYSocialQuery);
    }

    private void hideCallDelegate()
    {
        hide();
        PPYPaymentDelegate localPPYPaymentDelegate = this.payment.getDelegate();
        if (localPPYPaymentDelegate != null)
            localPPYPaymentDelegate.onPaymentClosed(this.payment);
    }

    private void showMorePapayasTips()
    {
        ThreadUtils.showToast(Core.getString("tip_get_more_papayas"), 0);
    }

    protected final int getPreferredVisibility()
    {
        return 0;
    }

    public final void onClick(OverlayCustomDialog paramOverlayCustomDialog, int paramInt)
    {
        // -1: purchase, -3: more papayas, -2: close
        if (paramInt == -1)
        {
            if ((this.papayasLeft >= 0) && (this.papayasLeft < this.payment.getPapayas()))
            {
                showMorePapayasTips();
            }
            else
            {
                showLoading();
                new PaymentRequest(this.payment, this).start(true);
            }
        }
        else if (paramInt == -3)
        {
            hideCallDelegate();
            ThreadUtils.post(new Runnable()
            {
                public final void run()
                {
                    ActivityHelper.openPRIALink(null, "static_getpapayas");
                }
            });
        }
        else if (paramInt == -2)
        {
            hideCallDelegate();
        }
    }

    public final void onPaymentClosed(PPYPayment paramPPYPayment)
    {
    }

    public final void onPaymentFailed(PPYPayment paramPPYPayment, int paramInt, String paramString)
    {
        hideLoading();
        hide();
        PPYPaymentDelegate localPPYPaymentDelegate = paramPPYPayment.getDelegate();
        if (localPPYPaymentDelegate != null)
            localPPYPaymentDelegate.onPaymentFailed(paramPPYPayment, paramInt, paramString);
        Logger.w("onPaymentFailed: %d, %s", new Object[] { Integer.valueOf(paramInt), paramString });
    }

    public final void onPaymentFinished(PPYPayment paramPPYPayment)
    {
        hideLoading();
        hide();
        PPYPaymentDelegate localPPYPaymentDelegate = paramPPYPayment.getDelegate();
        if (localPPYPaymentDelegate != null)
            localPPYPaymentDelegate.onPaymentFinished(paramPPYPayment);
    }

    public final void onQueryFailed(PPYSocialQuery paramPPYSocialQuery, String paramString)
    {
    }

    public final void onQueryResponse(PPYSocialQuery paramPPYSocialQuery, JSONObject paramJSONObject)
    {
        this.divider.setVisibility(0);
        this.userRow.setVisibility(0);
        this.userImage.setImageUrl(StringUtil.format("getavatarhead?uid=%d", new Object[] { Integer.valueOf(SessionState.getInstance().getUID()) }));
        this.nicknameView.setText(SessionState.getInstance().getNickname());
        this.papayasLeft = paramJSONObject.optInt("papayas", 0);
        this.papayasLeftView.setText(this.papayasLeft + " " + Core.getString("text_papayas_left"));
        if (this.papayasLeft < this.payment.getPapayas())
            showMorePapayasTips();
    }
}
