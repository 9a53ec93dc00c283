/*
 * Starts MainActivity logged out on the home screen and drives it against LocalBackend. setUp
 * resets the shared MainPresenter's home tab to HOME_SCREEN and waits for a known ad title, so
 * both tests begin on the filled home list. Picks travel through startActivityForResult. The test
 * reads the started intent, builds the target activity itself when it needs its answer and hands
 * the result back with receiveResult. It then waits for the AdsListFragment and checks the filter
 * held by AdsListUtilities.
 */
package ro.cylavel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.cylavel.testing.LocalBackend.clickable;
import static ro.cylavel.testing.LocalBackend.find;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import ro.cylavel.R;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.activities.AdDetailsActivity;
import ro.cylavel.ads.ui.fragments.AdsListFragment;
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity;
import ro.cylavel.backend.State;
import ro.cylavel.categories.ui.activities.SubcategoriesActivity;
import ro.cylavel.main.presenter.MainPresenter;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity main;

    @Before
    public void openHome() {
        LocalBackend.start();
        // Logging out here makes the favourite star in the second test take the login path.
        UserUtils.logoutUser();
        // The presenter is a single shared instance, so its home tab screen is set here; each test
        // then starts on the home screen whatever an earlier test left there.
        MainPresenter.Companion.getInstance().setHomeTabTopScreen(MainPresenter.HOME_SCREEN);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(main).contains("Casa de inchiriat Floreasca"));
    }

    /** Job: the home tab shows categories, sections and the banner; a category -> subcategory pick filters the ads list. */
    @Test
    public void homeCategoryPickOpensFilteredAdsList() {
        List<String> texts = LocalBackend.visibleTexts(main);
        assertTrue(texts.containsAll(List.of("Imobiliare", "Servicii", "iPhone 12 128GB negru", "Vezi toate")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner).getVisibility());

        clickable(find(main.getWindow().getDecorView(), "Electronice si electrocasnice")).performClick();
        ShadowActivity.IntentForResult sub = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SubcategoriesActivity.class.getName(), sub.intent.getComponent().getClassName());
        // Category 3 is the id sent for the "Electronice si electrocasnice" row; the subcategory
        // screen answers with 32 for "Laptopuri".
        assertEquals(3, sub.intent.getIntExtra("category_id", 0));

        SubcategoriesActivity subs = Robolectric.buildActivity(SubcategoriesActivity.class, sub.intent).setup().get();
        LocalBackend.settle();
        clickable(find(subs.getWindow().getDecorView(), "Laptopuri")).performClick();
        assertTrue(subs.isFinishing());
        assertEquals(32, shadowOf(subs).getResultIntent().getIntExtra("category_id", 0));

        shadowOf(main).receiveResult(sub.intent, Activity.RESULT_OK, shadowOf(subs).getResultIntent());
        LocalBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AdsListFragment
                && LocalBackend.visibleTexts(main).contains("Laptop Lenovo ThinkPad T480"));
        // The filter is held as a string, so the int id 32 reads back as "32".
        assertEquals("32", AdsListUtilities.getInstance().getFilter("category_id"));
        assertFalse(LocalBackend.visibleTexts(main).contains("iPhone 12 128GB negru"));
    }

    /** A section's "Vezi toate" filters the list by it; an ad opens its details; the favourite star needs login, then saves on the server. */
    @Test
    public void sectionAdAndFavouriteActions() {
        State state = LocalBackend.start().state();
        View adView = adItem("Apartament 2 camere Titan, metrou");
        adView.findViewById(R.id.favorite).performClick();
        ShadowActivity.IntentForResult auth = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseAuthenticationActivity.class.getName(), auth.intent.getComponent().getClassName());
        // A star click while logged out starts ChooseAuthenticationActivity with require_login
        // set; the assertFalse after login confirms that nothing reached the server.
        assertTrue(auth.intent.getBooleanExtra("require_login", false));

        LocalBackend.login("ana.popescu@example.ro", "parola123");
        // The user id comes back as a string and is parsed to key the server's favourites map.
        int userId = Integer.parseInt(UserUtils.getUserId());
        assertFalse(state.favouritesOf(userId).containsKey(103));
        adView.findViewById(R.id.favorite).performClick();
        // Ad 103 is the "Apartament 2 camere Titan, metrou" ad. The first click after login saves
        // it; the next click, on an item looked up again after settle, removes it.
        LocalBackend.waitFor(() -> state.favouritesOf(userId).containsKey(103));
        LocalBackend.settle();
        adItem("Apartament 2 camere Titan, metrou").findViewById(R.id.favorite).performClick();
        LocalBackend.waitFor(() -> !state.favouritesOf(userId).containsKey(103));

        clickable(find(adItem("Apartament 2 camere Titan, metrou"), "Apartament 2 camere Titan, metrou")).performClick();
        ShadowActivity.IntentForResult details = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AdDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        // ads_type 4 is what the home list sends to AdDetailsActivity.
        assertEquals(4, details.intent.getIntExtra("ads_type", 0));

        RecyclerView sections = main.findViewById(R.id.home_ads_sections_list);
        View imobiliare = null;
        // Keeps the last section child that contains an "Imobiliare" text. If none is laid out,
        // imobiliare stays null and the show_all click below throws.
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (find(sections.getChildAt(i), "Imobiliare") != null) imobiliare = sections.getChildAt(i);
        }
        imobiliare.findViewById(R.id.show_all).performClick();
        LocalBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AdsListFragment
                && LocalBackend.visibleTexts(main).contains("Casa de inchiriat Floreasca"));
        // The Imobiliare section's "Vezi toate" sets category_id to "2", so only that section's
        // ads remain and the laptop is gone.
        assertEquals("2", AdsListUtilities.getInstance().getFilter("category_id"));
        assertFalse(LocalBackend.visibleTexts(main).contains("Laptop Lenovo ThinkPad T480"));
    }

    /**
     * Finds the view with the title inside the home sections list, then climbs to parents until
     * one contains a favorite view. That view is the ad's whole item, from which both the star and
     * the title are reached.
     */
    private View adItem(String title) {
        View v = find(main.findViewById(R.id.home_ads_sections_list), title);
        while (v.findViewById(R.id.favorite) == null) v = (View) v.getParent();
        return v;
    }
}
