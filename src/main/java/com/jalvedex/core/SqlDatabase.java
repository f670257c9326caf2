/*
 * Wraps an SQLiteDatabase, opened from a file or in memory, and prepares a kv table of integer
 * values keyed by text, with a life column. If opening fails, the handle stays null and each
 * method falls back: update returns false, kvInt its default, countForTable 0, and close does
 * nothing. Reads and writes go through methods synchronized on the instance, so calls from several
 * threads don't overlap.
 */
package com.jalvedex.core;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/** An SQLite database, in memory or a file in the app's database folder, with a key-value table. */
public class SqlDatabase
{
    protected SQLiteDatabase db;
    private String dbId;
    private int scope;

    /** Opens the named database file, creating it when missing; a null name opens one in memory. */
    public SqlDatabase(String name)
    {
        try
        {
            this.db = name == null ? SQLiteDatabase.create(null) : Core.getApplicationContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            createInitialTables();
        }
        catch (Exception e)
        {
            Logger.e(e, "Failed to open database %s", name);
        }
    }

    public static SqlDatabase openMemoryDatabase()
    {
        return new SqlDatabase(null);
    }

    public static SqlDatabase openFileDatabase(String name)
    {
        return new SqlDatabase(name);
    }

    protected void createInitialTables()
    {
        // Runs from the base constructor, so an override runs before the subclass's own field
        // initializers.
        createTable("create table if not exists kv (key TEXT PRIMARY KEY, value INTEGER, life INTEGER)");
    }

    protected final void createTable(String sql)
    {
        update(sql);
    }

    public final boolean update(String sql)
    {
        return update(sql, null);
    }

    public final synchronized boolean update(String sql, Object[] args)
    {
        if (this.db == null)
            return false;
        try
        {
            // Android's execSQL with bind arguments rejects a null array, so null selects the
            // plain form.
            if (args == null)
                this.db.execSQL(sql);
            else
                this.db.execSQL(sql, args);
            return true;
        }
        catch (Exception e)
        {
            Logger.w(e, "Failed to update: %s", sql);
            return false;
        }
    }

    public final synchronized int kvInt(String key, int defaultValue)
    {
        if (this.db == null)
            return defaultValue;
        Cursor cursor = this.db.rawQuery("SELECT value FROM kv WHERE key=?", new String[] { key });
        try
        {
            // Only the value column is read; a key with no row gives the default.
            return cursor.moveToFirst() ? cursor.getInt(0) : defaultValue;
        }
        finally
        {
            cursor.close();
        }
    }

    /** Keeps the value under the key; a life of -1 keeps it for good. */
    public final boolean kvSaveInt(String key, int value, int life)
    {
        // REPLACE drops any row with the same key first, so saving "coins" twice leaves one row
        // holding the later value and life.
        return update("REPLACE INTO kv (key, value, life) VALUES (?, ?, ?)", new Object[] { key, value, life });
    }

    public final synchronized int countForTable(String table)
    {
        // queryNumEntries counts with a long, narrowed here to int.
        return this.db == null ? 0 : (int) DatabaseUtils.queryNumEntries(this.db, table);
    }

    public final synchronized void close()
    {
        if (this.db != null)
        {
            this.db.close();
            // Nulling the handle sends later calls to their fallbacks instead of a closed
            // connection.
            this.db = null;
        }
    }

    public final String getDbId()
    {
        return this.dbId;
    }

    public final void setDbId(String dbId)
    {
        this.dbId = dbId;
    }

    public final int getScope()
    {
        return this.scope;
    }

    public final void setScope(int scope)
    {
        this.scope = scope;
    }

    public final void setSynchronousLevel(int level)
    {
        update("PRAGMA synchronous=" + level);
    }
}
