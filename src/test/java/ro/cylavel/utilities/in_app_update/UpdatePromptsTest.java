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
}
