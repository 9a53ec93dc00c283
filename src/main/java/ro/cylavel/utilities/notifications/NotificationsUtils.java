/*
 * Handles incoming push messages. It parses message-type payloads and decides whether to post a
 * system notification, based on which screen is in the foreground; a tap on the notification opens
 * an activity chosen by type. Every message is also broadcast inside the app and followed by a
 * badge-update event. A per-type or per-conversation counter in shared preferences grows with each
 * shown notification and appends "(n)" to the title; the dismiss receiver clears that counter and
 * posts a "delete" action through the app's API instance. Notification ids and pending-intent
 * request codes both come from getNotificationId, and VisibilityActivityUtils holds the static
 * foreground state the show decision reads.
 */
package ro.cylavel.utilities.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.messenger.data.repository.MessageNotificationRepository;
import ro.cylavel.messenger.ui.activities.MessageActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.bus.BusProvider;
import ro.cylavel.utilities.bus.KeyEvent;
import ro.cylavel.utilities.notifications.parsers.NotificationsDataParser;
import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils;
import ro.cylavel.webviews.ui.activities.SimpleWebViewActivity;

public class NotificationsUtils {

    /**
     * Used both as the action of the in-app broadcast sent for each message and as the action of
     * the intent opened when a notification is tapped.
     */
    public static final String ACTION_NOTIFICATION = "ro.cylavel_action_notification";

    public static final String TAG_PUSH_ID = "push_id";
    public static final String TAG_NOTIFICATION_TYPE = "notification_type";
    public static final String TAG_FORCE_SHOW_NOTIFICATION = "show_notification";
    public static final String TAG_NOTIFICATION_TEXT_COLOR = "color";
    public static final String TAG_ACTION = "action";
    public static final String TAG_TITLE = "title";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_PARAMS = "params";
    public static final String TAG_DATA = "data";
    public static final String TAG_REMOTE_MESSAGE = "remote_message";

    /**
     * Interaction actions for callNotificationInteraction; in this class only "delete" is sent,
     * from the dismiss receiver.
     */
    public static final String ACTION_NOTIFICATION_OPEN = "open";
    public static final String ACTION_NOTIFICATION_DELETE = "delete";

    // Picasso keeps targets weakly; pending icon targets are held here until a callback fires.
    private static final Set<Target> sPendingIconTargets = new HashSet<>();

    /*
     * Incoming push notification handling
     * */

    /*Handle incoming notification messages here*/
    public static void preProcessNotification(Context context, RemoteMessage remoteMessage) {
        if (context == null || remoteMessage == null || remoteMessage.getData() == null) {
            return;
        }

        String notificationType = remoteMessage.getData().get(NotificationsUtils.TAG_NOTIFICATION_TYPE);
        if (notificationType == null) {
            notificationType = "unknown";
        }

        // Only "send_message" payloads are parsed ahead of display; other types, including a
        // missing type mapped to "unknown", pass through untouched.
        switch (notificationType) {
            case "send_message":
                NotificationsDataParser.messageNotificationAction(remoteMessage.getData());
                break;
            default:
                break;
        }
    }

    /**
     * Runs for each incoming push in a fixed order. The data is parsed before any notification is
     * built, and the broadcast and badge event go out whether or not a notification was shown.
     */
    public static void processNotification(Context context, RemoteMessage notification) {
        if (notification == null || notification.getData() == null || context == null) {
            return;
        }
        // check if the 'show_notification' param is set so we can override the active screen visibility check
        boolean forceShowNotification = false;
        try {
            String notificationData = notification.getData().get(TAG_FORCE_SHOW_NOTIFICATION);
            // Boolean.parseBoolean returns true only for "true" in any letter case and false for
            // null or other text, so a missing key means no forcing.
            forceShowNotification = Boolean.parseBoolean(notificationData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // handle incoming notifications
        preProcessNotification(context, notification);

        /*
        In case app is visible/Active and notification is for a different screen than the current active activity we need to show
        notifications use cases
         */
        if (forceShowNotification
                || !VisibilityActivityUtils.isAnyActivityVisible()
                || NotificationsUtils.shouldShowNotification(notification)) {
            NotificationsUtils.showNotification(context, notification);
        }

        // send broadcast
        NotificationsUtils.sendNotificationBroadcast(context, notification);

        // post event on the bus so we can update the UI with the new notifications
        BusProvider.INSTANCE.postOnIO(new KeyEvent("update_notifications_badges"));
    }

    /**
     * setPackage limits delivery to receivers in this app. The whole RemoteMessage rides along as
     * a parcelable extra under "remote_message".
     */
    private static void sendNotificationBroadcast(Context context, RemoteMessage notification) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable(NotificationsUtils.TAG_REMOTE_MESSAGE, notification);
        intent.putExtras(extras);

        intent.setAction(ACTION_NOTIFICATION);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * With an "icon" URL in the data, the image is fetched asynchronously and the notification is
     * posted from the Picasso callback. Otherwise the launcher icon is decoded and the
     * notification is posted at once. A null message takes this second path, where
     * showNotificationWithBitmap does nothing with it.
     */
    public static void showNotification(Context context, RemoteMessage notification) {
        if (context == null) {
            return;
        }
        Bitmap bitmap;
        if (notification != null && notification.getData().containsKey("icon")) {
            NotificationsUtils.showNotificationWithLargeIconFromURL(context, notification);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            NotificationsUtils.showNotificationWithBitmap(context, notification, bitmap);
        }
    }

    /**
     * Falls back to the grey resource color. A "color" value must be in a form Color.parseColor
     * accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
     */
    private static int getNotificationColor(Context context, RemoteMessage notification) {
        int color = ResourcesCompat.getColor(context.getResources(), R.color.grey, null);
        if (notification != null && notification.getData() != null && notification.getData().get(TAG_NOTIFICATION_TEXT_COLOR) != null) {
            color = Color.parseColor(notification.getData().get(TAG_NOTIFICATION_TEXT_COLOR));
        }
        return color;
    }

    /**
     * Builds and posts one notification. It picks the target activity from the type, packs the
     * JSON params plus the type and push id into the intent, and wraps the intent with its parent
     * stack. It also adds the repeat counter to the title and registers a dismiss intent that
     * clears that counter.
     */
    private static void showNotificationWithBitmap(Context context, RemoteMessage mFcmNotification, Bitmap bitmap) {

        if (mFcmNotification != null && mFcmNotification.getData() != null) {
            String type = mFcmNotification.getData().get(NotificationsUtils.TAG_NOTIFICATION_TYPE);

            if (type == null || type.isEmpty()) {
                type = "unknown";
            }


            // this class will be the one used to handle the notification click
            Class activityClassToLaunch = NotificationsUtils.getActivityClassFromNotificationType(type);
            if (activityClassToLaunch == null) {
                return;
            }

            // Intent for the default notification
            // if the notification does not have any custom actions, the app will reopen when the user clicks the notification with the data from this intent
            Intent intent = new Intent(context, activityClassToLaunch);

            String params = mFcmNotification.getData().get(NotificationsUtils.TAG_PARAMS);

            Bundle notificationData = new Bundle();

            // A params string that is not valid JSON is only logged; the notification still goes
            // out, carrying just the type and push id.
            if (params != null) {
                try {
                    notificationData.putAll(NotificationsDataParser.getDataAsBundle(new JSONObject(params)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            notificationData.putString(NotificationsUtils.TAG_NOTIFICATION_TYPE, type);
            notificationData.putString(NotificationsUtils.TAG_PUSH_ID, mFcmNotification.getData().get(NotificationsUtils.TAG_PUSH_ID));

            intent.putExtras(notificationData);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(ACTION_NOTIFICATION);

            // addParentStack follows the parent activity declared in the manifest, so back from
            // the opened screen walks to that parent.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(activityClassToLaunch);
            stackBuilder.addNextIntent(intent);
            // The request code equals the notification id. With FLAG_UPDATE_CURRENT, a later
            // notification with the same id overwrites the extras of the earlier pending intent
            // instead of creating a second one.
            PendingIntent contentIntent = stackBuilder.getPendingIntent(
                    getNotificationId(type, notificationData),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // create notification builder
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default");

            String notificationTitle = NotificationsUtils.getNotificationTitle(context, mFcmNotification.getData());

            // The counter reads 1 when no entry exists. For the first notification of a tag it
            // reads 1, adds no suffix, then stores 2. The second shows "Title (2)" and stores 3,
            // and so on until a dismissal removes the entry.
            int notificationShowCounter = getNotificationShowCounterInSherPrefs(context, generateNotificationTagForSharePrefs(type, notificationData));

            if (notificationShowCounter > 1) {
                notificationTitle += " (" + notificationShowCounter + ")";
            }


            String notificationMessage = NotificationsUtils.getNotificationMessage(context, mFcmNotification.getData());
            // set notification manager
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            // Channels exist only from Android O, where every notification must name one, here
            // "default". Re-creating a channel whose id already exists does not change the
            // importance it was first created with.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("default", notificationTitle, NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setLightColor(R.color.primary);

                notificationChannel.canShowBadge();
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }


            // getNotificationIcon runs while this chain is evaluated and sets a color on the
            // builder. The setColor call at the end of the chain comes later and replaces it with
            // the payload color or grey.
            notificationBuilder
                    .setContentTitle(notificationTitle)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(getNotificationIcon(notificationBuilder))
                    .setContentIntent(contentIntent)
                    .setChannelId("default")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setColorized(true)
                    .setDeleteIntent(NotificationDismissReceiver.createOnDismissIntent(context, type, notificationData))
                    .setColor(getNotificationColor(context, mFcmNotification));

            notificationBuilder.setContentText(notificationMessage);

            // Past 40 characters, the text switches to BigTextStyle so the expanded notification
            // shows the whole message.
            if (notificationMessage.length() > 40) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));
            }

            Notification notification = notificationBuilder.build();
            // notify action
            notificationManager.notify(getNotificationId(type, notificationData), notification);

            // The counter is raised only after notify, so the value read above counts the
            // notifications already shown for this tag.
            NotificationsUtils.incrementNotificationShowCounterInSharedPrefs(context, generateNotificationTagForSharePrefs(type, notificationData));
        }
    }

    /**
     * Reports a user action on a notification, together with its push id and this device's token.
     * The result is only logged, and a failed call is not retried.
     */
    public static void callNotificationInteraction(String action, String pushId) {
        GenericCallback<String> genericCallback = new GenericCallback<String>() {
            @Override
            public void success(String out) {
                System.out.println("noti_action_done");
            }

            @Override
            public void failure(Exception error) {
                error.printStackTrace();
            }
        };

        HashMap<String, String> data = new HashMap<>();
        data.put(TAG_ACTION, action);
        data.put(TAG_PUSH_ID, pushId);
        data.put("device_token", UserUtils.getDeviceToken());

        App.mApiInstance.postNotificationActionCallback(data, genericCallback);
    }

    /**
     * Messages are counted per conversation: type "send_message" with conversation_id "42" gives
     * the tag "send_message42". Every other type, and a message without a conversation id, uses
     * the bare type.
     */
    public static String generateNotificationTagForSharePrefs(String type, Bundle data){
        switch (type){
            case "send_message":
                if(data != null && data.getString("conversation_id") != null){
                    return type + data.getString("conversation_id");
                }
                return type;
            default:
                return type;
        }
    }

    public static int getNotificationShowCounterInSherPrefs(Context context, String tag){
        return SharedPreferencesUtils.getInstance(context).getInt(tag, 1);
    }

    public static void incrementNotificationShowCounterInSharedPrefs(Context context, String tag){
        // Read-modify-write of the stored value; a missing entry counts as 1, so the first
        // increment stores 2.
        int count = SharedPreferencesUtils.getInstance(context).getInt(tag, 1);
        SharedPreferencesUtils.getInstance(context).putInt(tag, count+1);
    }

    public static void resetNotificationShowCounterInSharePrefs(Context context, String tag) {
        SharedPreferencesUtils.getInstance(context).removePref(tag);
    }

    /**
     * Known types get fixed ids 102 to 108, and anything else gets 100, so all other types share
     * one slot and replace each other.
     */
    public static int getNotificationId(String type, Bundle data) {
        if (type == null) {
            type = "unknown";
        }
        switch (type) {
            case "favorite_ad":
                return 102;
            case "saved_searches":
                return 103;
            case "ad_approved":
                return 104;
            case "ad_renew":
                return 105;
            case "ad_expired":
                return 106;
            case "ad_will_expire":
                return 107;
            case "marketing_promo":
                return 108;
            case "send_message":
                return NotificationsUtils.generateMessageNotificationId(data);
            default:
                return 100;
        }
    }

    /**
     * Example: conversation_id "42" gives 542. A conversation id that is not a decimal integer
     * makes Integer.parseInt throw NumberFormatException, and a message without one uses 500.
     */
    private static int generateMessageNotificationId(Bundle data) {
        if(data != null && data.getString("conversation_id") != null){
            return 500 + Integer.parseInt(data.getString("conversation_id"));
        }
        return 500;
    }

    /**
     * Never returns null. Missing and unknown types fall through to the main activity, as do
     * favorite_ad and saved_searches.
     */
    public static Class getActivityClassFromNotificationType(String notificationType) {
        if (notificationType == null) {
            notificationType = "unknown";
        }

        switch (notificationType) {
            case "ad_approved":
            case "ad_expired":
            case "ad_renew":
            case "ad_will_expire":
                return MyAdsActivity.class;
            case "marketing_promo":
                return SimpleWebViewActivity.class;
            case "send_message":
                return MessageActivity.class;
            case "favorite_ad":
            case "saved_searches":
            default:
                return MainActivity.class;
        }
    }

    /**
     * Picasso's into(Target) must be called on the main thread. Posting an empty message to a
     * main-looper Handler moves the load there even when the push arrives on a background thread.
     */
    private static void showNotificationWithLargeIconFromURL(final Context context, final RemoteMessage notification) {
        @SuppressLint("HandlerLeak") Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Picasso keeps targets weakly, so this target is held in a static set until the
                // image loads or fails.
                Target mTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        sPendingIconTargets.remove(this);
                        NotificationsUtils.showNotificationWithBitmap(context, notification, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        sPendingIconTargets.remove(this);
                        Bitmap bitmap;
                        // fall back to the launcher icon
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                        NotificationsUtils.showNotificationWithBitmap(context, notification, bitmap);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };

                // Added before load because, on a memory-cache hit, Picasso calls onBitmapLoaded
                // inside into(). The remove in that callback must find the target already in the
                // set, or the target would stay held.
                sPendingIconTargets.add(mTarget);
                Picasso.with(context).load(notification.getData().get("icon")).into(mTarget);
            }
        };
        h.sendMessage(new Message());
    }

    /**
     * A missing map, missing key or empty title all give the default title resource;
     * getNotificationMessage below applies the same rule to the message text.
     */
    private static String getNotificationTitle(Context context, final Map<String, String> data) {
        String defaultTitle = context.getString(R.string.default_notification_title);

        if (data == null) {
            return defaultTitle;
        }

        String title = data.get(NotificationsUtils.TAG_TITLE);
        if (title == null || title.isEmpty()) {
            title = defaultTitle;
        }

        return title;
    }

    private static String getNotificationMessage(Context context, final Map<String, String> data) {
        String defaultMessage = context.getString(R.string.default_notification_message);

        if (data == null) {
            return defaultMessage;
        }

        String message = data.get(NotificationsUtils.TAG_MESSAGE);
        if (message == null || message.isEmpty()) {
            message = defaultMessage;
        }

        return message;
    }

    /**
     * Both SDK branches return the same drawable, so the version check only decides whether the
     * builder gets this early color.
     */
    private static int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        int icon;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.ic_logo_notification_small;
            notificationBuilder.setColor(32768);
        } else {
            icon = R.drawable.ic_logo_notification_small;
        }
        return icon;
    }

    /**
     * Fires when the user swipes a notification away. It rebuilds the counter tag from the extras
     * to clear the repeat count, then reports the "delete" action with the push id.
     */
    public static class NotificationDismissReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {

                String notificationType = intent.getExtras().getString(NotificationsUtils.TAG_NOTIFICATION_TYPE);
                String pushId = intent.getExtras().getString(NotificationsUtils.TAG_PUSH_ID);

                // The extras carry conversation_id, so a dismissed message notification clears the
                // same "send_message" plus id tag that was incremented when it was shown.
                NotificationsUtils.resetNotificationShowCounterInSharePrefs(context, generateNotificationTagForSharePrefs(notificationType, intent.getExtras()));

                NotificationsUtils.callNotificationInteraction(NotificationsUtils.ACTION_NOTIFICATION_DELETE, pushId);
            }

        }

        /**
         * The request code matches the notification id, but it is a broadcast pending intent, so
         * it does not clash with the activity pending intent built with the same code.
         */
        public static PendingIntent createOnDismissIntent(Context context, String notificationType, Bundle data) {
            Intent intent = new Intent(context, NotificationDismissReceiver.class);
            intent.putExtra(TAG_NOTIFICATION_TYPE, notificationType);
            intent.putExtra(TAG_PUSH_ID, data.getString(NotificationsUtils.TAG_PUSH_ID));
            // needed to rebuild the same counter tag when the notification is dismissed
            intent.putExtra("conversation_id", data.getString("conversation_id"));

            // for each notification type we need a different delete requestCode & intent data
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(), NotificationsUtils.getNotificationId(notificationType, data), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            return pendingIntent;
        }
    }

    /**
     * Static, process-wide foreground state, written by callers through the setters and read by
     * processNotification and shouldShowNotification. Nothing here resets it, so it holds whatever
     * was set last.
     */
    public static class VisibilityActivityUtils {
        private static String mClassName = "";

        private static boolean isAnyActivityVisible;

        public static void setAnyActivityVisible(boolean visible) {
            isAnyActivityVisible = visible;
        }

        public static boolean isAnyActivityVisible() {
            return isAnyActivityVisible;
        }

        public static void setActiveActivityClassName(String className) {
            // Null becomes the empty string, so the equals comparisons in shouldShowNotification
            // never run on null.
            mClassName = className == null ? "" : className;
        }

        public static String getActiveActivityClassName() {
            return mClassName;
        }
    }

    /**
     * Shows the marketing title and message from the bundle, and the OK button opens the "url"
     * from the params JSON in the web view screen. Without params, OK only closes the dialog.
     * Params JSON without "url" throws JSONException, which is caught and logged.
     */
    public static void showMarketingNotificationDialog(Context context, Bundle data) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

        dialogBuilder.setMessage(data.getString(TAG_MESSAGE))
                .setTitle(data.getString(TAG_TITLE))
                .setPositiveButton(context.getString(R.string.ok), (dialogInterface, i) -> {
                    String params = data.getString(TAG_PARAMS);
                    if (params != null) {
                        try {
                            JSONObject paramsJsonObject = new JSONObject(params);
                            String url = paramsJsonObject.getString("url");
                            Intent intent = new Intent(context, SimpleWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * Returns false only when the screen that handles this type is the recorded active activity.
     * marketing_promo, unknown and any other type always return true.
     */
    private static boolean shouldShowNotification(RemoteMessage notification) {
        String notificationType = notification.getData().get(TAG_NOTIFICATION_TYPE);
        if (notificationType == null) {
            notificationType = "unknown";
        }

        String activeActivityClassName = VisibilityActivityUtils.getActiveActivityClassName();

        boolean shouldShowNotification = true;

        switch (notificationType) {
            case "send_message":
                shouldShowNotification = !activeActivityClassName.equals(MessageActivity.class.getName());
                break;
            case "favorite_ad":
            case "saved_searches":
                shouldShowNotification = !activeActivityClassName.equals(MainActivity.class.getName());
                break;
            case "ad_renew":
            case "ad_approved":
            case "ad_expired":
            case "ad_will_expire":
                shouldShowNotification = !activeActivityClassName.equals(MyAdsActivity.class.getName());
                break;
            default:
                break;
        }

        return shouldShowNotification;
    }

    /**
     * True when the message notification repository holds at least one entry; a new repository is
     * built on each call.
     */
    public static boolean areAnyMessagesNotifications() {
        return MessageNotificationRepository.MessageNotificationRepositoryFactory.Companion.builder().build().countAll() > 0;
    }

    public static boolean areAnyFavoriteNotifications() {
        return false;
    }

}
