package com.jalvedex.view;

import android.content.Context;

/** A player's avatar, loaded like any server image. */
public class UserImageView extends LazyImageView
{
    public UserImageView(Context context)
    {
        super(context);
    }
}
