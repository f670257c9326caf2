/*
 * Stores named pages in a page table keyed by name, with a database version kept in the key-value
 * store under k_version. Saved pages are stamped with the current version. updatePage keeps a
 * page's old content but sets its version to -1, so newPageContent with validOnly skips that page
 * until it is saved again.
 */
package com.jalvedex.core;

import android.database.Cursor;

public final class PageDatabase extends SqlDatabase
{
  public PageDatabase(String name)
  {
    super(name);
  }

  @Override
  protected final void createInitialTables()
  {
    super.createInitialTables();
    createTable("create table if not exists page (name TEXT, content TEXT, type INTEGER, version INTEGER, PRIMARY KEY(name))");
  }

  protected final void createPageTable()
  {
    createTable("create table if not exists page (name TEXT, content TEXT, type INTEGER, version INTEGER, PRIMARY KEY(name))");
  }

  public final int getVersion()
  {
    return kvInt("k_version", 0);
  }

  public final synchronized String newPageContent(String name, boolean validOnly)
  {
    String content = null;
    if (this.db != null)
    {
      Cursor cursor;
      // Pages marked as outdated carry version -1
      if (validOnly)
        cursor = this.db.rawQuery("SELECT content FROM page WHERE name=? and version > -1", new String[] { name });
      else
        cursor = this.db.rawQuery("SELECT content FROM page WHERE name=?", new String[] { name });
      if (cursor != null)
      {
        try
        {
          if (cursor.moveToNext())
            content = cursor.getString(0);
        }
        catch (Exception e)
        {
          Logger.w(e, "Failed to newPageContent %s", name);
        }
        finally
        {
          cursor.close();
        }
      }
    }
    return content;
  }

  public final void savePage(String name, String content)
  {
    if ((name == null) || (content == null))
      return;
    // The row gets the version that is current when it is saved. REPLACE writes a whole new row
    // and type is not supplied, so any earlier type value is dropped.
    update("REPLACE INTO page (name, content, version) VALUES (?, ?, ?)", new Object[] { name, content, getVersion() });
  }

  public final void setVersion(int version)
  {
    kvSaveInt("k_version", version, -1);
  }

  public final void updatePage(String name, int type)
  {
    // REPLACE rewrites the row. The subquery carries the existing content over (null when the page
    // did not exist), while version -1 marks the page as stale.
    update("REPLACE INTO page (name, content, type, version) VALUES(?, (SELECT content FROM page WHERE name=?), ?, -1)", new Object[] { name, name, type });
  }
}
