/*
 * Singleton that keeps web page content in a local PageDatabase, plus an in-memory map for session
 * pages whose names start with "__". initialize either opens an existing db file or unpacks a
 * bundled gzip copy on a background thread, then sendUpdateRequest asks the server for changes.
 * connectionFinished marks the listed pages stale and stores the new version. updateStatus is 0
 * after initialize or clear, 1 while a request is pending, and 2 once it finishes or fails;
 * reaching 2 starts all controllers. updatePages writes server-pushed page contents inside one
 * transaction.
 */
package com.jalvedex.core;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PageManager
  implements HttpResponse.Delegate, ManagedComponent, Clearable
{
  /**
   * isSessionLess only reports membership in this set, which the static block fills before the
   * instance is created.
   */
  private static HashSet<String> sessionLessPages = new HashSet<String>();
  private static PageManager instance;
  PageDatabase pageDB;
  private int updateStatus;
  private long lastRequestTime;
  private HashMap<String, String> sessionPages = new HashMap<String, String>();

  static
  {
    sessionLessPages.add("static_gameengine");
    sessionLessPages.add("static_gameengine.zh_CN");
    sessionLessPages.add("static_localleaderboard");
    sessionLessPages.add("static_localleaderboard.zh_CN");
    sessionLessPages.add("static_welcome");
    sessionLessPages.add("static_welcome.zh_CN");
    instance = new PageManager();
  }

  private PageManager()
  {
  }

  public static synchronized PageManager getInstance()
  {
    return instance;
  }

  /**
   * Such names are only ever read from or written to sessionPages, never the database; null gives
   * false.
   */
  public static boolean isSessionContent(String name)
  {
    return (name != null) && (name.startsWith("__"));
  }

  public static boolean isSessionLess(String name)
  {
    return sessionLessPages.contains(name);
  }

  /**
   * Requests an update only when none is pending, the message has a second element and that
   * element differs from the stored version. For example, stored 12 and a message [x, "13"] sends
   * a request.
   */
  public final void checkUpdateRequest(Vector message)
  {
    if ((this.updateStatus != 1) && (message.size() > 1) && (this.pageDB != null) && (this.pageDB.getVersion() != StringUtil.intValue(message.get(1))))
      sendUpdateRequest();
  }

  @Override
  public final void clear()
  {
    ActivityHelper.removeOverlayDialog(10);
    this.updateStatus = 0;
    // After the db is dropped, reads return null and isReady reports true; session pages are
    // discarded as well.
    if (this.pageDB != null)
    {
      this.pageDB.close();
      this.pageDB = null;
    }
    this.sessionPages.clear();
  }

  @Override
  public final synchronized void connectionFailed(HttpResponse response, int code)
  {
    ActivityHelper.removeOverlayDialog(10);
    // A failed request still moves to status 2, so isReady turns true and controllers start
    // without the update.
    setUpdateStatus(2);
  }

  @Override
  public final synchronized void connectionFinished(HttpResponse response)
  {
    ActivityHelper.removeOverlayDialog(10);
    Logger.i("got update response. time: %dms", System.currentTimeMillis() - this.lastRequestTime);
    if ((response != null) && (this.pageDB != null))
    {
      long startTime = System.currentTimeMillis();
      try
      {
        JSONObject json = NetUtils.parseJsonObject(StringUtil.utf8String(response.getData(), null));
        int newVersion = json.optInt("version", -1);
        int oldVersion = this.pageDB.getVersion();
        // A missing version (-1) or an unchanged one leaves the db as is; status 2 is set below in
        // every case, including parse errors.
        if ((newVersion != -1) && (oldVersion != newVersion))
        {
          JSONArray updates = json.optJSONArray("updates");
          if (updates != null)
          {
            this.pageDB.update("BEGIN TRANSACTION");
            // Entries come in pairs of page name and type
            for (int i = 0; i < updates.length(); i += 2)
            {
              String name = updates.optString(i);
              int type = updates.optInt(i + 1);
              if (name != null)
                this.pageDB.updatePage(name, type);
            }
            // Storing newVersion here makes a later checkUpdateRequest carrying the same server
            // version skip the request.
            this.pageDB.setVersion(newVersion);
            this.pageDB.update("END TRANSACTION");
            Logger.i("updated db from %d to %d, %d updates", oldVersion, newVersion, updates.length());
          }
        }
      }
      catch (Exception e)
      {
        Logger.e(e, "Failed to update pages");
      }
      Logger.i("update total time: %d", System.currentTimeMillis() - startTime);
    }
    setUpdateStatus(2);
  }

  public final PageDatabase getPageDB()
  {
    return this.pageDB;
  }

  public final int getUpdateStatus()
  {
    return this.updateStatus;
  }

  public final int getVersion()
  {
    return this.pageDB != null ? this.pageDB.getVersion() : -1;
  }

  public final void initialize(Context context)
  {
    // The fixed number 175 appears both in the file name and as the version query parameter in
    // sendUpdateRequest.
    final String fileName = AppInfo.identifier + "." + 175 + ".webpage.db";
    final File dbFile = context.getDatabasePath(fileName);
    this.updateStatus = 0;
    // With an existing file, the request goes out right away on the calling thread.
    if (dbFile.exists())
    {
      this.pageDB = new PageDatabase(fileName);
      Logger.i("Local page db: %d pages, version %d", this.pageDB.countForTable("page"), this.pageDB.getVersion());
      sendUpdateRequest();
      return;
    }
    // No local page db yet: unpack the bundled one in the background
    new Thread()
    {
      @Override
      public final void run()
      {
        long startTime = System.currentTimeMillis();
        ResourceFile resource = new ResourceFile(fileName + ".bin");
        // dbFile only comes into being through the rename after decompression succeeded, so an
        // interrupted unpack leaves just the .tmp file.
        File tmpFile = new File(dbFile.getAbsolutePath() + ".tmp");
        if (CodecUtils.decompressGZipToFile(resource.openInput(), tmpFile))
        {
          if (!tmpFile.renameTo(dbFile))
          {
            Logger.e("Failed to rename %s to %s", tmpFile, dbFile);
          }
          else
          {
            // pageDB stays null until this point, so isReady is true and page reads return null
            // while unpacking runs.
            PageManager.this.pageDB = new PageDatabase(fileName);
            ThreadUtils.runInHandlerThread(new Runnable()
            {
              @Override
              public final void run()
              {
                PageManager.this.sendUpdateRequest();
              }
            });
          }
        }
        else
        {
          Logger.e("Failed to decompress page db");
        }
        Logger.i("decompress db time: %dms", System.currentTimeMillis() - startTime);
      }
    }
    .start();
  }

  /**
   * True when there is no db to update, or once the update round has ended with status 2.
   */
  public final boolean isReady()
  {
    return (this.pageDB == null) || (this.updateStatus == 2);
  }

  public final synchronized String newPageContent(String name, boolean validOnly)
  {
    // Session names are served only from memory; other names come from the db, or null when no db
    // is open.
    if (isSessionContent(name))
      return this.sessionPages.get(name);
    return this.pageDB != null ? this.pageDB.newPageContent(name, validOnly) : null;
  }

  public final synchronized void savePage(String name, String content)
  {
    if (isSessionContent(name))
    {
      saveSessionPage(name, content);
      return;
    }
    if (this.pageDB != null)
      this.pageDB.savePage(name, content);
  }

  public final synchronized void saveSessionPage(String name, String content)
  {
    // Empty names or contents are ignored, so a session page cannot be blanked by saving an empty
    // string.
    if ((!StringUtil.isEmpty(name)) && (!StringUtil.isEmpty(content)))
      this.sessionPages.put(name, content);
  }

  public final void sendUpdateRequest()
  {
    // Prevents a second concurrent request and any request before the db is open.
    if ((this.pageDB == null) || (this.updateStatus == 1))
    {
      Logger.i("skip sendUpdateRequest: page db %s, status %d", this.pageDB, this.updateStatus);
      return;
    }
    this.lastRequestTime = System.currentTimeMillis();
    // The reply's version is later compared against the db version that is current at that time.
    URL url = NetUtils.createURL(StringUtil.format("misc/json_update?version=%d&identifier=%s&db_version=%d", 175, AppInfo.identifier, this.pageDB.getVersion()));
    if (url == null)
    {
      Logger.e("invalid update url");
      return;
    }
    Logger.i("sending update request...");
    // Status 1 is set before the request starts, so overlapping calls are suppressed until a
    // delegate callback sets status 2.
    setUpdateStatus(1);
    ActivityHelper.showOverlayDialog(10);
    // Both timeouts are 5000 ms and the request does not require a session id.
    HttpRequest request = new HttpRequest(url, false);
    request.connectTimeout = 5000;
    request.readTimeout = 5000;
    request.setRequireSid(false);
    request.setDelegate(this);
    request.start(true);
  }

  public final void setUpdateStatus(int updateStatus)
  {
    this.updateStatus = updateStatus;
    // Controllers are started on the handler thread every time status becomes 2, so each completed
    // round starts them again.
    if (updateStatus == 2)
      ThreadUtils.runInHandlerThread(new Runnable()
      {
        @Override
        public final void run()
        {
          ControllerManager.getInstance().startAllControllers();
        }
      });
  }

  public final void setVersion(int version)
  {
    if (this.pageDB != null)
      this.pageDB.setVersion(version);
  }

  public final synchronized void updatePages(JSONArray message)
  {
    try
    {
      // Element 1 is the target version. getInt throws when it is missing; the outer catch then
      // leaves the db untouched.
      int version = message.getInt(1);
      if (this.pageDB != null)
      {
        Logger.i("Begin to update client db: %d", message.length() - 2);
        // Only messages with a third element carry pages; otherwise only the version is stored.
        if (message.length() > 2)
        {
          JSONArray pages = message.optJSONArray(2);
          this.pageDB.update("BEGIN TRANSACTION");
          try
          {
            // Entries come in groups of name, type, an unused value and content
            for (int i = 0; i < pages.length(); i += 4)
            {
              String name = pages.getString(i);
              int type = pages.getInt(i + 1);
              pages.getInt(i + 2);
              String content = pages.getString(i + 3);
              // Types 1 and 2 go to the web file cache instead of the page table. All other types
              // are saved with the old version, because setVersion runs after the loop.
              if ((type != 1) && (type != 2))
                this.pageDB.savePage(name, content);
              else
                AppCache.getWebCache().saveCacheWebFile(name, StringUtil.getBytes(content));
            }
          }
          catch (Exception e)
          {
            Logger.w("Failed to update data: " + e);
            // After a malformed entry, pages saved before it remain, but the stored version does
            // not advance.
            version = this.pageDB.getVersion();
          }
          this.pageDB.update("END TRANSACTION");
        }
        this.pageDB.setVersion(version);
      }
    }
    catch (Exception e)
    {
      Logger.w("Failed to update database: %s", e);
    }
  }
}
