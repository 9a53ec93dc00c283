/*
 * Drives connectivity through Robolectric's ConnectivityManager shadow and the CONNECTIVITY_ACTION
 * broadcast. Once the main screen is running, removing the active network makes it start
 * NoInternetConnectionActivity. That screen is then built from the same intent. It must ignore
 * Back while offline and finish once the saved network info is restored and the broadcast is sent
 * again.
 */
package ro.cylavel.utilities.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.api.activities.NoInternetConnectionActivity;

@RunWith(RobolectricTestRunner.class)
public class NoInternetConnectionTest {

    /** Job: a screen (the main one) opens the offline screen when connectivity drops; Back is held there
     *  while offline, and it closes itself when the connection returns. */
    @Test
    public void offlineScreenOpensAndClosesWithTheConnection() {
        LocalBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The saved network info is put back later to simulate the connection returning.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen's startup requests finish so their results don't land in the middle
        // of the checks below.
        LocalBackend.settle();
        // Drains the activities started during startup, so the next started activity read below
        // can only be the one caused by the drop.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen opened itself
        }

        // A null active network reads as offline; the broadcast lets receivers re-check it, and
        // idling the looper delivers it.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent offline = shadowOf(main).getNextStartedActivity();
        assertEquals(NoInternetConnectionActivity.class.getName(), offline.getComponent().getClassName());

        // The offline screen is built from the exact intent the main screen sent, as the system
        // would do.
        Activity screen = Robolectric.buildActivity(NoInternetConnectionActivity.class, offline).setup().get();
        screen.onBackPressed();
        // Back while still offline must leave the screen open.
        assertFalse(screen.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
