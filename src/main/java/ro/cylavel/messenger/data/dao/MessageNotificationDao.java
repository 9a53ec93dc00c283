/*
 * Room access to the message_notifications table, which holds one row per conversation. An insert
 * replaces any existing row for the same conversation. The count queries return numbers of rows,
 * so they count conversations with unread messages, not the messages themselves.
 */
package ro.cylavel.messenger.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import ro.cylavel.messenger.data.models.MessageNotification;

@Dao
public interface MessageNotificationDao {

    /**
     * conversationId is the primary key, so a second insert overwrites the stored count rather
     * than adding to it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MessageNotification messageNotification);

    @Delete
    void delete(MessageNotification messageNotification);

    @Update
    void update(MessageNotification messageNotification);

    @Query("delete from message_notifications where conversationId=:conversationId")
    void deleteWhereConversationId(long conversationId);

    @Query("select count() from message_notifications where type=:type")
    int countWhereType(String type);

    @Query("select count() from message_notifications")
    int countAll();

    @Query("select * from message_notifications where conversationId=:conversationId")
    List<MessageNotification> getWhereConversationId(long conversationId);

    /**
     * Returns 0 or 1, because conversationId is the primary key.
     */
    @Query("select count() from message_notifications where conversationId=:conversationId")
    int countWhereConversationId(long conversationId);
}
