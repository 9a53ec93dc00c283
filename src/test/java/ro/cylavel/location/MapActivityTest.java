/*
 * Runs MapFragment inside MapActivity with Google Maps replaced by dynamic proxies. sdk() builds a
 * proxy for any SDK interface; the proxy logs each method name into calls and keeps every map
 * click listener the fragment registers. setUp installs proxies into the marker icon and camera
 * update factories. open() builds the activity and hands the fragment a GoogleMap backed by a
 * proxy, and tapMap() invokes the latest click listener as a user's tap would. Tests check calls
 * for drawing, the result intent for the chosen pin or area and the ids, and toasts for rejected
 * taps.
 */
package ro.cylavel.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ro.cylavel.R;
import ro.cylavel.location.data.models.Coordinate;
import ro.cylavel.location.data.models.Pin;
import ro.cylavel.location.data.models.PolyArea;
import ro.cylavel.location.ui.activities.LocationActivity;
import ro.cylavel.location.ui.activities.MapActivity;
import ro.cylavel.location.ui.fragments.MapFragment;
import ro.cylavel.testing.LocalBackend;

/**
 * The map screen. Google Maps can't draw here: the test plays the Maps SDK, handing the fragment
 * a map (onMapReady) whose calls are recorded, and calling back the listeners the app set on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Method names of every proxied call, in order. Tests look for "addMarker", and show mode
     * clears the list first so calls from earlier maps don't count.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Listeners passed to setOnMapClickListener, in order; tapMap uses the last one, which belongs
     * to the most recently opened map.
     */
    private final List<Object> clickListeners = new ArrayList<>();

    /** A stand-in for the SDK's remote objects: records each call, answers interfaces with more stand-ins. */
    @SuppressWarnings("unchecked")
    private <T> T sdk(Class<T> type) {
        // Each proxy answers by return type: another proxy for interface types, so calls on the
        // returned object are recorded too; false, 0, 0f or 0d for those primitives; "sdk" for
        // String; and null for everything else.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            calls.add(m.getName());
            // Only non-null listeners are kept, so clearing the listener does not replace the one
            // tapMap calls.
            if (m.getName().equals("setOnMapClickListener") && args[0] != null) clickListeners.add(args[0]);
            Class<?> r = m.getReturnType();
            if (r.isInterface()) return sdk(r);
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return r == String.class ? "sdk" : null;
        });
    }

    @Before
    public void sync() {
        LocalBackend.syncLocations();
        // Hands recording proxies to BitmapDescriptorFactory and CameraUpdateFactory before any
        // activity is built, so the fragment's icon and camera calls reach proxies.
        BitmapDescriptorFactory.zza(sdk(com.google.android.gms.internal.maps.zze.class));
        com.google.android.gms.maps.CameraUpdateFactory.zza(sdk(com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate.class));
    }

    private MapFragment open(Intent intent) {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
        // When the activity finishes during setup, as with an unset county, onMapReady is skipped
        // and the fragment is returned without a map.
        if (!activity.isFinishing()) {
            map.onMapReady(new GoogleMap(sdk(IGoogleMapDelegate.class)));
        }
        return map;
    }

    /** As the add-ad form starts it (request 22) for Bucharest. */
    private static Intent forAdd(String cityId, String countyId) {
        // Bucharest serves both as the start position and as the centre a pin must stay near. The
        // city and county ids go in as strings, while the result carries them as ints.
        Coordinate bucharest = new Coordinate(44.4268, 26.1025);
        return new Intent().putExtra("request_for", 22).putExtra("is_location_changeable", true)
                .putExtra("location_start", bucharest).putExtra("location_center_point", bucharest)
                .putExtra("markerType", 1).putExtra("city_id", cityId).putExtra("county_id", countyId);
    }

    private void tapMap(double lat, double lng) throws Exception {
        // Uses reflection with setAccessible so that invoke still works when the listener's class
        // is not public.
        Object listener = clickListeners.get(clickListeners.size() - 1);
        java.lang.reflect.Method click = listener.getClass().getMethod("onMapClick", LatLng.class);
        click.setAccessible(true);
        click.invoke(listener, new LatLng(lat, lng));
    }

    @Test
    public void aPinPlacedNearTheCityIsReturned() throws Exception {
        MapFragment map = open(forAdd("1", "1"));
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(map.requireActivity()).contains("Bucuresti, B"));
        // About 0.023° north and 0.022° west of the centre, roughly 2.6 km and 1.8 km away, well
        // inside the range the next test enforces.
        tapMap(44.45, 26.08);
        assertTrue(calls.contains("addMarker"));
        map.requireView().findViewById(R.id.check_location_button).performClick();
        Activity activity = map.requireActivity();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // markerType 1 comes back unchanged for a single pin; the polygon test passes a drawn area
        // with markerType 3.
        assertEquals(1, result.getIntExtra("markerType", 0));
        assertEquals(1, result.getIntExtra("city_id", 0));
        assertEquals(1, result.getIntExtra("county_id", 0));
        Pin pin = result.getParcelableExtra("mark");
        assertEquals(44.45, pin.getCenterCoordinate().getLatValue(), 1e-9);
    }

    @Test
    public void theTwentyKilometreRuleUnsetLocationAndShowMode() throws Exception {
        MapFragment map = open(forAdd("1", "1"));
        tapMap(46.77, 23.62); // Cluj, far from Bucharest: the pin goes back to the centre
        // After the out-of-range toast, confirming returns the pin at the centre's latitude
        // 44.4268 rather than at the tap's 46.77.
        assertEquals(map.getString(R.string.mark_out_of_range), ShadowToast.getTextOfLatestToast());
        map.requireView().findViewById(R.id.check_location_button).performClick();
        Pin pin = shadowOf(map.requireActivity()).getResultIntent().getParcelableExtra("mark");
        assertEquals(44.4268, pin.getCenterCoordinate().getLatValue(), 1e-9);

        // An empty county id makes the activity finish at once with the location_is_unset toast,
        // so open() never gives it a map.
        MapFragment unset = open(forAdd("1", ""));
        assertTrue(unset.requireActivity().isFinishing());
        assertTrue(ShadowToast.showedToast(unset.getString(R.string.location_is_unset)));

        // Show mode (request 20, ad details): the ad's marks are drawn, no mode menu, a navigation button.
        calls.clear();
        ArrayList<Object> marks = new ArrayList<>();
        marks.add(new Pin(new Coordinate(44.43, 26.10)));
        // Show mode passes only request 20, a start point and the marks to draw. It has no city
        // ids, yet unlike the add form it does not finish.
        MapFragment show = open(new Intent().putExtra("request_for", 20).putExtra("location_start", new Coordinate(44.43, 26.10))
                .putExtra("markers", marks));
        assertTrue(calls.contains("addMarker"));
        assertEquals(View.GONE, show.requireView().findViewById(R.id.maps_menu).getVisibility());
        assertEquals(View.VISIBLE, show.requireView().findViewById(R.id.navigation_button).getVisibility());
        assertFalse(show.requireActivity().isFinishing());
    }

    /** A drawn area comes back to the map, as the add-ad form reopens it, with its corners. */
    @Test
    public void aDrawnPolygonIsKeptWhenTheMapOpensAgain() throws Exception {
        MapFragment map = open(forAdd("1", "1"));
        // Switches to polygon mode with an ACTION_UP touch event; the three taps that follow
        // become the area's corners instead of moving a pin.
        map.requireView().findViewById(R.id.poly_mode_button).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        tapMap(44.43, 26.10);
        tapMap(44.44, 26.11);
        tapMap(44.42, 26.12);
        map.requireView().findViewById(R.id.check_location_button).performClick();
        PolyArea drawn = shadowOf(map.requireActivity()).getResultIntent().getParcelableExtra("mark");
        // The drawn area goes back in as "location" with markerType 3, and confirming without new
        // taps returns it as it was.
        MapFragment again = open(forAdd("1", "1").putExtra("markerType", 3).putExtra("location", (android.os.Parcelable) drawn));
        again.requireView().findViewById(R.id.check_location_button).performClick();
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        ((PolyArea) shadowOf(again.requireActivity()).getResultIntent().getParcelableExtra("mark")).addToParams(params);
        // addToParams writes the corners into "polygon" separated by ';', so three taps give three
        // parts.
        assertEquals(3, params.get("polygon").split(";").length);
    }

    @Test
    public void theCityIsChangedFromTheMap() throws Exception {
        MapFragment map = open(forAdd("1", "1"));
        Activity activity = map.requireActivity();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(activity).contains("Bucuresti, B"));
        // The location row starts LocationActivity. Its answer, city 3 in county 2, is delivered
        // by hand as RESULT_OK, and the label changes to Cluj-Napoca.
        map.requireView().findViewById(R.id.location_wrapper).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city_id", 3).putExtra("county_id", 2));
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(activity).contains("Cluj-Napoca, CJ"));

        tapMap(46.78, 23.60); // near Cluj, so within 20 km of the new city
        map.requireView().findViewById(R.id.check_location_button).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the new ids 3 and 2, and the pin keeps the tap's latitude 46.78, so
        // the range check now measures from the new city.
        assertEquals(3, result.getIntExtra("city_id", 0));
        assertEquals(2, result.getIntExtra("county_id", 0));
        assertEquals(46.78, ((Pin) result.getParcelableExtra("mark")).getCenterCoordinate().getLatValue(), 1e-9);
    }
}
