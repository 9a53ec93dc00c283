/*
 * Drives MainActivity against a local backend to check the services screen. The services button
 * swaps a ServiceFragment into main_container, whose lists show the main service, a filter row of
 * labels and the services of the selected label. Tapping a service or the main service name starts
 * SimpleWebViewActivity with a url extra, which the test reads from the shadow's started intents.
 */
package ro.cylavel.main.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.cylavel.testing.LocalBackend.clickable;
import static ro.cylavel.testing.LocalBackend.find;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ro.cylavel.R;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.webviews.ui.activities.SimpleWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** Job: MainActivity's third home screen lists services-categs: the main service, one tab per label, the tab's services; a tap opens its page. */
    @Test
    public void servicesScreenTabsAndOpen() {
        LocalBackend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBackend.settle();
        main.findViewById(R.id.services_button).performClick();
        // Waiting for a service of the first tab is what lets the assertions below see filled
        // lists rather than an empty screen.
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(main).contains("Verificare auto"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ServiceFragment);
        List<String> texts = LocalBackend.visibleTexts(main);
        assertTrue(texts.containsAll(List.of("Toate serviciile", "Auto", "Finantare", "Istoricul masinii dupa seria de sasiu")));
        // A service under another label stays hidden until its tab is selected, so the first tab
        // shows only its own services.
        assertFalse(texts.contains("Credit rapid"));

        clickable(find(main.findViewById(R.id.rcvFilterServices), "Finantare")).performClick();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(main).contains("Credit rapid"));
        // Switching tab replaces the list rather than adding to it, so the earlier tab's service
        // is gone.
        assertFalse(LocalBackend.visibleTexts(main).contains("Verificare auto"));

        clickable(find(main.findViewById(R.id.rcvServices), "Credit rapid")).performClick();
        // getNextStartedActivity takes one started intent per call, so the service tap must be
        // read here, before the main service name is clicked.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/pagini/servicii/credit"));

        main.findViewById(R.id.tvMainServiceName).performClick();
        // The main service opens the services root page rather than a single service's page.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("/pagini/servicii"));
    }
}
