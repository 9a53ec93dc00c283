/*
 * Covers two update paths. Utils.showRequireUpdateNotification finishes the current screen and
 * opens CriticalUpdateActivity, whose button opens the app's store listing.
 * InAppUpdateHelper.checkForUpdate compares a Remote Config version with the installed one to pick
 * a Play update flow. The second test swaps the helper's private appUpdateManager for
 * FakeAppUpdateManager so the chosen flow can be read back.
 */
package ro.cylavel.utilities.in_app_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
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
        // Drains every intent MainActivity started on its own, so the next started activity read
        // below is the update screen.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen opened itself
        }
        assertTrue(!main.isFinishing());

        // Must finish the main screen and start CriticalUpdateActivity in its place.
        Utils.showRequireUpdateNotification(main);
        assertTrue(main.isFinishing());
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(CriticalUpdateActivity.class.getName(), update.getComponent().getClassName());
        Activity critical = Robolectric.buildActivity(CriticalUpdateActivity.class, update).setup().get();
        critical.findViewById(R.id.critical_update_button).performClick();
        Intent store = shadowOf(critical).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent names the app by its own package name.
        assertEquals("market://details?id=" + critical.getPackageName(), store.getDataString());
    }

    /** The main screen's in-app update check: the live version (Remote Config) against the app's own (5.8.0)
     *  chooses Play's immediate flow, its flexible flow or none (Play's own FakeAppUpdateManager offers an update). */
    @Test
    public void updateCheckChoosesTheFlowByVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every case below is judged relative to this installed 5.8.0.
        assertEquals("5.8.0", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        Field manager = InAppUpdateHelper.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        // A higher major or minor part (6.0.0, 5.10.0) expects immediate, a higher patch only
        // (5.8.3) flexible, and equal or lower versions none. 5.10.0 above 5.8.0 and 4.10.0 below
        // it require numeric rather than text comparison, and "5.8" counts as equal.
        String[][] cases = {{"6.0.0", "immediate"}, {"5.10.0", "immediate"}, {"5.8.3", "flexible"}, {"5.8.0", "none"}, {"5.8", "none"},
                {"4.10.0", "none"}, {"5.7.5", "none"}};
        for (String[] c : cases) {
            // Defaults rather than fetched values, so the helper reads exactly this version.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(BaseInAppUpdateHelper.LIVE_VERSION_NAME, c[0]));
            InAppUpdateHelper helper = new InAppUpdateHelper(activity);
            FakeAppUpdateManager play = new FakeAppUpdateManager(activity);
            play.setUpdateAvailable(159);
            // Injected after construction, so checkForUpdate talks to the fake, which reports an
            // update as available.
            manager.set(helper, play);
            helper.checkForUpdate();
            // Idling the main looper runs the check's queued callbacks before the visible flow is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            String flow = play.isImmediateFlowVisible() ? "immediate" : play.isConfirmationDialogVisible() ? "flexible" : "none";
            // The version is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], flow);
        }
    }
}
