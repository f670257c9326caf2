/*
 * Adapts a list of rich notifications to inbox rows, reading the list in reverse so its last
 * element is the top row. Each row is a vertical layout of three text views filled with subject,
 * content and date. The list is stored as given, so changes to it show after notifyDataSetChanged.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The inbox's rows: subject, text and date of each notification, newest (last in the list) first.
 */
public class NotificationListAdapter extends BaseAdapter {

    private final Context context;
    private final List<RichNotification> notifications;

    public NotificationListAdapter(Context context, List<RichNotification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public RichNotification getItem(int position) {
        // Position 0 maps to the last element: with 5 notifications, position 0 reads index 4 and
        // position 4 reads index 0.
        return notifications.get(notifications.size() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not anything of the notification, so ids shift as
        // notifications are added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has its three text views and bold subject, so only a null
        // convertView builds a new row.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // 8 dp is converted to pixels for the screen density and used as padding on every
            // side.
            int padding = RichNotificationDetailsActivity.dpToPx(context, 8);
            row.setPadding(padding, padding, padding, padding);
            for (int i = 0; i < 3; i++) {
                row.addView(new TextView(context));
            }
            ((TextView) row.getChildAt(0)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        RichNotification richNotification = getItem(position);
        ((TextView) row.getChildAt(0)).setText(richNotification.getSubject());
        ((TextView) row.getChildAt(1)).setText(richNotification.getContent());
        ((TextView) row.getChildAt(2)).setText(richNotification.getDate());
        return row;
    }
}
