package com.jalvedex.achievement;

import android.graphics.Bitmap;

import java.util.List;

/** Implemented by the game to hear the answers of its achievement requests. */
public interface PPYAchievementDelegate
{
    void onListSuccess(List<PPYAchievement> achievements);

    void onListFailed();

    void onLoadSuccess(PPYAchievement achievement);

    void onDownloadIconSuccess(Bitmap icon);

    void onUnlockSuccess(boolean unlocked);
}
