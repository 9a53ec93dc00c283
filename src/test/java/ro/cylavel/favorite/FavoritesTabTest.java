/*
 * Drives MainActivity's favourites tab against LocalBackend, whose State holds user 2's saved ads
 * as a map from ad id to note. setUp logs in, puts a note for ad 104 on the server, builds
 * MainActivity, switches to the favourites item and waits until the laptop's title shows, so every
 * test starts with that row on screen. Tests act on the row through row(), which finds it again by
 * title each time. They then wait on State or on the visible texts, because saves, removals and
 * reloads finish asynchronously.
 */
package ro.cylavel.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.FavoriteAdDetailsActivity;
import ro.cylavel.backend.State;
import ro.cylavel.favorite.data.repository.FavoriteRepository;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.testing.LocalBackend;

/** The favourites tab of MainActivity: saved ads from saved-ads, remove / re-add, notes, the row's details screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {
    /**
     * Ad id of the saved laptop: the key in the favourites map and the id passed to state.ad().
     */
    private static final int LAPTOP = 104;
    private State state;
    private MainActivity main;

    @Before
    public void setUp() {
        state = LocalBackend.start().state();
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        // The note is put on the server before MainActivity is built, so the tab's first load
        // already carries it.
        state.favouritesOf(2).put(LAPTOP, "De intrebat de garantie");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_favorites);
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(main).contains("Laptop Lenovo ThinkPad T480"));
    }

    /** Job: the tab lists the saved ad with its note (Room synced at login); its heart removes and re-adds it; a tap opens the details. */
    @Test
    public void savedAdsTabRemovesReaddsAndOpensTheAd() {
        FavoriteRepository local = FavoriteRepository.FavoriteAdRepositoryFactory.Companion.builder().build();
        // Waits for the local FavoriteRepository to report the ad as saved before checking the
        // note, so the assertion does not race the local copy.
        LocalBackend.waitFor(() -> local.isFavorite(LAPTOP));
        assertTrue(LocalBackend.visibleTexts(main).contains("De intrebat de garantie"));

        // The same removeFav button toggles: the first click unsaves on the server and the second,
        // after settle, saves again. row() is called each time because the list may have rebound
        // its children in between.
        row().findViewById(R.id.removeFav).performClick();
        LocalBackend.waitFor(() -> !state.favouritesOf(2).containsKey(LAPTOP));
        LocalBackend.settle();
        row().findViewById(R.id.removeFav).performClick();
        LocalBackend.waitFor(() -> state.favouritesOf(2).containsKey(LAPTOP));

        row().performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteAdDetailsActivity.class.getName(), details.getComponent().getClassName());
        // ads_type 2 is what this tab sends to the details screen; the home list sends 4 to
        // AdDetailsActivity.
        assertEquals(2, details.getIntExtra("ads_type", 0));

        // Unsaved on the details screen: coming back with RESULT_OK reloads the tab.
        state.favouritesOf(2).remove(LAPTOP);
        // Because the ad was already removed on the server, the reload triggered by RESULT_OK
        // comes back without the laptop, which is what the wait checks.
        shadowOf(main).receiveResult(details, android.app.Activity.RESULT_OK, null);
        LocalBackend.waitFor(() -> !LocalBackend.visibleTexts(main).contains("Laptop Lenovo ThinkPad T480"));
    }

    /** Notes: the dialog caps the text at 200 with a counter, saves it (saved-ads/add-note); an empty note deletes it. */
    @Test
    public void noteDialogCapsSavesAndDeletes() {
        AlertDialog dialog = openNoteDialog();
        EditText input = dialog.findViewById(R.id.observation_input);
        // Builds a 250-character string of 'a' by replacing each '\0' of a fresh char array. The
        // input keeps only 200 of them, so the counter shows 200 - 200 = 0.
        input.setText(new String(new char[250]).replace('\0', 'a'));
        assertEquals(200, input.getText().length());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.text_counter)).getText().toString());
        input.setText("Vazut in weekend");
        // "Vazut in weekend" has 16 characters, so the counter reads 200 - 16 = 184.
        assertEquals("184", ((TextView) dialog.findViewById(R.id.text_counter)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitFor(() -> "Vazut in weekend".equals(notes().get(LAPTOP)));
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(main).contains("Vazut in weekend"));
        assertEquals(main.getString(R.string.observation_message_saved), ShadowToast.getTextOfLatestToast());

        dialog = openNoteDialog();
        ((EditText) dialog.findViewById(R.id.observation_input)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An emptied note is stored as "" under the same key, so the ad stays saved and only the
        // note text leaves the row.
        LocalBackend.waitFor(() -> "".equals(notes().get(LAPTOP)));
        assertEquals(main.getString(R.string.observation_message_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(LocalBackend.visibleTexts(main).contains("Vazut in weekend"));
    }

    /**
     * Opens the note dialog from the laptop row's observation button and returns it, failing at
     * once if it is not showing.
     */
    private AlertDialog openNoteDialog() {
        row().findViewById(R.id.observation_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private Map<Integer, String> notes() {
        return state.favouritesOf(2);
    }

    /**
     * Scans only the RecyclerView's attached children and matches on the title text; the
     * AssertionError means the laptop row is not currently laid out.
     */
    private View row() {
        RecyclerView list = main.findViewById(R.id.itemsRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if ("Laptop Lenovo ThinkPad T480".equals(((TextView) child.findViewById(R.id.title)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row of the saved laptop");
    }

    /** Job: the row's call button opens the phone sheet; "Suna" dials the seller's number and counts the view (show-phone). */
    @Test
    public void callButtonDialsTheSeller() {
        // Registers a dialer for exactly the ACTION_DIAL intent with tel:0722111222, so the
        // package manager resolves the intent the app builds for the seller.
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.Dial";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:0722111222")), dialer);
        // Counts the laptop's "phones" events before the click. The final wait expects exactly one
        // more, so a view counted twice would also fail.
        long views = state.ad(LAPTOP).events.stream().filter(e -> e[0].equals("phones")).count();
        row().findViewById(R.id.call_button).performClick();
        // The phone sheet is the latest dialog; the "Sună" text is searched in its decor view, and
        // the clickable view returned for it is clicked.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LocalBackend.clickable(LocalBackend.find(sheet, "Sună")).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0722111222", dial.getDataString());
        LocalBackend.waitFor(() -> state.ad(LAPTOP).events.stream().filter(e -> e[0].equals("phones")).count() == views + 1);
    }
}
