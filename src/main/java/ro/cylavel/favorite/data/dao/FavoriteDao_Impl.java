/*
 * Maps Favorite objects to rows of the favorite table, which has the columns id, fav_id and type,
 * on top of a RoomDatabase. The constructor builds one reusable adapter or shared statement for
 * each write operation. insert, delete and update run their adapter over all passed entities
 * inside one transaction, so a failure on any entity rolls back the whole batch. The read methods
 * bind their argument into a pooled RoomSQLiteQuery and look up column positions by name. They
 * turn each cursor row into a new Favorite, then close the cursor and release the query even when
 * reading throws.
 */
package ro.cylavel.favorite.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.cylavel.favorite.data.model.Favorite;

public final class FavoriteDao_Impl implements FavoriteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Favorite> __insertionAdapterOfFavorite;

  private final EntityDeletionOrUpdateAdapter<Favorite> __deletionAdapterOfFavorite;

  private final EntityDeletionOrUpdateAdapter<Favorite> __updateAdapterOfFavorite;

  /**
   * One compiled statement reused across deleteWhereId calls; each acquire must be paired with a
   * release so the statement is free for the next caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteWhereId;

  public FavoriteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavorite = new EntityInsertionAdapter<Favorite>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a Favorite built with id 0 does not insert the
        // literal key 0; OR ABORT makes a conflicting row throw instead of being skipped or
        // replaced.
        return "INSERT OR ABORT INTO `favorite` (`id`,`fav_id`,`type`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFavId());
        stmt.bindLong(3, value.getType());
      }
    };
    this.__deletionAdapterOfFavorite = new EntityDeletionOrUpdateAdapter<Favorite>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone; the fav_id and type of the passed object play no part.
        return "DELETE FROM `favorite` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFavorite = new EntityDeletionOrUpdateAdapter<Favorite>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `favorite` SET `id` = ?,`fav_id` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        // The id is bound both as the new value and as the WHERE key, so an update can change
        // fav_id and type but never moves a row to another id; an object whose id matches no row
        // changes nothing.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFavId());
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteWhereId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from favorite where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Favorite... favoriteAd) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If one entity fails, the exception skips setTransactionSuccessful, so endTransaction rolls
      // back entities already inserted in this call; e.g. with three favorites where the second
      // conflicts, none is stored.
      __insertionAdapterOfFavorite.insert(favoriteAd);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Favorite... favoriteAd) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity and its affected row count is discarded, so
      // ids with no row pass silently.
      __deletionAdapterOfFavorite.handleMultiple(favoriteAd);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Favorite... favoriteAd) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFavorite.handleMultiple(favoriteAd);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWhereId(final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and released in finally, so it is
    // handed back even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWhereId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWhereId.release(_stmt);
    }
  }

  @Override
  public Favorite getWhereId(final int id) {
    final String _sql = "select * from favorite where id=?";
    // The 1 is the number of bind arguments; the pooled query is handed back by release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order in which select * returns them does not matter; a
      // missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFavId = CursorUtil.getColumnIndexOrThrow(_cursor, "fav_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Favorite _result;
      // Only the first matching row is read; with no match the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpFavId;
        _tmpFavId = _cursor.getInt(_cursorIndexOfFavId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result = new Favorite(_tmpId,_tmpFavId,_tmpType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Favorite> getWhereType(final int type) {
    final String _sql = "select * from favorite where type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFavId = CursorUtil.getColumnIndexOrThrow(_cursor, "fav_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // getCount presizes the list; with no matching rows the method returns an empty list, never
      // null.
      final List<Favorite> _result = new ArrayList<Favorite>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Favorite _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpFavId;
        _tmpFavId = _cursor.getInt(_cursorIndexOfFavId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item = new Favorite(_tmpId,_tmpFavId,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Favorite> all() {
    final String _sql = "select * from favorite";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFavId = CursorUtil.getColumnIndexOrThrow(_cursor, "fav_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Favorite> _result = new ArrayList<Favorite>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Favorite _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpFavId;
        _tmpFavId = _cursor.getInt(_cursorIndexOfFavId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item = new Favorite(_tmpId,_tmpFavId,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All three columns are plain ints, so no type converters are needed and the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
