package ro.cylavel.utilities.in_app_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ro.cylavel.R;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.activities.CriticalUpdateActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptsTest {

    /** Job: a required update closes the screen for CriticalUpdateActivity, whose button opens the store page. */
    @Test
    public void requiredUpdateScreen() {
        LocalBackend.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBackend.settle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen opened itself
        }
        assertTrue(!main.isFinishing());

        Utils.showRequireUpdateNotification(main);
        assertTrue(main.isFinishing());
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(CriticalUpdateActivity.class.getName(), update.getComponent().getClassName());
        Activity critical = Robolectric.buildActivity(CriticalUpdateActivity.class, update).setup().get();
        critical.findViewById(R.id.critical_update_button).performClick();
        Intent store = shadowOf(critical).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + critical.getPackageName(), store.getDataString());
    }

    /** Rule of the main screen's in-app update check: the live version (Remote Config) against the app's own (5.8.0). */
    @Test
    public void updateTypeByVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("5.8.0", current);
        InAppUpdateHelper helper = new InAppUpdateHelper(activity);
        String[][] cases = {{"6.0.0", "IMMEDIATE_UPDATE"}, {"5.10.0", "IMMEDIATE_UPDATE"}, {"5.8.3", "FLEXIBLE_UPDATE"},
                {"5.8.0", "NO_UPDATE"}, {"5.8", "NO_UPDATE"}};
        for (String[] c : cases) {
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            config.setDefaultsAsync(Collections.singletonMap(BaseInAppUpdateHelper.LIVE_VERSION_NAME, c[0]));
            assertEquals(c[0], c[1], helper.updateTypeByVersion(config.getString(BaseInAppUpdateHelper.LIVE_VERSION_NAME), current).name());
        }
    }
}
