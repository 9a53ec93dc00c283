/*
 * Runs the DAO's three queries against the Room database that is passed in. Inserts go through a
 * reusable insertion adapter that binds a SavedParam to the INSERT OR REPLACE statement.
 * clearTable borrows a shared DELETE statement and gives it back afterwards. all() reads a cursor
 * into SavedParam objects, keeping the value column null when it is SQL NULL. Every write runs in
 * its own transaction, and every method first checks that it is not being called inside a
 * suspending transaction.
 */
package ro.cylavel.ads.data.dao;

import android.database.Cursor;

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

import ro.cylavel.ads.data.model.SavedParam;

/**
 * Room implementation of SavedParamDao, written as room-compiler 2.6.1 generates it.
 */
public final class SavedParamDao_Impl implements SavedParamDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SavedParam> __insertionAdapterOfSavedParam;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public SavedParamDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedParam = new EntityInsertionAdapter<SavedParam>(__db) {
      @Override
      public String createQuery() {
        // The OR REPLACE clause carries out the REPLACE conflict strategy: a row with the same
        // (key, target) is deleted before the new one is inserted.
        return "INSERT OR REPLACE INTO `saved_params` (`key`,`value`,`target`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedParam value) {
        // The key is bound without a null check; it is non-null in the Kotlin entity.
        stmt.bindString(1, value.getKey());
        // The value is nullable, so it is bound as SQL NULL rather than as a string.
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        // The target is stored as INTEGER; 0 means the ad params and 1 the extra params.
        stmt.bindLong(3, value.getTarget());
      }
    };
    // One compiled DELETE statement, shared between calls; acquire and release have to stay
    // paired.
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from saved_params";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SavedParam savedParam) {
    // Blocking DAO calls are not allowed inside a coroutine transaction; this throws at once in
    // that case instead of deadlocking.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSavedParam.insert(savedParam);
      // Only a call that has not thrown marks the transaction successful; without this,
      // endTransaction would roll the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and is released only in the finally
    // block, after endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public List<SavedParam> all() {
    final String _sql = "select * from saved_params";
    // The query has no bind arguments, hence 0 parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied, and null means there is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column indexes are looked up once, before the loop; a missing column throws instead of
      // reading the wrong data.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      // The list is sized from the row count up front; an empty table gives an empty list, never
      // null.
      final List<SavedParam> _result = new ArrayList<SavedParam>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SavedParam _item;
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        // Checks isNull so that a NULL value comes back as null and not as an empty string.
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        final int _tmpTarget;
        _tmpTarget = _cursor.getInt(_cursorIndexOfTarget);
        _item = new SavedParam(_tmpKey,_tmpValue,_tmpTarget);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released in finally, so both happen even when a
      // read throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The entity has only String and Int columns, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
