/*
 * Drives UserSettingsActivity against a local backend. The notifications entry opens
 * NotificationsSettingsActivity, whose rows are switches saved to the user's notifications map in
 * State. The delete entry asks for confirmation before deleting the account, logging out and
 * finishing with a logout extra in its result.
 */
package ro.cylavel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ro.cylavel.R;
import ro.cylavel.backend.State;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.profile.ui.activities.UserSettingsActivity;
import ro.cylavel.settings.ui.activities.NotificationsSettingsActivity;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /** Job: a notification switch toggled is saved (save-new-notifications-settings); delete account. */
    @Test
    public void notificationSwitchIsSavedAndAccountDeleted() {
        State state = LocalBackend.start().state();
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        State.User mihai = state.userByEmail("mihai.ionescu@example.ro");
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.findViewById(R.id.notifications).performClick();
        RecyclerView list = Robolectric.buildActivity(NotificationsSettingsActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get().findViewById(R.id.notifications_settings_list);
        // Waiting for the holder at position 3 makes sure the list is bound before that row is
        // read; that row is expected to be the promotions switch.
        LocalBackend.waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        SwitchCompat promo = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.name);
        assertEquals("Oferte si promotii", promo.getText().toString());
        assertTrue(promo.isChecked());
        promo.performClick();
        // The wait ends once State shows marketing_promo off; send_message staying true shows that
        // only the tapped key changed.
        LocalBackend.waitFor(() -> !mihai.notifications.get("marketing_promo"));
        assertEquals(Boolean.TRUE, mihai.notifications.get("send_message"));

        settings.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with the dialog's positive button starts the deletion; the screen finishing
        // marks its end.
        LocalBackend.waitFor(settings::isFinishing);
        assertTrue(mihai.deleted);
        assertFalse(UserUtils.isAuthenticated());
        // The result intent carries logout set to true.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("logout", false));
    }
}
