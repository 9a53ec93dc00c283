/*
 * Launches the app from the splash screen against the LocalBackend and follows it into the main
 * screen. The splash syncs reference data and then starts MainActivity. The test compares what was
 * stored locally with the backend's State, then checks that the home tab is selected and that a
 * guarded tab opens authentication instead of switching.
 */
package ro.cylavel.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ro.cylavel.R;
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity;
import ro.cylavel.backend.Backend;
import ro.cylavel.categories.data.repository.CategoryRepository;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.splash.ui.activities.SplashActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.data.local.DatabaseProvider;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashSyncsFromTheBackendThenMainShowsTheHomeTabAndGatesTheFavourites() {
        Backend backend = LocalBackend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent, because getNextStartedActivity
        // removes it from the shadow's queue on each call.
        LocalBackend.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // what the sync stored: categories in the preferences, counties and cities in Room
        assertEquals(backend.state().categories.size(),
                CategoryRepository.CategoryRepositoryFactory.Companion.builder().build().countCategories());
        assertEquals(backend.state().counties.size(), DatabaseProvider.INSTANCE.database().countyDao().all().size());
        // City id 3 is expected to be Cluj-Napoca in the backend's data, which shows the Room rows
        // came from the sync.
        assertEquals("Cluj-Napoca", DatabaseProvider.INSTANCE.database().cityDao().getWhereId(3).getTitle());

        // The main screen is built from the intent the splash started, so any extras the splash
        // passed are kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        LocalBackend.settle();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.nav_home, tabs.getSelectedItemId());
        assertTrue(LocalBackend.visibleTexts(main).contains("Imobiliare"));

        // a guarded tab asks a signed-out user to log in, and stays on home
        main.findViewById(R.id.nav_favorites).performClick();
        ShadowActivity.IntentForResult auth = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseAuthenticationActivity.class.getName(), auth.intent.getComponent().getClassName());
        // Authentication is started for a result with request code 7 and the require_login extra
        // set to true.
        assertEquals(7, auth.requestCode);
        assertTrue(auth.intent.getBooleanExtra("require_login", false));
        assertEquals(R.id.nav_home, tabs.getSelectedItemId());
    }
}
