/*
 * Supplies Room with everything AppDatabase declares: an open helper whose delegate builds, drops
 * and validates the five tables, an invalidation tracker over the same tables, and lazily built
 * DAO implementations. createOpenHelper wires RoomOpenHelper to the delegate. On a new file
 * createAllTables runs, on every open onOpen records the connection and starts change tracking,
 * and onValidateSchema compares each real table with the shape the entities expect. The hash
 * stored in room_master_table ties a database file to this schema, so a file written under another
 * schema is detected when it is opened. clearAllTables empties every table in one transaction.
 */
package ro.cylavel.utilities.data.local;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.cylavel.favorite.data.dao.FavoriteDao;
import ro.cylavel.favorite.data.dao.FavoriteDao_Impl;
import ro.cylavel.messenger.data.dao.MessageNotificationDao;
import ro.cylavel.messenger.data.dao.MessageNotificationDao_Impl;
import ro.cylavel.location.data.dao.CityDao;
import ro.cylavel.location.data.dao.CityDao_Impl;
import ro.cylavel.location.data.dao.CountyDao;
import ro.cylavel.location.data.dao.CountyDao_Impl;
import ro.cylavel.ads.data.dao.SavedParamDao;
import ro.cylavel.ads.data.dao.SavedParamDao_Impl;

/**
 * The Room implementation of AppDatabase, written as room-compiler 2.6.1 generates it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is written once, under the lock in its getter; volatile makes
  // that write visible to the lock-free first read in other threads.
  private volatile FavoriteDao _favoriteDao;

  private volatile MessageNotificationDao _messageNotificationDao;

  private volatile CityDao _cityDao;

  private volatile CountyDao _countyDao;

  private volatile SavedParamDao _savedParamDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // RoomOpenHelper calls back into the anonymous delegate below; the 1 is the schema version,
    // and the two strings passed after the delegate are the identity hash and a legacy hash also
    // accepted when checking room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Each CREATE TABLE must agree, column by column, with the TableInfo built for that table
        // in onValidateSchema: type, NOT NULL and primary key position. IF NOT EXISTS leaves an
        // existing table as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fav_id` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        // message_notifications is keyed by conversationId alone, so it holds at most one row per
        // conversation; type is its only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `message_notifications` (`conversationId` INTEGER NOT NULL, `type` TEXT, `count` INTEGER NOT NULL, PRIMARY KEY(`conversationId`))");
        // cities stores coordinates as REAL and county_code as text; only id is in the key, and no
        // foreign key links county_code to counties.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cities` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `county_code` TEXT NOT NULL, `importance` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `counties` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // saved_params has a composite key, so the same key can hold one row per target value;
        // value is its only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `saved_params` (`key` TEXT NOT NULL, `value` TEXT, `target` INTEGER NOT NULL, PRIMARY KEY(`key`, `target`))");
        // room_master_table keeps a single row, id 42, holding the identity hash; INSERT OR
        // REPLACE overwrites that row instead of adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '92c8a0494929544f97a6d8cf13c32b33')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Only the five entity tables are dropped; room_master_table stays, and its row is
        // rewritten the next time createAllTables runs.
        db.execSQL("DROP TABLE IF EXISTS `favorite`");
        db.execSQL("DROP TABLE IF EXISTS `message_notifications`");
        db.execSQL("DROP TABLE IF EXISTS `cities`");
        db.execSQL("DROP TABLE IF EXISTS `counties`");
        db.execSQL("DROP TABLE IF EXISTS `saved_params`");
        // mCallbacks is read once into a local so the null check and the loop use the same list;
        // callbacks hear of the destructive migration only after every table is gone.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Runs for a newly created database and only forwards the event to the registered
        // callbacks, in list order.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The connection is stored and the invalidation tracker initialised before any user
        // callback runs, so a callback that queries or observes tables already gets change
        // notifications.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Drops the full-text search sync triggers before a migration; none of the tables created
        // here is a full-text table, and onPostMigrate has nothing to restore.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Each table is checked the same way: build the expected TableInfo, read the real one with
        // TableInfo.read, and at the first mismatch return an invalid result naming the table, its
        // entity class and both descriptions. Tables after a failing one are not checked.
        final HashMap<String, TableInfo.Column> _columnsFavorite = new HashMap<String, TableInfo.Column>(3);
        // Column arguments are name, declared type, NOT NULL flag, position in the primary key (0
        // when not a key column) and default value; here id is the only key column, at position 1.
        _columnsFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorite.put("fav_id", new TableInfo.Column("fav_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorite.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorite = new HashSet<TableInfo.ForeignKey>(0);
        // The expected table has no foreign keys and no indices, so both sets are empty.
        final HashSet<TableInfo.Index> _indicesFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorite = new TableInfo("favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite);
        final TableInfo _existingFavorite = TableInfo.read(db, "favorite");
        if (!_infoFavorite.equals(_existingFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "favorite(ro.cylavel.favorite.data.model.Favorite).\n"
                  + " Expected:\n" + _infoFavorite + "\n"
                  + " Found:\n" + _existingFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageNotifications = new HashMap<String, TableInfo.Column>(3);
        _columnsMessageNotifications.put("conversationId", new TableInfo.Column("conversationId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // type is the one column whose NOT NULL flag is false, matching the TEXT column created
        // without NOT NULL.
        _columnsMessageNotifications.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageNotifications.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageNotifications = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageNotifications = new TableInfo("message_notifications", _columnsMessageNotifications, _foreignKeysMessageNotifications, _indicesMessageNotifications);
        final TableInfo _existingMessageNotifications = TableInfo.read(db, "message_notifications");
        if (!_infoMessageNotifications.equals(_existingMessageNotifications)) {
          return new RoomOpenHelper.ValidationResult(false, "message_notifications(ro.cylavel.messenger.data.models.MessageNotification).\n"
                  + " Expected:\n" + _infoMessageNotifications + "\n"
                  + " Found:\n" + _existingMessageNotifications);
        }
        // The map is sized for the six city columns; all six are NOT NULL, including the REAL lat
        // and lng.
        final HashMap<String, TableInfo.Column> _columnsCities = new HashMap<String, TableInfo.Column>(6);
        _columnsCities.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("county_code", new TableInfo.Column("county_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("importance", new TableInfo.Column("importance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCities = new TableInfo("cities", _columnsCities, _foreignKeysCities, _indicesCities);
        final TableInfo _existingCities = TableInfo.read(db, "cities");
        if (!_infoCities.equals(_existingCities)) {
          return new RoomOpenHelper.ValidationResult(false, "cities(ro.cylavel.location.data.models.City).\n"
                  + " Expected:\n" + _infoCities + "\n"
                  + " Found:\n" + _existingCities);
        }
        final HashMap<String, TableInfo.Column> _columnsCounties = new HashMap<String, TableInfo.Column>(3);
        _columnsCounties.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounties.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounties.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCounties = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCounties = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCounties = new TableInfo("counties", _columnsCounties, _foreignKeysCounties, _indicesCounties);
        final TableInfo _existingCounties = TableInfo.read(db, "counties");
        if (!_infoCounties.equals(_existingCounties)) {
          return new RoomOpenHelper.ValidationResult(false, "counties(ro.cylavel.location.data.models.County).\n"
                  + " Expected:\n" + _infoCounties + "\n"
                  + " Found:\n" + _existingCounties);
        }
        final HashMap<String, TableInfo.Column> _columnsSavedParams = new HashMap<String, TableInfo.Column>(3);
        // key and target get key positions 1 and 2, the order they take in PRIMARY KEY(`key`,
        // `target`); value alone has a NOT NULL flag of false.
        _columnsSavedParams.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedParams.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedParams.put("target", new TableInfo.Column("target", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSavedParams = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSavedParams = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSavedParams = new TableInfo("saved_params", _columnsSavedParams, _foreignKeysSavedParams, _indicesSavedParams);
        final TableInfo _existingSavedParams = TableInfo.read(db, "saved_params");
        if (!_infoSavedParams.equals(_existingSavedParams)) {
          return new RoomOpenHelper.ValidationResult(false, "saved_params(ro.cylavel.ads.data.model.SavedParam).\n"
                  + " Expected:\n" + _infoSavedParams + "\n"
                  + " Found:\n" + _existingSavedParams);
        }
        // Reached only when all five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "92c8a0494929544f97a6d8cf13c32b33", "a3071041ca38cc0f5b032e0f87d75dac");
    // Builds the platform helper for the configured file name, with RoomOpenHelper as its
    // callback; the factory in config decides which helper implementation is used.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty; the five names are the tables
    // whose writes the tracker reports to observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorite","message_notifications","cities","counties","saved_params");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless main-thread queries were allowed, because the
    // deletes, the checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five deletes commit together: setTransactionSuccessful is reached only when none of
      // them threw, and otherwise endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favorite`");
      _db.execSQL("DELETE FROM `message_notifications`");
      _db.execSQL("DELETE FROM `cities`");
      _db.execSQL("DELETE FROM `counties`");
      _db.execSQL("DELETE FROM `saved_params`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The finally block runs even after a failed delete. The full WAL checkpoint copies the log
      // into the main file, and VACUUM, which SQLite cannot run inside a transaction, runs only
      // when no outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Pairs each DAO interface with the converter classes its implementation reports through
    // getRequiredConverters.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FavoriteDao.class, FavoriteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageNotificationDao.class, MessageNotificationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CityDao.class, CityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CountyDao.class, CountyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SavedParamDao.class, SavedParamDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared at schema version 1, so this set and the list from
    // getAutoMigrations are both empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public FavoriteDao favoriteDao() {
    // Double-checked lazy creation: once the field is set it is returned without locking, and
    // inside the lock the null test repeats, so racing first callers still share one
    // FavoriteDao_Impl. The other four DAO getters follow the same pattern, all locking on this
    // database.
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }

  @Override
  public MessageNotificationDao messageNotificationDao() {
    if (_messageNotificationDao != null) {
      return _messageNotificationDao;
    } else {
      synchronized(this) {
        if(_messageNotificationDao == null) {
          _messageNotificationDao = new MessageNotificationDao_Impl(this);
        }
        return _messageNotificationDao;
      }
    }
  }

  @Override
  public CityDao cityDao() {
    if (_cityDao != null) {
      return _cityDao;
    } else {
      synchronized(this) {
        if(_cityDao == null) {
          _cityDao = new CityDao_Impl(this);
        }
        return _cityDao;
      }
    }
  }

  @Override
  public CountyDao countyDao() {
    if (_countyDao != null) {
      return _countyDao;
    } else {
      synchronized(this) {
        if(_countyDao == null) {
          _countyDao = new CountyDao_Impl(this);
        }
        return _countyDao;
      }
    }
  }

  @Override
  public SavedParamDao savedParamDao() {
    if (_savedParamDao != null) {
      return _savedParamDao;
    } else {
      synchronized(this) {
        if(_savedParamDao == null) {
          _savedParamDao = new SavedParamDao_Impl(this);
        }
        return _savedParamDao;
      }
    }
  }
}
