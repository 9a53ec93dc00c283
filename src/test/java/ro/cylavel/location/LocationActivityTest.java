/*
 * Opens LocationActivity with an origin screen and a list of excluded city ids, after LocalBackend
 * has synced locations. Its lists are read through rows(), which flattens each row's texts into
 * one string. The main list first shows counties; clicking one replaces the list with that
 * county's cities, written as "City, XX", and picking a city finishes with city_id and county_id.
 * Picked cities appear in a history list on the next open, are stored through LocationRepository
 * and can be removed row by row.
 */
package ro.cylavel.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ro.cylavel.R;
import ro.cylavel.location.data.repository.LocationRepository;
import ro.cylavel.location.ui.activities.LocationActivity;
import ro.cylavel.testing.LocalBackend;

/** The location picker (request 11 from the person form, the map and the add-ad form). */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Before
    public void sync() {
        // Runs before each test, so county and city data are in place before any picker is built.
        LocalBackend.syncLocations();
    }

    private static LocationActivity open(String origin, String... excluded) {
        Intent intent = new Intent();
        if (origin != null) {
            intent.putExtra("origin_screen", origin);
        }
        // A call with no excluded ids still sends the extra, as an empty list.
        intent.putStringArrayListExtra("excluded_citites", new ArrayList<>(java.util.Arrays.asList(excluded)));
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        // If Cluj never shows, the rethrown error carries the list rows and all visible texts,
        // showing what loaded instead.
        try {
            LocalBackend.waitFor(() -> rows(picker, R.id.locations_list).contains("Cluj"));
        } catch (AssertionError e) {
            throw new AssertionError(rows(picker, R.id.locations_list) + " " + LocalBackend.visibleTexts(picker));
        }
        return picker;
    }

    /** The texts of a list's rows. */
    private static List<String> rows(Activity a, int list) {
        List<String> texts = new ArrayList<>();
        RecyclerView view = a.findViewById(list);
        // Lays the list out at 1000 by 5000 px so its rows are attached children; only those are
        // read, in child order.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 5000);
        for (int i = 0; i < view.getChildCount(); i++) {
            texts.add(String.join(" ", textsOf(view.getChildAt(i))));
        }
        return texts;
    }

    /**
     * Collects non-empty TextView texts depth-first, each parent before its children, so a row's
     * string follows the order of its views; a row with no text gives an empty string.
     */
    private static List<String> textsOf(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static void click(Activity a, int list, String text) {
        RecyclerView view = a.findViewById(list);
        // A row's position in rows() equals its child index, since both come from the same
        // children; the assertion message lists the rows when the text is missing.
        int i = rows(a, list).indexOf(text);
        assertTrue(text + " in " + rows(a, list), i >= 0);
        view.getChildAt(i).performClick();
    }

    @Test
    public void aCityIsPickedThroughItsCountyAndKeptInTheHistory() {
        // "6" is excluded here, yet Turda is still offered.
        LocationActivity picker = open("isFromAdd", "6");
        click(picker, R.id.locations_list, "Cluj");
        LocalBackend.waitFor(() -> rows(picker, R.id.locations_list).contains("Turda, CJ"));
        click(picker, R.id.locations_list, "Turda, CJ");
        LocalBackend.waitFor(picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        // Turda comes back as city 4 in county 2; the next test excludes "4", and Turda disappears
        // from Cluj's cities.
        assertEquals(4, result.getIntExtra("city_id", 0));
        assertEquals(2, result.getIntExtra("county_id", 0));

        LocationActivity again = open("isFromAdd");
        LocalBackend.waitFor(() -> rows(again, R.id.locations_history_list).contains("Turda, CJ"));
        // On reopening, Turda is in the history list but not in the main list, whose top level
        // shows counties.
        assertFalse(rows(again, R.id.locations_list).contains("Turda, CJ"));
        click(again, R.id.locations_history_list, "Turda, CJ");
        LocalBackend.waitFor(again::isFinishing);
        assertEquals(2, shadowOf(again).getResultIntent().getIntExtra("county_id", 0));
    }

    @Test
    public void excludedCitiesSearchAndTheWholeCountryRow() {
        LocationActivity picker = open("isFromAdd", "4");
        ((TextView) picker.findViewById(R.id.search_input)).setText("tim");
        // Typing "tim" narrows the counties to exactly one row, Timis; clearing the text brings
        // the full list back before Cluj is clicked.
        LocalBackend.waitFor(() -> rows(picker, R.id.locations_list).equals(java.util.Collections.singletonList("Timis")));
        ((TextView) picker.findViewById(R.id.search_input)).setText("");
        click(picker, R.id.locations_list, "Cluj");
        LocalBackend.waitFor(() -> rows(picker, R.id.locations_list).contains("Cluj-Napoca, CJ"));
        assertFalse(rows(picker, R.id.locations_list).contains("Turda, CJ"));
        // Back from a county's cities returns to the county list instead of finishing the
        // activity.
        picker.onBackPressed();
        LocalBackend.waitFor(() -> rows(picker, R.id.locations_list).contains("Timis"));
        assertFalse(picker.isFinishing());

        // Opened from the filters: a "whole country" row returns no ids.
        LocationActivity filters = open(null);
        String all = filters.getString(R.string.all_country);
        click(filters, R.id.locations_list, all);
        LocalBackend.waitFor(filters::isFinishing);
        assertFalse(shadowOf(filters).getResultIntent().hasExtra("city_id"));
        assertFalse(shadowOf(filters).getResultIntent().hasExtra("county_id"));
    }

    @Test
    public void aHistoryEntryIsRemoved() {
        LocationActivity picker = open("isFromAdd");
        click(picker, R.id.locations_list, "Timis");
        LocalBackend.waitFor(() -> rows(picker, R.id.locations_list).contains("Lugoj, TM"));
        click(picker, R.id.locations_list, "Lugoj, TM");
        LocalBackend.waitFor(picker::isFinishing);

        LocationActivity again = open("isFromAdd");
        LocalBackend.waitFor(() -> rows(again, R.id.locations_history_list).contains("Lugoj, TM"));
        RecyclerView history = again.findViewById(R.id.locations_history_list);
        // The remove button is taken from the history row whose text is "Lugoj, TM", using the
        // same index rows() gives.
        history.getChildAt(rows(again, R.id.locations_history_list).indexOf("Lugoj, TM"))
                .findViewById(R.id.location_history_remove).performClick();
        LocalBackend.waitFor(() -> !rows(again, R.id.locations_history_list).contains("Lugoj, TM"));

        // After the removal, no stored location may carry city id 8, the id this check expects for
        // Lugoj.
        for (ro.cylavel.location.data.models.Location l : LocationRepository.LocationRepositoryFactory.Companion.builder().build().getOrderByUpdatedAt()) {
            assertFalse(Integer.valueOf(8).equals(l.getCityId()));
        }
    }
}
