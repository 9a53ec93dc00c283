/*
 * Implements MessageNotificationDao on Room for the message_notifications table, whose rows hold a
 * conversation id, a nullable type and a count. Entity writes go through adapters built once in
 * the constructor, and the delete-by-conversation method reuses one shared compiled statement.
 * Each write runs in its own transaction, which commits only after setTransactionSuccessful. Each
 * read acquires a pooled query, binds its argument and runs it through DBUtil, then closes the
 * cursor and releases the query in a finally block. The count queries return 0 when the cursor has
 * no row.
 */
package ro.cylavel.messenger.data.dao;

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

import ro.cylavel.messenger.data.models.MessageNotification;

/**
 * Each query and write method calls assertNotSuspendingTransaction before running SQL, because
 * these calls block the calling thread.
 */
public final class MessageNotificationDao_Impl implements MessageNotificationDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE: a new row that clashes with a uniqueness constraint on an existing row
   * replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<MessageNotification> __insertionAdapterOfMessageNotification;

  private final EntityDeletionOrUpdateAdapter<MessageNotification> __deletionAdapterOfMessageNotification;

  /**
   * Binds conversationId both as the new value and as the WHERE key, so an update never moves a
   * row to another id; OR ABORT makes a constraint violation cancel the statement.
   */
  private final EntityDeletionOrUpdateAdapter<MessageNotification> __updateAdapterOfMessageNotification;

  /**
   * Compiled once, handed out by acquire and taken back by release, so repeated deletes reuse the
   * same statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteWhereConversationId;

  public MessageNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageNotification = new EntityInsertionAdapter<MessageNotification>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `message_notifications` (`conversationId`,`type`,`count`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageNotification value) {
        stmt.bindLong(1, value.getConversationId());
        // A null type is bound as SQL NULL because bindString does not accept null.
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        stmt.bindLong(3, value.getCount());
      }
    };
    this.__deletionAdapterOfMessageNotification = new EntityDeletionOrUpdateAdapter<MessageNotification>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `message_notifications` WHERE `conversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageNotification value) {
        stmt.bindLong(1, value.getConversationId());
      }
    };
    this.__updateAdapterOfMessageNotification = new EntityDeletionOrUpdateAdapter<MessageNotification>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `message_notifications` SET `conversationId` = ?,`type` = ?,`count` = ? WHERE `conversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageNotification value) {
        stmt.bindLong(1, value.getConversationId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        stmt.bindLong(3, value.getCount());
        // The fourth placeholder is the WHERE key, taken from the same entity field as the first.
        stmt.bindLong(4, value.getConversationId());
      }
    };
    this.__preparedStmtOfDeleteWhereConversationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from message_notifications where conversationId=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MessageNotification messageNotification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageNotification.insert(messageNotification);
      // Marking success before endTransaction makes it commit; an exception from the adapter skips
      // this line and the transaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MessageNotification messageNotification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row is matched by conversationId alone; if none matches, nothing changes and no error
      // is raised.
      __deletionAdapterOfMessageNotification.handle(messageNotification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MessageNotification messageNotification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMessageNotification.handle(messageNotification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWhereConversationId(final long conversationId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction begins and released in finally, so it returns
    // to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWhereConversationId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, conversationId);
    __db.beginTransaction();
    try {
      // Removes every row with this conversationId, not just one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWhereConversationId.release(_stmt);
    }
  }

  @Override
  public int countWhereType(final String type) {
    // In SQLite, count() with no argument counts rows.
    final String _sql = "select count() from message_notifications where type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // When type is null the comparison type=NULL is never true in SQL, so the count is 0, even for
    // rows whose type is null.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate query returns one row, so the else branch only covers an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to Room's pool for reuse.
      _statement.release();
    }
  }

  @Override
  public int countAll() {
    final String _sql = "select count() from message_notifications";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageNotification> getWhereConversationId(final long conversationId) {
    final String _sql = "select * from message_notifications where conversationId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, conversationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      // Sized to the row count; an empty result yields an empty list, never null.
      final List<MessageNotification> _result = new ArrayList<MessageNotification>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once.
      while(_cursor.moveToNext()) {
        final MessageNotification _item;
        final long _tmpConversationId;
        _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
        final String _tmpType;
        // The explicit null check keeps a stored NULL type as null in the entity.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item = new MessageNotification(_tmpConversationId,_tmpType,_tmpCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countWhereConversationId(final long conversationId) {
    // Same pattern as countAll with a bound id; 0 means the conversation has no notification rows.
    final String _sql = "select count() from message_notifications where conversationId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, conversationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The empty list means this DAO needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
