/*
 * Builds its whole layout in code: a vertical stack of title row, message, content frame, spinner
 * and button row. Each optional part stays hidden until a setter shows it. The three buttons share
 * parallel arrays, indexed from the Android button constants, that hold the button, its listener,
 * and whether a click also dismisses. Loading disables every button until hideLoading enables them
 * again.
 */
package com.jalvedex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog laid over the game: icon and title, a message or a view, up to three buttons (DialogInterface's
 * BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL) and a loading state. The positive and negative buttons close the dialog;
 * those set with setButton leave that to their listener.
 */
public class OverlayCustomDialog extends Dialog
{
    /**
     * Listener for this dialog's buttons; which is the DialogInterface constant of the clicked
     * button.
     */
    public interface OnClickListener
    {
        void onClick(OverlayCustomDialog dialog, int which);
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentView;
    private final ProgressBar loadingView;
    // Indexed by -which - 1
    private final Button[] buttons = new Button[3];
    private final OnClickListener[] listeners = new OnClickListener[3];
    private final boolean[] closing = new boolean[3];

    public OverlayCustomDialog(Context context)
    {
        super(context);
        // Must come before setContentView, since a window feature can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // This padding and the 48 x 48 icon below are raw pixels, not dp.
        layout.setPadding(16, 16, 16, 16);
        LinearLayout titleRow = new LinearLayout(context);
        this.iconView = new ImageView(context);
        this.iconView.setVisibility(View.GONE);
        titleRow.addView(this.iconView, new LinearLayout.LayoutParams(48, 48));
        this.titleView = new TextView(context);
        this.titleView.setTextColor(Color.BLACK);
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleRow.addView(this.titleView);
        layout.addView(titleRow);
        this.messageView = new TextView(context);
        this.messageView.setTextColor(Color.DKGRAY);
        this.messageView.setVisibility(View.GONE);
        layout.addView(this.messageView);
        this.contentView = new FrameLayout(context);
        layout.addView(this.contentView);
        this.loadingView = new ProgressBar(context);
        this.loadingView.setVisibility(View.GONE);
        layout.addView(this.loadingView);
        LinearLayout buttonRow = new LinearLayout(context);
        layout.addView(buttonRow);
        // BUTTON_POSITIVE is -1, BUTTON_NEGATIVE -2 and BUTTON_NEUTRAL -3, so -which - 1 maps them
        // to slots 0, 1 and 2. The loop order places positive, neutral and negative from left to
        // right.
        for (final int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE })
        {
            Button button = new Button(context);
            button.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener()
            {
                public final void onClick(View view)
                {
                    // The listener is looked up at click time, so a later setButton call changes
                    // what an existing button does.
                    OnClickListener listener = OverlayCustomDialog.this.listeners[-which - 1];
                    if (listener != null)
                        listener.onClick(OverlayCustomDialog.this, which);
                    // The listener, if any, runs first, and only then does a closing button
                    // dismiss the dialog.
                    if (OverlayCustomDialog.this.closing[-which - 1])
                        dismiss();
                }
            });
            // Width 0 with weight 1 splits the row evenly among the visible buttons; gone ones
            // take no space.
            buttonRow.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            this.buttons[-which - 1] = button;
        }
        setContentView(layout);
    }

    public void setView(View view)
    {
        this.contentView.removeAllViews();
        this.contentView.addView(view);
    }

    public void setIcon(int resId)
    {
        this.iconView.setImageResource(resId);
        this.iconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        this.titleView.setText(title);
    }

    public void setMessage(CharSequence message)
    {
        this.messageView.setText(message);
        this.messageView.setVisibility(View.VISIBLE);
    }

    public void setButton(int which, CharSequence text, OnClickListener listener)
    {
        // which must be one of the three button constants; any other value falls outside the
        // arrays.
        this.buttons[-which - 1].setText(text);
        this.buttons[-which - 1].setVisibility(View.VISIBLE);
        // Leaves the closing flag alone, so a button set only here closes the dialog just when an
        // earlier positive or negative setter already marked its slot; nothing ever clears a flag.
        this.listeners[-which - 1] = listener;
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener)
    {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        // Slot 0 is BUTTON_POSITIVE's: -(-1) - 1.
        this.closing[0] = true;
    }

    public void setNegativeButton(CharSequence text, OnClickListener listener)
    {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
        // Slot 1 is BUTTON_NEGATIVE's: -(-2) - 1.
        this.closing[1] = true;
    }

    public void showLoading()
    {
        this.loadingView.setVisibility(View.VISIBLE);
        // Hidden buttons are disabled too, so every button keeps the same enabled state.
        for (Button button : this.buttons)
            button.setEnabled(false);
    }

    public void hideLoading()
    {
        this.loadingView.setVisibility(View.GONE);
        for (Button button : this.buttons)
            button.setEnabled(true);
    }
}
