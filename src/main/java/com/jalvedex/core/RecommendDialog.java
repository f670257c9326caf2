/*
 * Asks the user to recommend the app. It shows the caller's message or, if that is empty, a
 * localized HTML default that includes the app name. The positive button posts the shown message
 * to the newsfeed with type 1 for the default text or 2 for the caller's text. The negative button
 * posts nothing.
 */
package com.jalvedex.core;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import com.jalvedex.view.OverlayCustomDialog;

public final class RecommendDialog extends OverlayCustomDialog
    implements OverlayCustomDialog.OnClickListener
{
    private CharSequence message;
    private boolean usingDefaultMessage = false;

    public RecommendDialog(Context context, CharSequence message)
    {
        super(context);
        // The emptiness test is StringUtil.isEmpty, and only when it passes is the default built
        // and flagged.
        if (StringUtil.isEmpty(message))
        {
            message = Html.fromHtml(StringUtil.format(Core.getString("dlg_recommend_message"), AppConfig.appName));
            this.usingDefaultMessage = true;
        }
        this.message = message;
        setMessage(message);
        setTitle(StringUtil.format(Core.getString("dlg_recommend_title"), AppConfig.appName));
        setPositiveButton(Core.getString("button_recommend"), this);
        setNegativeButton(Core.getString("button_cancel"), this);
    }

    protected final int getPreferredVisibility()
    {
        return View.VISIBLE;
    }

    public final void onClick(OverlayCustomDialog dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            int type = this.usingDefaultMessage ? 1 : 2;
            // The message shown in the dialog is the one posted, with null turned into an empty
            // string.
            AppConfig.getInstance().postNewsfeed(StringUtil.nullAsEmpty(this.message), null, type);
        }
    }
}
