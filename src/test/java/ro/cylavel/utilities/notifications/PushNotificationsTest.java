/*
 * Plays Firebase's role toward MessageReceiverService. setUp starts the local backend, logs a user
 * in through the app's form and creates the service. Each test then hands the service a new token
 * or pushes built by push. Results are read from two places: the shadow NotificationManager, which
 * holds notifications by id along with their content and delete intents, and the backend's State,
 * which records device registrations and notification interactions. Both are filled
 * asynchronously, so checks against State wait with waitFor.
 */
package ro.cylavel.utilities.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.backend.State;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.messenger.ui.activities.MessageActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.notifications.services.MessageReceiverService;
import ro.cylavel.webviews.ui.activities.SimpleWebViewActivity;

/** Firebase as the host: it hands MessageReceiverService a new token and the push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    /**
     * The backend's records, written when the app's requests arrive, so they are read only after a
     * waitFor.
     */
    private State state;
    private MessageReceiverService service;
    /**
     * Robolectric's application for this test; notifications and broadcasts go through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        state = LocalBackend.start().state();
        // These credentials must be accepted by the local backend, or login's waitFor times out
        // before any test runs.
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        service = Robolectric.setupService(MessageReceiverService.class);
    }

    /** Job: the token is registered for the user; a push shows its title, a counter from the second one; the dismiss resets it and reports it; logout removes the device. */
    @Test
    public void tokenRegistersAndPushesShowCountAndDismiss() {
        // the login asked Firebase for a token, which fails here (the placeholder API key). Firebase
        // answers token requests one by one in order, so once this later one has answered, the
        // login's has too: the host's new token comes after that answer, as on a device whose
        // first token arrives later. The dismiss report below needs the token stored by the app.
        com.google.android.gms.tasks.Task<String> asked = com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken();
        LocalBackend.waitFor(asked::isComplete);
        service.onNewToken("token-ana");
        // Waits for both sides: the backend counts one registration for the token, and the app has
        // stored it; Integer.valueOf(1).equals copes with a missing key, where get returns null.
        LocalBackend.waitFor(() -> Integer.valueOf(1).equals(state.devices.get("token-ana")) && "token-ana".equals(UserUtils.getDeviceToken()));

        service.onMessageReceived(push("ad_approved", "p1", null));
        // All the ad_approved pushes post under the same id, so the second one replaces the first
        // and its title gains the count.
        assertEquals("Anunt aprobat", title(104));
        service.onMessageReceived(push("ad_approved", "p2", null));
        Notification shown = notification(104);
        assertEquals("Anunt aprobat (2)", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyAdsActivity.class.getName(), target(104).getComponent().getClassName());

        // The saved intent inside the delete PendingIntent is what the system would broadcast on a
        // swipe-away; here it is delivered to the receiver by hand.
        Intent dismissed = shadowOf(shown.deleteIntent).getSavedIntent();
        new NotificationsUtils.NotificationDismissReceiver().onReceive(context, dismissed);
        LocalBackend.waitFor(() -> !state.notificationInteractions.isEmpty());
        // Exactly these three keys: the delete action, the id of the last push shown (p2), and the
        // token the app stored.
        assertEquals(Map.of("action", NotificationsUtils.ACTION_NOTIFICATION_DELETE, "push_id", "p2", "device_token", "token-ana"),
                state.notificationInteractions.get(0));
        service.onMessageReceived(push("ad_approved", "p3", null));
        // After the dismiss the counter has restarted, so the next push shows the plain title
        // again.
        assertEquals("Anunt aprobat", title(104));

        // tapping it opens My Ads, which reports the opening
        Robolectric.buildActivity(MyAdsActivity.class, target(104)).setup();
        // Opening My Ads from the notification's intent records a second interaction, with action
        // "open" and the latest push id, p3.
        LocalBackend.waitFor(() -> state.notificationInteractions.size() == 2);
        assertEquals("open", state.notificationInteractions.get(1).get("action"));
        assertEquals("p3", state.notificationInteractions.get(1).get("push_id"));

        // logging out removes the device (remove-device)
        UserUtils.logoutUser();
        // The removal request is sent asynchronously, so its effect on the backend is waited for.
        LocalBackend.waitFor(() -> !state.devices.containsKey("token-ana"));
    }

    /** Tap targets by notification_type: a web page, a conversation (one notification per conversation), anything else the main screen. */
    @Test
    public void eachTypeOpensItsScreen() {
        // The params JSON carries a URL on the local host, which becomes the target of the web
        // view.
        service.onMessageReceived(push("marketing_promo", "m1", "{\"url\":\"" + LocalBackend.start().hostUrl() + "/pagini/oferta\"}"));
        assertEquals(SimpleWebViewActivity.class.getName(), target(108).getComponent().getClassName());
        service.onMessageReceived(push("send_message", "m2", "{\"messageType\":\"received\",\"conversation_id\":7,\"received\":1}"));
        Intent conversation = target(507);
        assertEquals(MessageActivity.class.getName(), conversation.getComponent().getClassName());
        // The conversation id arrives as the JSON number 7 but is passed on as the string extra
        // "7".
        assertEquals("7", conversation.getStringExtra("conversation_id"));
        service.onMessageReceived(push("whatever", "m3", null));
        // A type the service doesn't recognize falls back to the main screen.
        assertEquals(MainActivity.class.getName(), target(100).getComponent().getClassName());
    }

    /** A message push while the main screen is shown reaches it (BaseActivity's receiver) and badges the messages tab. */
    @Test
    public void messagePushBadgesTheMessagesTab() {
        // The main screen must be running so that its receiver is there to get the pushed message.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBackend.settle();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        assertNull(tabs.getBadge(R.id.nav_messages));
        service.onMessageReceived(push("send_message", "m4", "{\"messageType\":\"received\",\"conversation_id\":7,\"received\":1}"));
        // The badge appears only after the broadcast is handled, hence the wait instead of a
        // direct assertion.
        LocalBackend.waitFor(() -> tabs.getBadge(R.id.nav_messages) != null);
    }

    /**
     * Builds a data-only message with the keys the service reads; every push shares the same title
     * and text, and params, a JSON string, is added only when given.
     */
    private static RemoteMessage push(String type, String pushId, String params) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender").addData("notification_type", type)
                .addData("push_id", pushId).addData("title", "Anunt aprobat").addData("message", "Anuntul tau este activ.")
                .addData("show_notification", "true");
        if (params != null) b.addData("params", params);
        return b.build();
    }

    private Notification notification(int id) {
        // Returns the notification currently posted under the id; when there is none, the callers'
        // field reads fail.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private String title(int id) {
        return notification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    private Intent target(int id) {
        // The content PendingIntent can carry a back stack of intents; the last one is the screen
        // that opens on top.
        Intent[] stack = shadowOf(notification(id).contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }
}
