/*
 * Checks where a flat ad is placed on the add form: its map pin and its area. setUp gives each
 * test a logged-in local backend with synced locations and categories. apartmentForm then opens
 * the form at category 21 and fills rooms, title and description. The tests answer MapActivity and
 * LocationActivity with receiveResult; pickArea runs ExtraListActivity for real and passes its
 * result back. post accepts the terms, taps add and reads the ad from backend state by the ad_id
 * of the activity started next. The asserts therefore check what was posted, not only what the
 * form shows.
 */
package ro.cylavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.cylavel.ads.PostAdTest.chooseCategory;
import static ro.cylavel.ads.PostAdTest.nextStarted;
import static ro.cylavel.ads.PostAdTest.openAddForm;
import static ro.cylavel.ads.PostAdTest.pickExtraValue;
import static ro.cylavel.ads.PostAdTest.type;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.CreateNewAdActivity;
import ro.cylavel.backend.State;
import ro.cylavel.fields.ui.activities.ExtraListActivity;
import ro.cylavel.location.data.models.Coordinate;
import ro.cylavel.location.data.models.Pin;
import ro.cylavel.location.ui.activities.LocationActivity;
import ro.cylavel.location.ui.activities.MapActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.inputs.views.MaterialSelectInputView;

/**
 * The add form's place of a property ad: the map pin (gmap field -> MapActivity) and the area, whose
 * options come from the server for the chosen city. (The media sheet offers no video entry.)
 */
@RunWith(RobolectricTestRunner.class)
public class PostAdMediaTest {
    /**
     * Set anew for each test in setUp; post reads the created ad from it.
     */
    private State state;

    @Before
    public void setUp() {
        state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        LocalBackend.syncLocations();
        LocalBackend.syncCategories();
    }

    /** Job: the map field opens MapActivity at the city; the pin it hands back is posted with the ad. */
    @Test
    public void thePinPlacedOnTheMapIsPostedWithTheAd() {
        CreateNewAdActivity add = apartmentForm();
        TextView map = add.findViewById(R.id.extraFields).findViewWithTag("map_input");
        // Before any pin is set, the map field shows the maps_change_location_label text.
        assertEquals(add.getString(R.string.maps_change_location_label), map.getText().toString());
        map.performClick();
        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        // The form must pass request_for 22, city_id "1" and a start coordinate to the map, and
        // the start latitude is expected to be 44.4268.
        assertEquals(22, opened.getIntExtra("request_for", 0));
        assertEquals("1", opened.getStringExtra("city_id"));
        Coordinate start = (Coordinate) opened.getSerializableExtra("location_start");
        assertEquals(44.4268, start.getLatValue(), 1e-9);

        // The result carries markerType 1, a Pin at 44.45, 26.08 and city and county ids 1; the
        // cast selects the Parcelable overload of putExtra.
        shadowOf(add).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("markerType", 1)
                .putExtra("mark", (Parcelable) new Pin(new Coordinate(44.45, 26.08))).putExtra("city_id", 1).putExtra("county_id", 1));
        // The posted lat and lng come from the returned pin, not from the start coordinate, and
        // the marker type is kept.
        State.Ad ad = post(add);
        assertEquals(44.45, ad.lat, 1e-9);
        assertEquals(26.08, ad.lng, 1e-9);
        assertEquals(1, ad.markerType);
    }

    /** Job: the area lists the city's zones fetched for the form (callback-fields/city_id); the pick is posted. */
    @Test
    public void theAreaPickedFromTheCitysZonesIsPosted() {
        CreateNewAdActivity add = apartmentForm();
        pickArea(add, "Floreasca");
        // The field shows the label "Floreasca" while the post carries the value "floreasca", so
        // the list result holds a label and a value.
        assertEquals("Floreasca", area(add).getValue());
        assertEquals("floreasca", post(add).extra.get("area"));
    }

    /** Rule: a new city from the location screen drops the chosen area and moves the pin to that city. */
    @Test
    public void anotherCityDropsTheAreaAndMovesThePin() {
        CreateNewAdActivity add = apartmentForm();
        pickArea(add, "Titan");
        // The location field opens LocationActivity, which is answered with city 3 in county 2.
        add.findViewById(R.id.location).performClick();
        Intent location = shadowOf(add).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
        shadowOf(add).receiveResult(location, Activity.RESULT_OK, new Intent().putExtra("city_id", 3).putExtra("county_id", 2));
        // settle lets the work started by the city change finish before the label and the area are
        // read.
        LocalBackend.settle();
        assertEquals("Cluj-Napoca, CJ", ((TextView) add.findViewById(R.id.location)).getText().toString());
        // Either null or empty counts as a cleared area.
        assertTrue(area(add).getValue() == null || area(add).getValue().isEmpty());

        State.Ad ad = post(add);
        assertEquals(3, ad.cityId);
        assertFalse(ad.extra.containsKey("area"));
        // No map result was given, yet the pin is expected to move to 46.7712, 23.6236 for the new
        // city.
        assertEquals(46.7712, ad.lat, 1e-9);
        assertEquals(23.6236, ad.lng, 1e-9);
    }

    /** The form of a flat (category 21, a property with map and area) with its required fields filled. */
    private static CreateNewAdActivity apartmentForm() {
        // Category 21 is the one that brings the map and area fields; rooms is filled through its
        // list, and title and description are typed while price stays empty.
        CreateNewAdActivity add = openAddForm();
        chooseCategory(add, 21);
        pickExtraValue(add, "rooms", "2 camere");
        type(add, R.id.title, "Apartament 2 camere de vanzare");
        type(add, R.id.description, "Apartament luminos, renovat, etaj 2.");
        return add;
    }

    private static MaterialSelectInputView area(Activity add) {
        // The area field sits inside optionalFields and is found by its tag, so the optional
        // section must be shown before it is clicked.
        return add.findViewById(R.id.optionalFields).findViewWithTag("area");
    }

    /** Opens the optional fields and the area; the form asks the server for the zones, then opens the list. */
    private static void pickArea(CreateNewAdActivity add, String label) {
        // Shows the optional fields first so the area view can take the click.
        add.findViewById(R.id.showOptionalFields).performClick();
        area(add).performClick();
        // nextStarted polls because the list is started only after the zones request returns.
        Intent intent = nextStarted(add);
        assertEquals(ExtraListActivity.class.getName(), intent.getComponent().getClassName());
        // The list is built for real from the form's intent; settle lets it load its zones before
        // the label is searched.
        ExtraListActivity list = Robolectric.buildActivity(ExtraListActivity.class, intent).setup().get();
        LocalBackend.settle();
        // Unlike pickExtraValue, this asserts that the label was found among the zones.
        assertTrue(PostAdTest.clickText(list.getWindow().getDecorView(), label));
        LocalBackend.waitFor(list::isFinishing);
        // Once the list is finishing, its result code and intent are handed to the form as if the
        // list had returned.
        shadowOf(add).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Accepts the terms, adds, and returns the posted ad (a flat goes to the paywall first). */
    private State.Ad post(CreateNewAdActivity add) {
        ((SwitchCompat) add.findViewById(R.id.terms)).setChecked(true);
        // Add is clicked only after the terms switch is on, since add stays disabled until then.
        add.findViewById(R.id.addBtn).performClick();
        // Waits for the activity started after the post and parses its ad_id string to look the ad
        // up in state.
        return state.ad(Integer.parseInt(nextStarted(add).getStringExtra("ad_id")));
    }
}
