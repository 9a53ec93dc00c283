/*
 * Follows the partner apps entry in the signed-out menu into CrossAppsActivity and checks each
 * row's action against what the package manager reports. At first the package is absent, so the
 * action reads Descarca and opens the store listing. Then ShadowPackageManager registers the
 * package with a launcher activity. A pause and resume make the screen check again, so the action
 * reads Deschide and starts that activity.
 */
package ro.cylavel.crossapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import ro.cylavel.R;
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity;
import ro.cylavel.crossapps.ui.activities.CrossAppsActivity;

@RunWith(RobolectricTestRunner.class)
public class CrossAppsTest {

    /** Job: the signed-out menu's partner apps list the sibling apps: a missing app is offered from the store,
     *  an installed one is opened. */
    @Test
    public void partnerAppIsInstalledFromTheStoreThenOpened() {
        String pkg = "ro.homezz";
        Activity menu = Robolectric.buildActivity(ChooseAuthenticationActivity.class).setup().get();
        menu.findViewById(R.id.menu_partners_apps).performClick();
        ActivityController<CrossAppsActivity> controller =
                Robolectric.buildActivity(CrossAppsActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        CrossAppsActivity apps = controller.get();
        RecyclerView list = apps.findViewById(R.id.cross_apps_list);
        // Three sibling apps are listed, in the order of the names array below.
        assertEquals(3, list.getAdapter().getItemCount());
        int[] names = {R.string.homezz_app_name, R.string.carzz_app_name, R.string.jobzz_app_name};
        for (int i = 0; i < names.length; i++) {
            assertEquals(apps.getString(names[i]), ((TextView) list.getChildAt(i).findViewById(R.id.cross_app_title)).getText().toString());
        }
        TextView action = list.getChildAt(0).findViewById(R.id.cross_app_action);
        assertEquals("Descarca", action.getText().toString());
        action.performClick();
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is a market details link for the package.
        assertEquals("market://details?id=" + pkg, store.getDataString());

        ShadowPackageManager pm = shadowOf(apps.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A launchable app needs the package, an activity, and a MAIN/LAUNCHER filter on that
        // activity. Without the filter, no launch intent resolves for the package.
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // Pausing and resuming makes the screen read the install state again.
        controller.pause().resume();
        list.measure(0, 0);
        // Measuring and laying out by hand makes the rebound rows reachable through getChildAt.
        list.layout(0, 0, 1000, 2000);
        action = list.getChildAt(0).findViewById(R.id.cross_app_action);
        assertEquals("Deschide", action.getText().toString());
        action.performClick();
        assertEquals(main, shadowOf(apps).getNextStartedActivity().getComponent());
    }
}
