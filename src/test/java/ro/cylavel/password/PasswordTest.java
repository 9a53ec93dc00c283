/*
 * Covers password reset and password change against a local backend. Reset starts from
 * AuthenticationActivity's forgot-password link, which passes the typed email to
 * ResetPasswordActivity; change is reached from UserSettingsActivity. Both screens validate
 * locally and only then call the backend, whose State records reset requests and stores passwords.
 * Each test therefore checks both the screen's messages and the State. The fill and error helpers
 * drive ChangePasswordActivity through its done menu item and read the error of each field.
 */
package ro.cylavel.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.R;
import ro.cylavel.authentication.ui.activities.AuthenticationActivity;
import ro.cylavel.backend.State;
import ro.cylavel.password.ui.activities.ChangePasswordActivity;
import ro.cylavel.password.ui.activities.ResetPasswordActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.profile.ui.activities.UserSettingsActivity;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** Job: the login form's "forgot password" -> ResetPasswordActivity prefilled -> reset-email. */
    @Test
    public void resetPasswordFromLoginForm() {
        State state = LocalBackend.start().state();
        // The login form is opened logged out.
        UserUtils.logoutUser();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.email2)).setText("mihai.ionescu@example.ro");
        auth.findViewById(R.id.reset_password_container).performClick();
        Intent intent = shadowOf(auth).getNextStartedActivity();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        // The reset screen takes its email from the intent the login form started.
        assertEquals("mihai.ionescu@example.ro", ((EditText) reset.findViewById(R.id.email)).getText().toString());
        reset.findViewById(R.id.reset).performClick();
        LocalBackend.waitFor(reset::isFinishing);
        // Success means the screen finishes and State holds a reset request for that email.
        assertTrue(state.resetPasswordRequests.contains("mihai.ionescu@example.ro"));
    }

    /** Reset: empty and malformed emails are refused on the screen; an unknown one gets the server's message and stays. */
    @Test
    public void resetPasswordChecksAndRefusal() {
        State state = LocalBackend.start().state();
        // Built without an intent, so the email field starts empty and the first click checks the
        // empty case.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        android.widget.TextView error = reset.findViewById(R.id.email_reset_password_error);
        reset.findViewById(R.id.reset).performClick();
        assertEquals(reset.getString(R.string.email_validation_empty), error.getText().toString());
        ((EditText) reset.findViewById(R.id.email)).setText("ana.popescu@");
        // An address with nothing after the @ fails the format check, which has its own message,
        // distinct from the empty case.
        reset.findViewById(R.id.reset).performClick();
        assertEquals(reset.getString(R.string.email_validation_invalid), error.getText().toString());
        ((EditText) reset.findViewById(R.id.email)).setText("nimeni@example.ro");
        reset.findViewById(R.id.reset).performClick();
        // A well-formed email clears the local error before the request is made; the server's
        // refusal then arrives as a toast, not in this field.
        assertEquals(android.view.View.GONE, error.getVisibility());
        LocalBackend.waitFor(() -> "Nu exista niciun cont cu aceasta adresa de email.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The screen stays open, and no request is recorded for the unknown address.
        assertFalse(reset.isFinishing() || state.resetPasswordRequests.contains("nimeni@example.ro"));
    }

    /** Job: settings -> ChangePasswordActivity -> change-settings/changePassword; the new one logs in. */
    @Test
    public void changePasswordFromSettings() {
        State state = LocalBackend.start().state();
        // Any session left from start is dropped before logging in as the account this test
        // changes.
        UserUtils.logoutUser();
        LocalBackend.login("agentie@example.ro", "agentie789");
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The old password matches and the new one is repeated; the activity finishing marks
        // success.
        fill(change, "agentie789", "agentie000", "agentie000");
        LocalBackend.waitFor(change::isFinishing);
        // The stored password is read straight from State to confirm the new one was saved.
        assertEquals("agentie000", state.userByEmail("agentie@example.ro").password);
    }

    /** The local checks (empty old, short new, mismatch) and the server's per-field error. */
    @Test
    public void changePasswordErrorsPerField() {
        State state = LocalBackend.start().state();
        UserUtils.logoutUser();
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // All three local checks fail at once: the old password is empty, the new one is shorter
        // than 6 and the repeat differs. Each wrapper gets its own message.
        fill(change, "", "123", "124");
        assertEquals(change.getString(R.string.old_password_empty_validation), error(change, R.id.old_password_wrapper));
        // The min-length message is formatted with the new-password label and the limit 6.
        assertEquals(change.getString(R.string.min_chars_field_validation, change.getString(R.string.newPassword), "6"),
                error(change, R.id.new_password_wrapper));
        assertEquals(change.getString(R.string.passNoMatch), error(change, R.id.repeat_password_wrapper));
        // These values pass the local checks, so the request reaches the server, whose error lands
        // on the old-password field.
        fill(change, "gresita", "noua1234", "noua1234");
        LocalBackend.waitFor(() -> "Parola actuala este gresita.".equals(error(change, R.id.old_password_wrapper)));
        assertFalse(change.isFinishing());
        // The refusal leaves the stored password unchanged.
        assertEquals("secret456", state.userByEmail("mihai.ionescu@example.ro").password);
    }

    /**
     * Sets all three inputs, then submits by clicking the action_done menu item through the
     * shadow.
     */
    private static void fill(ChangePasswordActivity a, String old, String pw, String repeat) {
        ((EditText) a.findViewById(R.id.old_password_input)).setText(old);
        ((EditText) a.findViewById(R.id.new_password_input)).setText(pw);
        ((EditText) a.findViewById(R.id.repeat_password_input)).setText(repeat);
        shadowOf(a).clickMenuItem(R.id.action_done);
    }

    /**
     * Reads a TextInputLayout's error as a String, or null when none is set, so it can be compared
     * with resource strings.
     */
    private static String error(ChangePasswordActivity a, int wrapper) {
        CharSequence e = ((TextInputLayout) a.findViewById(wrapper)).getError();
        return e == null ? null : e.toString();
    }
}
