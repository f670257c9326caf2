/*
 * Registry of SqlDatabase instances keyed first by scope number and then by database id, created
 * lazily through openDatabase. Scope 3 and lower are in-memory databases, and the scope 3 ones are
 * closed and dropped when the connection is lost. Wider scopes are files named from an md5 of the
 * SNS region and the name, kept per user except for scope 6. Server messages can run SQL in any
 * scope of 3 or more and set feature-visibility flags kept in the session database (scope 4).
 */
package com.jalvedex.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class WebDatabaseManager implements ConnectionDelegate, ManagedComponent
{
  private static WebDatabaseManager instance;
  /**
   * The outer key is the scope and the inner key is the database id; each id is registered once
   * per scope.
   */
  private HashMap<Integer, HashMap<String, SqlDatabase>> databases = new HashMap<Integer, HashMap<String, SqlDatabase>>();

  private WebDatabaseManager()
  {
  }

  public static synchronized WebDatabaseManager getInstance()
  {
    if (instance == null)
      instance = new WebDatabaseManager();
    return instance;
  }

  public final synchronized void addDatabase(SqlDatabase database)
  {
    if ((database == null) || (database.getDbId() == null))
    {
      Logger.e("db or db name is null %s", database);
      return;
    }
    HashMap<String, SqlDatabase> map = ensureMap(database.getScope());
    // With a duplicate id in the same scope the first instance is kept; the new one is neither
    // registered nor closed.
    if (!map.containsKey(database.getDbId()))
      map.put(database.getDbId(), database);
    else
      Logger.w("key already exists %s", database.getDbId());
  }

  @Override
  public final synchronized void clear()
  {
    try
    {
      if (Core.connection != null)
        Core.connection.removeConnectionDelegate(this);
    }
    catch (Exception e)
    {
      Logger.w(e, "Failed to removeConnectionDelegate");
    }
    try
    {
      // Every database in every scope is closed and the registry emptied, so later openDatabase
      // calls create fresh instances.
      Iterator<HashMap<String, SqlDatabase>> mapIterator = this.databases.values().iterator();
      while (mapIterator.hasNext())
      {
        Iterator<SqlDatabase> databaseIterator = mapIterator.next().values().iterator();
        while (databaseIterator.hasNext())
          databaseIterator.next().close();
      }
      this.databases.clear();
    }
    catch (Exception e)
    {
      Logger.e("Failed to close databases: " + e);
    }
  }

  public final SqlDatabase connectionDB()
  {
    return openDatabase("__connection__", 3);
  }

  protected final SqlDatabase createDatabase(String name, int scope)
  {
    SqlDatabase database;
    // Scopes up to the connection scope are kept in memory, wider ones on disk
    if (scope <= 3)
    {
      if (scope != 3)
        Logger.w("DB with scope below connection SHOULD be managed at other places, %s, %d", name, scope);
      // openDatabase checks the registry first, so a name and scope pair maps to one memory
      // instance while it stays registered.
      database = SqlDatabase.openMemoryDatabase();
      database.setDbId(name);
      database.setScope(scope);
    }
    else
    {
      // For example, scope 4 for user 7 gives the file name "4.7.<md5>.db", while scope 6 gives
      // "6.<md5>.db".
      String hash = CodecUtils.md5(AppConfig.getInstance().getSocialConfig().getSNSRegion() + "." + name);
      String fileName;
      // Scope 6 is shared by all users, the others are kept per user
      if (scope == 6)
        fileName = StringUtil.format("%d.%s.db", scope, hash);
      else
        fileName = StringUtil.format("%d.%d.%s.db", scope, Core.getSession().getUserID(), hash);
      database = SqlDatabase.openFileDatabase(fileName);
      database.setDbId(name);
      database.setScope(scope);
      // Scope is above 3 here, so only scope 4 session files get synchronous level 0.
      if (scope <= 4)
        database.setSynchronousLevel(0);
    }
    addDatabase(database);
    return database;
  }

  protected final HashMap<String, SqlDatabase> ensureMap(int scope)
  {
    HashMap<String, SqlDatabase> map = this.databases.get(scope);
    if (map == null)
    {
      map = new HashMap<String, SqlDatabase>();
      this.databases.put(scope, map);
    }
    return map;
  }

  public final synchronized int featureVisible(String feature)
  {
    // -1 means no flag is stored yet: the server is asked and 0 is returned until a value is
    // saved, for example by updateFeatureVisible.
    int visible = sessionDB().kvInt("k_visible_" + feature, -1);
    if (visible == -1)
    {
      Core.connection.send(ConnectionManager.MSG_FEATURE_VISIBLE, feature);
      visible = 0;
    }
    return visible;
  }

  public final synchronized SqlDatabase findDatabase(String name, int scope)
  {
    SqlDatabase database = null;
    HashMap<String, SqlDatabase> map = this.databases.get(scope);
    if (map != null)
      database = map.get(name);
    return database;
  }

  public final void initialize(Context context)
  {
    try
    {
      // Remove session-scope database files left over from earlier runs
      String[] names = context.databaseList();
      for (int i = 0; i < names.length; i++)
      {
        String name = names[i];
        // These names match the scope 4 file pattern from createDatabase, so session files from
        // earlier runs are removed.
        if ((name.startsWith("4.")) && (name.endsWith(".db")))
        {
          if (!context.deleteDatabase(name))
            Logger.w("Failed to delete database %s", name);
          else
            Logger.d("Deleted database %s", name);
        }
      }
      // Registering as a delegate is what lets onConnectionLost drop the connection-scope
      // databases.
      Core.connection.addConnectionDelegate(this);
    }
    catch (Exception e)
    {
      Logger.e(e, "Failed in WebDatabaseManager.initialize");
    }
  }

  @Override
  public final void onConnectionEstablished()
  {
  }

  @Override
  public final synchronized void onConnectionLost()
  {
    // Only scope 3 is dropped; other memory databases and all file databases stay open.
    HashMap<String, SqlDatabase> map = this.databases.get(3);
    if (map != null)
    {
      Iterator<SqlDatabase> iterator = map.values().iterator();
      while (iterator.hasNext())
        iterator.next().close();
      this.databases.remove(3);
    }
  }

  public final synchronized SqlDatabase openDatabase(String name, int scope)
  {
    SqlDatabase database = findDatabase(name, scope);
    if (database == null)
      database = createDatabase(name, scope);
    return database;
  }

  public final synchronized void serverPushedUpdate(Vector message)
  {
    String name = (String)message.get(1);
    int scope = StringUtil.intValue(message.get(2));
    // The message holds name, scope, SQL and optional arguments from index 1 on. Scopes below 3
    // are ignored, and a four-element message runs the SQL with null arguments.
    if (scope >= 3)
    {
      SqlDatabase database = openDatabase(name, scope);
      Object[] arguments = null;
      if (message.size() >= 5)
      {
        Vector argumentVector = (Vector)message.get(4);
        arguments = argumentVector.toArray(new Object[argumentVector.size()]);
      }
      database.update((String)message.get(3), arguments);
    }
  }

  public final SqlDatabase sessionDB()
  {
    return openDatabase("__session__", 4);
  }

  public final SqlDatabase settingDB()
  {
    return openDatabase("__setting__", 6);
  }

  public final synchronized void updateFeatureVisible(Vector message)
  {
    Vector features = (Vector)message.get(1);
    SqlDatabase database = sessionDB();
    // Entries alternate name and value. A value that cannot be parsed counts as 0, and an odd
    // length throws at the final get.
    for (int i = 0; i < features.size(); i += 2)
    {
      String feature = (String)features.get(i);
      int visible = StringUtil.intValue(features.get(i + 1), 0);
      database.kvSaveInt("k_visible_" + feature, visible, -1);
    }
  }
}
