/*
 * Click handler that opens the map at the notification's rule coordinates, handing the strings to
 * the details activity's showOnMap.
 */
package com.ralnevan.sdk;

import android.view.View;

/**
 * Shows a notification's location on a map.
 */
public class MapClickListener implements View.OnClickListener {

    private final RichNotificationDetailsActivity activity;
    private final RichNotification richNotification;

    public MapClickListener(RichNotificationDetailsActivity activity, RichNotification richNotification) {
        this.activity = activity;
        this.richNotification = richNotification;
    }

    @Override
    public void onClick(View view) {
        // The coordinates are read at click time from the notification given at construction,
        // without parsing.
        RichNotificationDetailsActivity.showOnMap(activity, richNotification.getRuleLat(), richNotification.getRuleLon());
    }
}
