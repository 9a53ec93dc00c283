/*
 * Checks the hidden debug settings path: six logo taps open DebugSettingsActivity. A radio pick
 * stores the environment index in shared preferences, shows a restart toast, and changes what
 * Api.getBaseUrl returns. The cylavel.api.url system property points requests at the local backend
 * and overrides the environment, so it is cleared only inside the try and restored in finally. The
 * final request proves the property takes priority again.
 */
package ro.cylavel.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity;
import ro.cylavel.debug.ui.activities.DebugSettingsActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.api.Api;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class DebugSettingsTest {

    /** Job: six taps on the signed-out menu's logo open the debug settings; picking an environment stores it,
     *  asks for a restart, and later requests use that environment's base URL (the local setting still wins). */
    @Test
    public void logoTapsOpenSettingsAndTheEnvironmentSwitches() {
        // Saved so the override can be restored after the environment URLs are checked.
        String local = LocalBackend.start().baseUrl();
        Activity menu = Robolectric.buildActivity(ChooseAuthenticationActivity.class).setup().get();
        for (int i = 0; i < 6; i++) {
            menu.findViewById(R.id.logo).performClick();
        }
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(DebugSettingsActivity.class.getName(), next.getComponent().getClassName());

        Activity settings = Robolectric.buildActivity(DebugSettingsActivity.class, next).setup().get();
        // Production is the preselected environment.
        assertTrue(((RadioButton) settings.findViewById(R.id.env_production_radio_button)).isChecked());
        ShadowToast.reset();
        settings.findViewById(R.id.env_development_radio_button).performClick();
        assertEquals(settings.getString(R.string.env_change_app_restart_required), ShadowToast.getTextOfLatestToast());
        // Picking development stores index 1 under the ENVIRONMENT key.
        assertEquals(1, SharedPreferencesUtils.getInstance(settings).getInt("ENVIRONMENT", 0));

        // With the override removed, getBaseUrl reflects the stored environment.
        System.clearProperty("cylavel.api.url");
        try {
            assertEquals("https://test.marketplace.example/moba/v2/", Api.getBaseUrl());
            settings.findViewById(R.id.env_v7_radio_button).performClick();
            // The new environment applies to getBaseUrl at once, even though the toast asks for a
            // restart.
            assertEquals("https://v7.staging.example/moba/v2/", Api.getBaseUrl());
        } finally {
            System.setProperty("cylavel.api.url", local);
        }
        String[] answer = new String[1];
        // This request goes to the restored local address despite the v7 pick, so the local ad 101
        // answers.
        App.mApiInstance.getDetails("101", new GenericCallback<String>() {
            @Override public void success(String result) { answer[0] = result; }
            @Override public void failure(Exception error) { answer[0] = "failed"; }
        });
        LocalBackend.waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("Volkswagen Golf 7"));
    }
}
