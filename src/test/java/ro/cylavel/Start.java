/*
 * A Robolectric run that starts the local backend and builds the splash screen. It waits for the
 * splash screen to launch the next activity, then builds that as MainActivity from the same
 * intent. It prints each screen's visible texts and the title of the selected bottom tab.
 */
package ro.cylavel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.splash.ui.activities.SplashActivity;
import ro.cylavel.testing.LocalBackend;

/**
 * The start command (README): the backend replacement plus the app's launcher under Robolectric,
 * the Android host. It only plays the host: it starts the launcher, hands the started activity on,
 * and prints what each screen shows. Run with: bash build/test.sh test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        System.out.println("backend: " + LocalBackend.start().baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen SplashActivity: " + LocalBackend.visibleTexts(splash));
        // A one-slot array, because the lambda below cannot assign to a local variable.
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // setup() takes the activity through create, start and resume, and building it from the
        // captured intent keeps any extras the splash screen added.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        LocalBackend.settle();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        System.out.println("screen MainActivity, tab "
                + tabs.getMenu().findItem(tabs.getSelectedItemId()).getTitle() + ": "
                + LocalBackend.visibleTexts(main));
    }
}
