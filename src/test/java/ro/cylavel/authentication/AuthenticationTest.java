/*
 * Exercises the authentication gate and the email login and sign-up form against LocalBackend. The
 * profile-tab test follows the full chain MainActivity, then ChooseAuthenticationActivity, then
 * AuthenticationActivity, and hands each result back by hand, since Robolectric does not return
 * results between activities. The other tests open the email form through openEmailForm, check the
 * local input rules and the server refusals, and cover the signed-out menu's links, including the
 * guarded variant that requires login. Every test logs out first, so the gate always shows its
 * signed-out state.
 */
package ro.cylavel.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.aboutus.activities.AboutUsActivity;
import ro.cylavel.crossapps.ui.activities.CrossAppsActivity;
import ro.cylavel.debug.ui.activities.DebugSettingsActivity;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;
import ro.cylavel.authentication.ui.activities.AuthenticationActivity;
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity;
import ro.cylavel.backend.State;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.profile.ui.fragments.ProfileFragment;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    @Before
    public void startFirebase() {
        // The platform starts the manifest's FirebaseInitProvider (login asks FCM for a token); Robolectric does not.
        FirebaseApp.initializeApp(App.getAppContext());
    }

    /** Job: the profile tab's auth gate -> email login -> user stored, device registered, profile shown. */
    @Test
    public void emailLoginFromProfileTabGate() {
        State state = LocalBackend.start().state();
        UserUtils.logoutUser();
        // With no user logged in, selecting the profile tab starts the gate for a result instead
        // of showing the profile, which the next two lines check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBackend.settle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        ShadowActivity.IntentForResult gateIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseAuthenticationActivity.class.getName(), gateIntent.intent.getComponent().getClassName());

        // The gate is built from the intent MainActivity actually sent, so any extras it carries
        // reach the gate. authBtn reveals the choice of methods, and email_login then starts the
        // form.
        ChooseAuthenticationActivity gate = Robolectric.buildActivity(ChooseAuthenticationActivity.class, gateIntent.intent).setup().get();
        gate.findViewById(R.id.authBtn).performClick();
        gate.findViewById(R.id.email_login).performClick();
        ShadowActivity.IntentForResult authIntent = shadowOf(gate).getNextStartedActivityForResult();
        // The form is started for a result with request code 7, and the gate relies on that result
        // to finish.
        assertEquals(7, authIntent.requestCode);

        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, authIntent.intent).setup().get();
        ((EditText) auth.findViewById(R.id.email2)).setText("ana.popescu@example.ro");
        ((EditText) auth.findViewById(R.id.password2)).setText("parola123");
        auth.findViewById(R.id.auth).performClick();
        LocalBackend.waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("ana.popescu@example.ro", UserUtils.getUserEmail());
        // The backend's sessions map holds user ids as values, so a value equal to the stored user
        // id shows the device was registered under the new session.
        assertTrue(state.sessions.containsValue(Integer.valueOf(UserUtils.getUserId())));

        // The auth activity's own result intent is forwarded to the gate, which finishes with
        // RESULT_OK. The gate's result is then passed to MainActivity with an empty intent, which
        // is enough for the profile fragment to replace the gate.
        shadowOf(gate).receiveResult(authIntent.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        shadowOf(main).receiveResult(gateIntent.intent, Activity.RESULT_OK, new Intent());
        LocalBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ProfileFragment);
        assertTrue(App.mLoggedInUser != null);
    }

    /**
     * Starts the backend, logs out and builds a gate without extras. The started form is taken
     * with getNextStartedActivity, so its request code is not checked here.
     */
    private AuthenticationActivity openEmailForm() {
        LocalBackend.start();
        UserUtils.logoutUser();
        ChooseAuthenticationActivity gate = Robolectric.buildActivity(ChooseAuthenticationActivity.class).setup().get();
        gate.findViewById(R.id.authBtn).performClick();
        gate.findViewById(R.id.email_login).performClick();
        return Robolectric.buildActivity(AuthenticationActivity.class, shadowOf(gate).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Hidden error views count as empty, so a stale error text left in a view that was hidden
     * again does not fail an equality check.
     */
    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /** Job: create an account, the login form is prefilled, and the new account logs in. */
    @Test
    public void createAccountThenLogin() {
        AuthenticationActivity auth = openEmailForm();
        auth.findViewById(R.id.create_account_tab_button).performClick();
        type(auth, R.id.name1, "Ion Vasile");
        type(auth, R.id.email1, "ion.vasile@example.ro");
        type(auth, R.id.password1, "secret99");
        auth.findViewById(R.id.createAccountBtn).performClick();
        // The login field filling with the new address is the sign that account creation succeeded
        // and the form switched to its login side; waitFor polls because the request is
        // asynchronous.
        LocalBackend.waitFor(() -> "ion.vasile@example.ro".equals(((EditText) auth.findViewById(R.id.email2)).getText().toString()));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.login_container).getVisibility());
        assertEquals("secret99", ((EditText) auth.findViewById(R.id.password2)).getText().toString());
        auth.findViewById(R.id.auth).performClick();
        LocalBackend.waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("Ion Vasile", UserUtils.getUserName());
    }

    /** The input checks of login and sign-up (no request sent) and the server's refusals shown. */
    @Test
    public void loginAndCreateAccountChecks() {
        State state = LocalBackend.start().state();
        AuthenticationActivity auth = openEmailForm();
        // Both fields are empty, so both local errors show and no request is sent.
        auth.findViewById(R.id.auth).performClick();
        assertEquals(auth.getString(R.string.email_validation_empty), text(auth, R.id.email_auth_error));
        assertFalse(text(auth, R.id.password_auth_error).isEmpty());
        type(auth, R.id.email2, "ana.popescu");
        type(auth, R.id.password2, "x");
        // An email without "@" gets the invalid-field message, while a one-character password
        // passes the login check and its error view is hidden again.
        auth.findViewById(R.id.auth).performClick();
        assertEquals(auth.getString(R.string.invalid_field_a, auth.getString(R.string.theEmail)), text(auth, R.id.email_auth_error));
        assertEquals("", text(auth, R.id.password_auth_error));
        type(auth, R.id.email2, "ana.popescu@example.ro");
        type(auth, R.id.password2, "gresita1");
        // The input is valid but the password is wrong, so the server's refusal arrives as a toast
        // and the form stays open with no user stored.
        auth.findViewById(R.id.auth).performClick();
        LocalBackend.waitFor(() -> "Email sau parola incorecta.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertFalse(UserUtils.isAuthenticated());

        auth.findViewById(R.id.create_account_tab_button).performClick();
        int users = state.users.size();
        // Each sign-up field fails its own rule here: the two-letter name, the address without a
        // dot after "@", and the five-character password, which falls short of the minimum of 6
        // named in the message.
        type(auth, R.id.name1, "Io");
        type(auth, R.id.email1, "io@example");
        type(auth, R.id.password1, "12345");
        auth.findViewById(R.id.createAccountBtn).performClick();
        assertFalse(text(auth, R.id.name_create_account_error).isEmpty());
        assertEquals(auth.getString(R.string.invalid_field_a, auth.getString(R.string.theEmail)), text(auth, R.id.email_create_account_error));
        assertEquals(auth.getString(R.string.min_chars_field_validation, auth.getString(R.string.password), "6"), text(auth, R.id.password_create_account_error));
        type(auth, R.id.name1, "Ana Popescu");
        type(auth, R.id.email1, "ana.popescu@example.ro");
        type(auth, R.id.password1, "123456");
        // Every local check passes, so the name error clears at once, but the address already has
        // an account and the server refuses it; the unchanged user count proves nothing was
        // created.
        auth.findViewById(R.id.createAccountBtn).performClick();
        assertEquals("", text(auth, R.id.name_create_account_error));
        LocalBackend.waitFor(() -> "Exista deja un cont cu aceasta adresa de email.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(users, state.users.size());
    }

    /** Job: the signed-out menu of the gate. */
    @Test
    public void signedOutMenu() {
        LocalBackend.start();
        UserUtils.logoutUser();
        ChooseAuthenticationActivity gate = Robolectric.buildActivity(ChooseAuthenticationActivity.class).setup().get();
        gate.findViewById(R.id.menu_partners_apps).performClick();
        assertEquals(CrossAppsActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        gate.findViewById(R.id.menu_help).performClick();
        Intent help = shadowOf(gate).getNextStartedActivity();
        assertEquals(ComplexWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(gate.getString(R.string.help_url), help.getStringExtra("url"));
        gate.findViewById(R.id.menu_policy).performClick();
        assertEquals(gate.getString(R.string.policy_url), shadowOf(gate).getNextStartedActivity().getStringExtra("url"));
        gate.findViewById(R.id.menu_about).performClick();
        Intent about = shadowOf(gate).getNextStartedActivity();
        assertFalse(LocalBackend.visibleTexts(Robolectric.buildActivity(AboutUsActivity.class, about).setup().get()).isEmpty());
        // Six taps on the logo open the debug settings screen, which the next assertion reads as
        // the next started activity.
        for (int i = 0; i < 6; i++) gate.findViewById(R.id.logo).performClick();
        assertEquals(DebugSettingsActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // authBtn swaps in the method chooser, and close brings back the signed-out container, so
        // the two views alternate.
        gate.findViewById(R.id.authBtn).performClick();
        assertEquals(View.VISIBLE, gate.findViewById(R.id.container_choose).getVisibility());
        gate.findViewById(R.id.close).performClick();
        assertEquals(View.VISIBLE, gate.findViewById(R.id.container_unauthed).getVisibility());
        gate.findViewById(R.id.continue_without_authentication).performClick();
        assertTrue(gate.isFinishing());

        // With require_login set, "continue without authentication" is made INVISIBLE, not GONE.
        // The ads-list menu then finishes the gate and starts MainActivity itself rather than
        // returning a result.
        Intent required = new Intent().putExtra("require_login", true);
        ChooseAuthenticationActivity guarded = Robolectric.buildActivity(ChooseAuthenticationActivity.class, required).setup().get();
        assertEquals(View.INVISIBLE, guarded.findViewById(R.id.continue_without_authentication).getVisibility());
        guarded.findViewById(R.id.menu_ads_list).performClick();
        assertTrue(guarded.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guarded).getNextStartedActivity().getComponent().getClassName());
    }
}
