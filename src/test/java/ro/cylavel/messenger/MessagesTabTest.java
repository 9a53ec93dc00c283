/*
 * Exercises the messages tab and conversation screens against a local backend whose State holds
 * conversations and messages, with a login done before each test. Each test drives the UI and
 * builds the next activity from the intent the shadow recorded. It then checks the State directly:
 * read flags, appended replies, new conversations or deletedBy. The first test delivers a push to
 * MessageReceiverService before MainActivity exists, so the unread counter is already in place
 * when the tab is built.
 */
package ro.cylavel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.backend.State;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.messenger.data.repository.MessageNotificationRepository;
import ro.cylavel.messenger.ui.activities.MessageActivity;
import ro.cylavel.messenger.ui.activities.SendMessageActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.notifications.services.MessageReceiverService;

/** The messages tab of MainActivity: unread counts, the received list, a conversation and its reply; a new message. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {
    /**
     * Backend state from setUp; tests read and change it directly to seed data and to verify what
     * the screens sent.
     */
    private State state;

    @Before
    public void setUp() {
        state = LocalBackend.start().state();
        // The account logged in here is the one the assertions identify as user 1, through
        // fromUserId, buyerId and deletedBy.
        LocalBackend.login("ana.popescu@example.ro", "parola123");
    }

    /** Job: a message push counts its conversation on the "Primite" tab; the received row opens the conversation, which clears it; a reply is sent. */
    @Test
    public void receivedConversationOpensAndIsAnswered() {
        State.Conversation conv = state.conversations.get(0);
        // The push arrives before MainActivity is built, so the tab title already counts it. Its
        // params field is JSON text naming the received type and this conversation's id.
        Robolectric.setupService(MessageReceiverService.class).onMessageReceived(new RemoteMessage.Builder("x")
                .addData("notification_type", "send_message").addData("title", "Mesaj nou").addData("message", "Buna")
                .addData("params", "{\"messageType\":\"received\",\"conversation_id\":" + conv.id + ",\"received\":2}").build());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_messages);
        LocalBackend.settle();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Primite(1)", tabs.getTabAt(0).getText().toString());   // one unread conversation
        assertEquals("Trimise", tabs.getTabAt(1).getText().toString());

        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(main).contains("Buna ziua, laptopul mai este disponibil?"));
        // The last_message view need not have a listener itself, so the loop climbs its parents to
        // the nearest view that does, the row.
        View row = main.findViewById(R.id.last_message);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        MessageActivity conversation = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(conversation).contains("Buna ziua, laptopul mai este disponibil?"));
        // Opening the conversation clears the stored push notifications counted under the received
        // type.
        assertEquals(0, MessageNotificationRepository.MessageNotificationRepositoryFactory.Companion.builder().build()
                .countMessageNotificationForType("received"));
        // The backend side is checked as well: the first message is now marked read.
        assertTrue(conv.messages.get(0).read);

        // The size is taken before sending so that the wait can detect the appended reply.
        int before = conv.messages.size();
        ((EditText) conversation.findViewById(R.id.message_input)).setText("Da, este disponibil.");
        conversation.findViewById(R.id.send_button).performClick();
        LocalBackend.waitFor(() -> conv.messages.size() > before);
        State.Message reply = conv.messages.get(conv.messages.size() - 1);
        // 1 is the logged-in user, so the reply is recorded as sent by them.
        assertEquals(1, reply.fromUserId);
        assertEquals("Da, este disponibil.", reply.text);
    }

    /** A new message to another user's ad (SendMessageActivity as the ads list opens it): too short is refused, a valid one is sent. */
    @Test
    public void newMessageChecksItsTextThenSends() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ad ad = new Ad();
        ad.setId("102");
        ad.setTitle("iPhone 12 128GB negru");
        UserUtils.openNewMessageActivity(main, ad);
        // SendMessageActivity is built from the intent openNewMessageActivity started, so its
        // extras are exactly what that helper passes.
        SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The email field is prefilled from the logged-in user.
        assertEquals(UserUtils.getUserEmail(), ((EditText) send.findViewById(R.id.email)).getText().toString());
        int before = state.conversations.size();
        EditText message = send.findViewById(R.id.message);
        // A three-character text is refused on the screen: no conversation is added and the field
        // gets an error.
        message.setText("Ok?");
        send.findViewById(R.id.send_button).performClick();
        // Settling before the count makes an unchanged size show that nothing reached the backend.
        LocalBackend.settle();
        assertEquals(before, state.conversations.size());
        assertTrue(message.getError() != null);

        message.setText("Buna, se poate negocia pretul?");
        send.findViewById(R.id.send_button).performClick();
        // The screen finishing marks a successful send, and the new conversation is taken as the
        // last one in State.
        LocalBackend.waitFor(send::isFinishing);
        State.Conversation conv = state.conversations.get(state.conversations.size() - 1);
        assertEquals(102, conv.adId);
        assertEquals(1, conv.buyerId);
        assertEquals("Buna, se poate negocia pretul?", conv.messages.get(0).text);
    }

    /** Job: a received conversation opened from the list is deleted from its menu; it leaves the list. */
    @Test
    public void conversationIsDeletedFromItsMenu() {
        // Seeds a conversation on ad 108 with user 2 and one message from user 2, so that it shows
        // among the logged-in user's received messages.
        State.Conversation conv = state.conversation(state.ad(108), 2, null);
        state.addMessage(conv, 2, "Telefonul are garantie?");
        // The controller is kept so that the main screen can be paused and resumed later to reload
        // its list.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_messages);
        LocalBackend.waitFor(() -> LocalBackend.find(main.getWindow().getDecorView(), "Telefonul are garantie?") != null);
        LocalBackend.clickable(LocalBackend.find(main.getWindow().getDecorView(), "Telefonul are garantie?")).performClick();
        MessageActivity conversation = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        android.view.Menu menu = shadowOf(conversation).getOptionsMenu();
        // The first menu item is checked to be the delete action before it is clicked by its id.
        assertEquals(conversation.getString(R.string.delete_conversation), menu.getItem(0).getTitle().toString());
        shadowOf(conversation).clickMenuItem(menu.getItem(0).getItemId());
        LocalBackend.waitFor(conversation::isFinishing);
        // Deleting records the logged-in user in the conversation's deletedBy set.
        assertTrue(conv.deletedBy.contains(1));
        // Pausing and resuming the main screen makes it reload, after which the seeded message
        // must no longer be found.
        controller.pause().resume();
        LocalBackend.waitFor(() -> LocalBackend.find(main.getWindow().getDecorView(), "Telefonul are garantie?") == null);
    }
}
