package com.jalvedex.core;

import android.content.Context;
import android.text.Html;

import com.jalvedex.view.OverlayCustomDialog;

public final class RecommendDialog extends OverlayCustomDialog
    implements OverlayCustomDialog.OnClickListener
{
    private CharSequence message;
    private boolean usingDefaultMessage = false;

    public RecommendDialog(Context paramContext, CharSequence paramCharSequence)
    {
        super(paramContext);
        if (StringUtil.isEmpty(paramCharSequence))
        {
            paramCharSequence = Html.fromHtml(StringUtil.format(Core.getString("dlg_recommend_message"), new Object[] { AppConfig.appName }));
            this.usingDefaultMessage = true;
        }
        this.message = paramCharSequence;
        setMessage(paramCharSequence);
        setTitle(StringUtil.format(Core.getString("dlg_recommend_title"), new Object[] { AppConfig.appName }));
        setPositiveButton(Core.getString("button_recommend"), this);
        setNegativeButton(Core.getString("button_cancel"), this);
    }

    protected final int getPreferredVisibility()
    {
        return 0;
    }

    public final void onClick(OverlayCustomDialog paramOverlayCustomDialog, int paramInt)
    {
        if (paramInt == -1)
        {
            AppConfig localAppConfig = AppConfig.getInstance();
            int i = this.usingDefaultMessage ? 1 : 2;
            localAppConfig.postNewsfeed(StringUtil.nullAsEmpty(this.message), null, i);
        }
    }
}
