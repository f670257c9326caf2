/*
 * Main-thread helpers: queueing tasks on the main looper, at once or after a delay in
 * milliseconds, or running them directly when already there; also toasts from any thread,
 * dp-to-pixel conversion, and text prefixed by an image.
 */
package com.jalvedex.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.Toast;

public final class ThreadUtils
{
    public static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, int delayMillis)
    {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** Runs the task on the handler's (main) thread: at once when already there. */
    public static void runInHandlerThread(Runnable runnable)
    {
        // On the main thread the task has run when this returns; elsewhere it is only queued.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            post(runnable);
    }

    public static void showToast(final String text, final int duration)
    {
        runInHandlerThread(new Runnable()
        {
            public final void run()
            {
                Toast.makeText(Core.getApplicationContext(), text, duration).show();
            }
        });
    }

    /** Density independent pixels to real ones. */
    public static int dpToPx(int dp)
    {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, which gives 5
        // px.
        return (int) (dp * Core.getApplicationContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    /** The text with the drawable, sized width x height, in front of it. */
    public static CharSequence prefixWithDrawable(Drawable drawable, String text, int width, int height)
    {
        if (drawable == null)
            return text;
        drawable.setBounds(0, 0, width, height);
        // U+FFFC is the placeholder character the ImageSpan draws over; the bounds set above give
        // the drawable its size.
        SpannableString spannable = new SpannableString("\uFFFC" + text);
        spannable.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
