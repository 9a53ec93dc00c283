/*
 * Runs CountyDao's queries against the shared RoomDatabase. Inserts go through one prepared INSERT
 * OR REPLACE statement inside a transaction. Each read binds its argument into a pooled
 * RoomSQLiteQuery, maps cursor rows to County by column name, then closes the cursor and releases
 * the query. The lookups by id and by code share __querySingle, which keeps only the first row,
 * while all() keeps every row in name order.
 */
package ro.cylavel.location.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.cylavel.location.data.models.County;

/**
 * Room implementation of CountyDao, written as room-compiler 2.6.1 generates it.
 */
public final class CountyDao_Impl implements CountyDao {
  /**
   * The database every statement runs on; it also owns the transaction that insertAll opens.
   */
  private final RoomDatabase __db;

  /**
   * Built once and kept, so one prepared insert statement serves every county in a batch.
   */
  private final EntityInsertionAdapter<County> __insertionAdapterOfCounty;

  public CountyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCounty = new EntityInsertionAdapter<County>(__db) {
      @Override
      public String createQuery() {
        // The placeholders are bound in this column order by bind below, and REPLACE overwrites a
        // row that has the same id.
        return "INSERT OR REPLACE INTO `counties` (`id`,`name`,`code`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, County value) {
        // SQLite bind indices start at 1 and match the three placeholders in order: id, name,
        // code.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getCode());
      }
    };
  }

  @Override
  public void insertAll(final List<County> counties) {
    // Throws if this blocking call is made from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back, so either all counties are written or none are.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCounty.insert(counties);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public County getWhereId(final int id) {
    final String _sql = "select * from counties where id=?";
    // Takes a query from Room's shared pool, sized for one argument; __querySingle releases it in
    // its finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __querySingle(_statement);
  }

  @Override
  public County getWhereCode(final String code) {
    final String _sql = "select * from counties where code=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code is bound as SQL NULL, and code=NULL is never true in SQL, so such a lookup finds
    // no row and returns null.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    return __querySingle(_statement);
  }

  @Override
  public List<County> all() {
    final String _sql = "select * from counties order by name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false leaves the cursor as it is instead of copying it, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in the table does not matter, but a missing
      // column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      // getCount sizes the list up front; an empty table gives an empty list, never null.
      final List<County> _result = new ArrayList<County>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final County _item;
        _item = new County(_cursor.getInt(_cursorIndexOfId),_cursor.getString(_cursorIndexOfName),_cursor.getString(_cursorIndexOfCode));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query goes back to the pool even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  private County __querySingle(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final County _result;
      // Only the first row is read and any further rows are ignored; with no row the result is
      // null.
      if(_cursor.moveToFirst()) {
        _result = new County(_cursor.getInt(_cursorIndexOfId),_cursor.getString(_cursorIndexOfName),_cursor.getString(_cursorIndexOfCode));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * County's columns are one int and two strings, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
