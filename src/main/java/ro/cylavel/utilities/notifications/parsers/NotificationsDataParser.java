/*
 * Two static helpers for push data. One turns a message push's params JSON into a
 * MessageNotification and inserts it into the local database. The other flattens a JSON object
 * into a Bundle of strings.
 */
package ro.cylavel.utilities.notifications.parsers;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import ro.cylavel.messenger.data.models.MessageNotification;
import ro.cylavel.messenger.data.parser.MessageNotificationParser;
import ro.cylavel.utilities.data.local.DatabaseProvider;
import ro.cylavel.utilities.notifications.NotificationsUtils;

/**
 * Reads the "params" JSON that push messages carry in their data.
 */
public class NotificationsDataParser {

    /**
     * A new-message push: its conversation's unread count is stored, which the message badges
     * count.
     */
    public static void messageNotificationAction(Map<String, String> data) {
        String params = data.get(NotificationsUtils.TAG_PARAMS);
        // Pushes without params are ignored, and malformed JSON is only logged, so nothing is
        // stored in either case.
        if (params == null) {
            return;
        }
        try {
            MessageNotification notification = MessageNotificationParser.INSTANCE.parseMessageNotification(new JSONObject(params));
            // The parser may return null, and then no row is inserted.
            if (notification != null) {
                DatabaseProvider.INSTANCE.database().messageNotificationDao().insert(notification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key of the object becomes a String extra.
     */
    public static Bundle getDataAsBundle(JSONObject data) {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns nested objects, numbers and booleans into their string form, e.g. 5
            // becomes "5".
            bundle.putString(key, data.optString(key));
        }
        return bundle;
    }
}
