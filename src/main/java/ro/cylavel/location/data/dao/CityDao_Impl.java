/*
 * Carries out CityDao against the given RoomDatabase with plain SQLite statements. The constructor
 * builds one insertion adapter that binds a City's six fields by position into its INSERT OR
 * REPLACE statement; each query takes a pooled statement, binds its argument, looks up column
 * indexes by name, maps rows to City objects, and closes its cursor and releases its statement
 * however it ends.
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

import ro.cylavel.location.data.models.City;

/**
 * Room implementation of CityDao, written as room-compiler 2.6.1 generates it.
 */
public final class CityDao_Impl implements CityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<City> __insertionAdapterOfCity;

  public CityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCity = new EntityInsertionAdapter<City>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind positions 1 to 6 below; OR REPLACE deletes a row that
        // clashes on a key and inserts the new one.
        return "INSERT OR REPLACE INTO `cities` (`id`,`title`,`county_code`,`importance`,`lat`,`lng`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, City value) {
        stmt.bindLong(1, value.getId());
        // Title and county code go through bindString, which does not accept null, so both must be
        // set on every City inserted.
        stmt.bindString(2, value.getTitle());
        stmt.bindString(3, value.getCountyCode());
        stmt.bindLong(4, value.getImportance());
        stmt.bindDouble(5, value.getLat());
        stmt.bindDouble(6, value.getLng());
      }
    };
  }

  @Override
  public void insertAll(final List<City> cities) {
    // One transaction covers the whole list: setTransactionSuccessful is reached only if every
    // insert succeeds, so an exception makes endTransaction roll all of them back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCity.insert(cities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public City getWhereId(final int id) {
    final String _sql = "select * from cities where id=?";
    // acquire takes a statement from Room's shared pool, sized for one argument; the release in
    // finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once by name before any row is read; a missing column throws rather
      // than reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCountyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "county_code");
      final int _cursorIndexOfImportance = CursorUtil.getColumnIndexOrThrow(_cursor, "importance");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final City _result;
      // Only the first row is read; no match gives null, matching the nullable City of the
      // interface.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpCountyCode;
        _tmpCountyCode = _cursor.getString(_cursorIndexOfCountyCode);
        final int _tmpImportance;
        _tmpImportance = _cursor.getInt(_cursorIndexOfImportance);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _result = new City(_tmpId,_tmpTitle,_tmpCountyCode,_tmpImportance,_tmpLat,_tmpLng);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<City> getWhereCountyCodeOrderByImportanceAndTitle(final String countyCode) {
    final String _sql = "select * from cities where county_code=? order by importance desc, title";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null county code is bound as SQL NULL, and since county_code=NULL is never true, the
    // result is then an empty list.
    if (countyCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, countyCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCountyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "county_code");
      final int _cursorIndexOfImportance = CursorUtil.getColumnIndexOrThrow(_cursor, "importance");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      // Sized to the row count; no rows gives an empty list, not null.
      final List<City> _result = new ArrayList<City>(_cursor.getCount());
      // Rows come in query order: importance 5 "B" before importance 5 "C", and both before
      // importance 1 "A".
      while(_cursor.moveToNext()) {
        final City _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpCountyCode;
        _tmpCountyCode = _cursor.getString(_cursorIndexOfCountyCode);
        final int _tmpImportance;
        _tmpImportance = _cursor.getInt(_cursorIndexOfImportance);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item = new City(_tmpId,_tmpTitle,_tmpCountyCode,_tmpImportance,_tmpLat,_tmpLng);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty, since every column is a plain integer, real or text value needing no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
