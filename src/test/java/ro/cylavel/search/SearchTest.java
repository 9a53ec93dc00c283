/*
 * Exercises the search screen in its two entry modes, plus the saved searches it lists. Opened for
 * a result from the main screen, a chosen suggestion writes the query into the shared
 * AdsListUtilities filters and returns RESULT_OK, and the main screen reloads the ads list from
 * those filters. Opened with no caller, it starts MainActivity itself. Saved searches are put
 * straight into the backend State, then listed, removed and applied through the screen, and one
 * test checks the JSON parser alone. The filters live in a singleton, so each test asserts them
 * right after the action that sets them.
 */
package ro.cylavel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Map;

import ro.cylavel.R;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.fragments.AdsListFragment;
import ro.cylavel.backend.State;
import ro.cylavel.favorite.data.model.FavoriteSearch;
import ro.cylavel.main.presenter.MainPresenter;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.search.ui.activities.SearchActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.parsers.ParseJson;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Job: the ads list's search bar -> suggestions from suggested-words -> the chosen one filters and reloads the list. */
    @Test
    public void suggestionFromAdsListFiltersTheList() {
        LocalBackend.start();
        // Makes the home tab open on the ads list, so the search bar clicked below belongs to that
        // list.
        MainPresenter.Companion.getInstance().setHomeTabTopScreen(MainPresenter.ADS_LIST_SCREEN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(main).contains("iPhone 12 128GB negru"));
        RecyclerView ads = main.findViewById(R.id.ads_list);
        // The unfiltered count is kept so the reload after the search can be shown to narrow the
        // list.
        int allAds = ads.getAdapter().getItemCount();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AdsListFragment);
        main.findViewById(R.id.search_bar).performClick();
        // Only the search bar's intent and request are recorded. The search screen is built next
        // from that intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        shadowOf(search).setCallingActivity(main.getComponentName()); // as startActivityForResult sets it
        ListView suggestions = search.findViewById(R.id.suggestions_list);
        ((EditText) search.findViewById(R.id.search_input)).setText("iphone");
        // Suggestions are fetched asynchronously after the text changes, so the adapter is polled
        // until entries arrive.
        LocalBackend.waitFor(() -> suggestions.getAdapter().getCount() > 0);
        // Each suggestion is shown as the query followed by the category it was found in.
        assertTrue(LocalBackend.visibleTexts(search).contains("iphone in Telefoane"));
        shadowOf(suggestions).performItemClick(0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The query is read from the shared filter singleton that the ads list uses, not from the
        // result intent.
        assertEquals("iphone", AdsListUtilities.getInstance().getFilter("q"));

        // Delivering the result by hand triggers the main screen's result handling, which reloads
        // the list. The wait needs both a smaller count and the matching ad still on screen.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        LocalBackend.waitFor(() -> ads.getAdapter().getItemCount() < allAds
                && LocalBackend.visibleTexts(main).contains("iPhone 12 128GB negru"));
    }

    /** Under 2 chars no suggestion is asked; a typed text sent without a waiting caller goes to the ads list itself. */
    @Test
    public void shortTextAndSearchWithoutCaller() {
        LocalBackend.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        ListView suggestions = search.findViewById(R.id.suggestions_list);
        EditText input = search.findViewById(R.id.search_input);
        // A longer text fills the list first, so the empty count later proves the short text
        // cleared the suggestions rather than never loading any.
        input.setText("laptop");
        LocalBackend.waitFor(() -> suggestions.getAdapter().getCount() > 0);
        // One character is under the two-character minimum, so no suggestion is requested and the
        // earlier ones are dropped.
        input.setText("l");
        LocalBackend.settle();
        assertEquals(0, suggestions.getAdapter().getCount());

        input.setText("golf");
        // The screen has no calling activity, so pressing search cannot return a result. Instead
        // it sets the filter and brings the main screen forward with REORDER_TO_FRONT rather than
        // stacking a new copy.
        search.findViewById(R.id.search_button).performClick();
        assertTrue(search.isFinishing());
        assertEquals("golf", AdsListUtilities.getInstance().getFilter("q"));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    /** Saved searches (signed in): listed from saved-searches, removed through saved-searches/remove, a tap applies its params. */
    @Test
    public void savedSearchesListRemoveAndRun() {
        State state = LocalBackend.start().state();
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        // The saved searches are given the signed-in user's id so that the saved-searches request
        // returns them.
        int userId = Integer.parseInt(UserUtils.getUserId());
        // Both searches are added straight to State so the list content is known. The second one
        // is removed later.
        State.SavedSearch laptops = saved(state, userId, "Laptopuri ieftine", Map.of("q", "laptop", "category_id", "3"));
        State.SavedSearch cars = saved(state, userId, "Masini diesel", Map.of("q", "diesel"));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(search).contains("Masini diesel"));
        RecyclerView list = search.findViewById(R.id.saved_searches_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row order on screen is not assumed. The row index comes from which title appears first
        // among the visible texts.
        View carsRow = list.getChildAt(LocalBackend.visibleTexts(search).indexOf("Masini diesel") < LocalBackend.visibleTexts(search).indexOf("Laptopuri ieftine") ? 0 : 1);
        carsRow.findViewById(R.id.remove).performClick();
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Checking State proves the removal reached the backend, not just the adapter.
        assertFalse(state.savedSearches.contains(cars));
        assertTrue(state.savedSearches.contains(laptops));

        // settle lets the list finish rebinding after the removal, so child 0 is the remaining
        // search.
        LocalBackend.settle();
        list.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        // Running a saved search copies all its params into the filters, here both q and
        // category_id.
        assertEquals("laptop", AdsListUtilities.getInstance().getFilter("q"));
        assertEquals("3", AdsListUtilities.getInstance().getFilter("category_id"));
    }

    /** A saved search sent without ads or params is still listed, with no ads. */
    @Test
    public void savedSearchWithoutAdsOrParamsIsParsed() {
        // The JSON holds only an id and a title, with no ads or params keys. The parser must still
        // build the entry and give it an empty ad list.
        ArrayList<FavoriteSearch> searches = ParseJson.getFavoritesSearches("{\"data\":[{\"searchId\":7,\"title\":\"Laptopuri\"}]}");
        assertEquals(1, searches.size());
        assertEquals("Laptopuri", searches.get(0).getTitle());
        assertTrue(searches.get(0).getSearchAds().isEmpty());
    }

    /**
     * Builds a saved search with a fresh id from State, adds it to the shared list and returns it,
     * so the test can later check for that exact object.
     */
    private static State.SavedSearch saved(State state, int userId, String title, Map<String, String> params) {
        State.SavedSearch s = new State.SavedSearch();
        s.id = state.nextId();
        s.userId = userId;
        s.title = title;
        s.params.putAll(params);
        state.savedSearches.add(s);
        return s;
    }
}
