/*
 * Robolectric tests of the ads list and its filters against the local backend. They open a
 * category list through Browse and act on the list, its dialogs and the filter and location
 * screens, handing results back with Browse.backWith. They check both AdsListUtilities, which
 * holds the loaded items, paging and active filters, and the backend State. The backend outlives
 * each test, which is why the location test deletes the ad it adds. The last test feeds JSON
 * straight to the list parser.
 */
package ro.cylavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.views.AdItemView;
import ro.cylavel.ads.ui.views.GridAdItemView;
import ro.cylavel.backend.State;
import ro.cylavel.favorite.ui.view.FavoriteSearchSelectView;
import ro.cylavel.filters.ui.activities.FiltersActivity;
import ro.cylavel.filters.ui.view.PresentActiveFilterItemView;
import ro.cylavel.location.ui.activities.LocationActivity;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class AdsListTest {

    /** Job: home "Vezi toate" -> ads list: promoted first, lastId paging, sort, view type, save search, favourite. */
    @Test
    public void adsListPagesSortsSwitchesViewSavesSearchAndFavourite() {
        State state = LocalBackend.start().state();
        // Twenty-five extra ads in the category, priced 999 down to 975, so the last one added is
        // the cheapest.
        for (int i = 1; i <= 25; i++) Browse.addAd(state, 2, 32, "Laptop second hand " + i, String.valueOf(1000 - i), i);
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        MainActivity main = Browse.adsList("Electronice si electrocasnice");
        List<String> texts = LocalBackend.visibleTexts(main);
        // The promoted header sits directly above the promoted ad.
        assertTrue(texts.indexOf("Anunțuri promovate") == texts.indexOf("iPhone 12 128GB negru") - 1);
        AdsListUtilities list = AdsListUtilities.getInstance();
        // The first page holds the one promoted ad plus 20 regular ones.
        assertEquals(1 + 20, list.getListItems().size());
        // The first regular row is the first ad added.
        assertEquals("Laptop second hand 1", list.getListItems().get(1).getTitle());

        RecyclerView rows = main.findViewById(R.id.ads_list);
        // Each poll scrolls further to trigger the next page, until 1 + 26 items are held and
        // paging reports no more.
        LocalBackend.waitFor(() -> {
            rows.scrollBy(0, 2000);
            return list.getListItems().size() == 1 + 26;
        });
        assertFalse(list.canLoadMore());

        // Choosing ascending price reloads from the first page: 21 items again, with the 975 ad
        // first after the promoted one.
        main.findViewById(R.id.sort_select_view).performClick();
        Dialog sorting = ShadowDialog.getLatestDialog();
        Browse.views(sorting.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
                && "Preț crescător".contentEquals(((android.widget.TextView) v).getText())).get(0).performClick();
        LocalBackend.waitFor(() -> list.getListItems().size() == 21 && list.getListItems().get(1).getTitle().equals("Laptop second hand 25"));
        assertEquals("price", list.sortBy);

        // The view-type button switches the rows to grid and stores that choice under listType in
        // the Prefs preferences.
        main.findViewById(R.id.view_type_select_view).performClick();
        LocalBackend.waitFor(() -> Browse.views(rows, v -> v instanceof GridAdItemView).size() > 0);
        assertEquals(AdsListUtilities.GRID_VIEW_TYPE, main.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getInt("listType", 0));

        // The save-search row stores the search in the backend with the list's category id and the
        // signed-in user's id.
        Browse.views(rows, v -> v instanceof FavoriteSearchSelectView).get(0).performClick();
        LocalBackend.waitFor(() -> !state.savedSearches.isEmpty());
        assertEquals("3", state.savedSearches.get(0).params.get("category_id"));
        assertEquals(1, state.savedSearches.get(0).userId);

        // The promoted ad starts as a favourite. The star removes it and then adds it back, each
        // time both in the backend and on the Ad object.
        Ad iphone = list.getListItems().get(0);
        assertTrue(iphone.isFav());
        View star = Browse.views(rows, v -> v instanceof AdItemView).get(0).findViewById(R.id.favorite);
        star.performClick();
        LocalBackend.waitFor(() -> !state.favouritesOf(1).containsKey(102) && !iphone.isFav());
        star.performClick();
        LocalBackend.waitFor(() -> state.favouritesOf(1).containsKey(102) && iphone.isFav());
    }

    /** Job: filter button -> FiltersActivity (search-filters) -> RESULT_OK -> list reloads filtered, with chips. */
    @Test
    public void filtersNarrowTheListAndShowAsChips() {
        MainActivity main = Browse.adsList("Auto, moto si ambarcatiuni");
        // Two ads in the category before filtering; photos only with a maximum price of 9000
        // leaves one.
        assertEquals(2, AdsListUtilities.getInstance().getListItems().size());
        main.findViewById(R.id.filter_select_view).performClick();
        FiltersActivity filters = Browse.next(main, FiltersActivity.class, -1);
        LocalBackend.waitFor(() -> Browse.text(filters, "Doar anunturi cu poze") != null);
        ((CheckBox) Browse.text(filters, "Doar anunturi cu poze")).setChecked(true);
        ((EditText) filters.findViewById(R.id.price_to)).setText("9000");
        filters.findViewById(R.id.apply_filters).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());

        // backWith hands the filter screen's result to the list, which then reloads filtered.
        Browse.backWith(main, filters.getIntent(), filters);
        LocalBackend.waitFor(() -> AdsListUtilities.getInstance().getListItems().size() == 1 && Browse.text(main, "Volkswagen Golf") != null);
        assertEquals("9000", AdsListUtilities.getInstance().getAllActiveFilters().get("price_to"));
        List<View> chips = Browse.views(main.findViewById(R.id.ads_list), v -> v instanceof PresentActiveFilterItemView);
        // At least three chips, one of them naming the photos-only option.
        assertTrue(chips.size() >= 3 && Browse.text(main, "Optiuni: Doar anunturi cu poze") != null);
        // The last chip reopens the filter screen.
        chips.get(chips.size() - 1).performClick();
        // reset, then back without applying: the applied filters stay as they were
        FiltersActivity reset = Browse.next(main, FiltersActivity.class, -1);
        reset.findViewById(R.id.reset_filters).performClick();
        reset.onBackPressed();
        // Reopening shows the photos option still checked, because the reset was never applied.
        chips.get(chips.size() - 1).performClick();
        assertTrue(((CheckBox) Browse.text(Browse.next(main, FiltersActivity.class, -1), "Doar anunturi cu poze")).isChecked());
    }

    /** Job: "Filtre" -> the location row -> LocationActivity (county, city) -> apply: that city's ads only, and its chip;
     *  then a county's "Tot județul" row: its ads from both of its cities, and the county's chip. */
    @Test
    public void filtersLocationRowNarrowsToACityThenAWholeCounty() {
        // The added ad is placed in city 8, so it shows in the county step but not in the
        // single-city step.
        LocalBackend.syncLocations();
        State.Ad lugoj = Browse.addAd(LocalBackend.start().state(), 2, 12, "Yamaha MT-07", "5200", 5);
        lugoj.cityId = 8;
        try {
            MainActivity main = Browse.adsList("Auto, moto si ambarcatiuni");
            assertEquals(3, AdsListUtilities.getInstance().getListItems().size());
            // From the whole country to one city: only the ad there remains, with a chip naming
            // the city.
            pickPlace(main, "Toată țara", "Timisoara", "Timis", "Timisoara, TM");
            LocalBackend.waitFor(() -> AdsListUtilities.getInstance().getListItems().size() == 1 && Browse.text(main, "Honda CBR") != null);
            List<View> chips = Browse.views(main.findViewById(R.id.ads_list), v -> v instanceof PresentActiveFilterItemView);
            assertTrue(chips.stream().anyMatch(chip -> LocalBackend.find(chip, "Timisoara") != null));

            // The picker walks county, then its whole-county row, and both ads in that county
            // appear.
            pickPlace(main, "Timisoara", "Timis", "Timis", "Tot județul Timis");
            LocalBackend.waitFor(() -> AdsListUtilities.getInstance().getListItems().size() == 2 && Browse.text(main, "Yamaha MT-07") != null);
            assertTrue(Browse.text(main, "Honda CBR") != null);
            chips = Browse.views(main.findViewById(R.id.ads_list), v -> v instanceof PresentActiveFilterItemView);
            assertTrue(chips.stream().anyMatch(chip -> LocalBackend.find(chip, "Timis") != null));
        } finally {
            lugoj.status = "deleted"; // the backend outlives the test: the other tests count the category's ads
        }
    }

    /** Filtre -> the location row reads before -> the rows clicked in LocationActivity -> it reads shown -> apply. */
    private static void pickPlace(MainActivity main, String before, String shown, String... rows) {
        main.findViewById(R.id.filter_select_view).performClick();
        FiltersActivity filters = Browse.next(main, FiltersActivity.class, -1);
        TextView place = filters.findViewById(R.id.location_select);
        assertEquals(before, place.getText().toString());
        place.performClick();
        LocationActivity picker = Browse.next(filters, LocationActivity.class, -1);
        RecyclerView list = picker.findViewById(R.id.locations_list);
        for (String row : rows) {
            LocalBackend.waitFor(() -> {
                if (LocalBackend.find(list, row) != null) return true;
                list.scrollBy(0, 100); // rows below the fold are laid out only once scrolled to
                return false;
            });
            LocalBackend.clickable(LocalBackend.find(list, row)).performClick();
        }
        // The picker finishes by itself after the last row, and only then is its result handed
        // back to the filters.
        LocalBackend.waitFor(picker::isFinishing);
        Browse.backWith(filters, picker.getIntent(), picker);
        assertEquals(shown, place.getText().toString());
        filters.findViewById(R.id.apply_filters).performClick();
        Browse.backWith(main, filters.getIntent(), filters);
    }

    /** Job: the list answer says the signed-in user has ads to renew: the dialog's button renews them all (renew-all-ads), and it stays closed after. */
    @Test
    public void renewDialogRenewsAllTheUsersAds() {
        // The list answer for this user flags ads to renew, so the renew dialog is open once the
        // list has loaded.
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        Browse.adsList("Auto, moto si ambarcatiuni");
        Dialog renew = ShadowDialog.getLatestDialog();
        assertTrue(renew.isShowing());
        renew.findViewById(R.id.renew_button).performClick();
        // Renewing pushes ad 104's expiry more than 29 days ahead, closes the dialog and clears
        // the renew flag.
        LocalBackend.waitFor(() -> state.ad(104).expiresAt - System.currentTimeMillis() > 29 * State.DAY);
        assertFalse(renew.isShowing());
        assertFalse(UserUtils.shouldRenew());
    }

    /** search/list parser: no results end paging whatever lastId says; promoted first; flags read as ints. */
    @Test
    public void listParserRules() {
        LocalBackend.start();
        AdsListUtilities list = AdsListUtilities.getInstance();
        // A total of 0 forces lastId to -1 even though the answer gives 55, and that ends paging.
        assertTrue(list.parseJsonItems("{\"lastId\":55,\"totalFound\":0,\"promotedAds\":[],\"ads\":[]}").isEmpty());
        assertEquals(-1, list.getLastId());

        // Promoted ads come first, and a video of false reads as empty. hasCourier 1 is true while
        // confidential true reads as false, as only ints count. The empty image name is dropped.
        ArrayList<Ad> ads = list.parseJsonItems("{\"lastId\":7,\"totalFound\":30,\"promotedAds\":[{\"id\":\"1\",\"video\":\"false\"}],"
                + "\"ads\":[{\"id\":\"7\",\"hasCourier\":1,\"confidential\":true,\"video\":\"http://v/1.mp4\",\"images\":[\"\",\"a.jpg\"]}]}");
        // Setting the items lets the list count its promoted ads.
        list.setListItems(ads);
        assertEquals(1, list.getPromoAdsCount());
        assertTrue(ads.get(0).isPromoted());
        assertEquals("", ads.get(0).getVideo());
        assertTrue(ads.get(1).hasCourier());
        assertFalse(ads.get(1).isConfidentialPrice());
        assertEquals(1, ads.get(1).getImages().size());
        // lastId 7 with 30 found leaves more to load.
        assertTrue(list.canLoadMore());

        // A missing ads array still yields the promoted ad, and a missing lastId reads as -1.
        assertEquals(1, list.parseJsonItems("{\"lastId\":9,\"totalFound\":3,\"promotedAds\":[{\"id\":\"2\"}]}").size());
        assertEquals(1, list.parseJsonItems("{\"totalFound\":3,\"ads\":[{\"id\":\"3\"}]}").size());
        assertEquals(-1, list.getLastId());
    }
}
