/*
 * Keeps the ids of achievement unlocks that the server has not yet confirmed in a one-column
 * SQLite table, so they survive restarts until they are deleted.
 */
package com.jalvedex.core;

import android.database.Cursor;

/** The unlocks that the server has not confirmed yet, kept across restarts. */
public final class AchievementDatabase extends SqlDatabase
{
    public AchievementDatabase()
    {
        // With the identifier social, the file is named social.achievement.db.
        super(AppInfo.identifier + ".achievement.db");
    }

    @Override
    protected final void createInitialTables()
    {
        super.createInitialTables();
        createTable("create table if not exists unlock (aid INTEGER PRIMARY KEY)");
    }

    public final void addAchievement(int aid)
    {
        // aid is the primary key, so adding the same id twice keeps a single row.
        update("INSERT OR IGNORE INTO unlock (aid) VALUES (?)", new Object[] { aid });
    }

    public final void deleteAchievement(int aid)
    {
        update("DELETE FROM unlock WHERE aid=?", new Object[] { aid });
    }

    public final void clearAchievements()
    {
        update("DELETE FROM unlock");
    }

    /** The pending unlocks as a comma separated list. */
    public final synchronized String stringList()
    {
        StringBuilder list = new StringBuilder();
        Cursor cursor = this.db.rawQuery("SELECT aid FROM unlock ORDER BY aid", null);
        while (cursor.moveToNext())
            list.append(list.length() > 0 ? "," : "").append(cursor.getInt(0));
        cursor.close();
        return list.toString();
    }
}
