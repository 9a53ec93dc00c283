/*
 * Walks an agency account from the profile tab into the promotion slots and agency statistics
 * screens, then moves a slot's promotion from one ad to another and stops it. The assertions read
 * the backend State directly, so each UI action is confirmed by the data it changed, not only by
 * what the list shows.
 */
package ro.cylavel.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ro.cylavel.R;
import ro.cylavel.backend.State;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.promotion.ui.activities.PromotionsSlotsActivity;
import ro.cylavel.promotion.ui.activities.PromotionsSlotsChangeActivity;
import ro.cylavel.statistics.ui.activites.OverviewStatsActivity;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class PromotionsSlotsTest {

    /** Agency profile menu: slots by filter, move a slot's promotion to another ad, stop a promotion; the overview statistics. */
    @Test
    public void agencyMovesAndStopsSlotPromotions() {
        State state = LocalBackend.start().state();
        LocalBackend.login("agentie@example.ro", "agentie789");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets pending loads finish, so the profile tab and its menu exist before they are
        // clicked.
        LocalBackend.settle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        LocalBackend.settle();
        main.findViewById(R.id.menu_promotions_slots).performClick();
        // Robolectric only records started activities. The captured intent is used below to build
        // the slots screen by hand.
        Intent slotsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PromotionsSlotsActivity.class.getName(), slotsIntent.getComponent().getClassName());
        main.findViewById(R.id.menu_agency_stats).performClick();
        OverviewStatsActivity overview = Robolectric.buildActivity(OverviewStatsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The overview counts as loaded once the 5% figure the test expects from the backend's
        // statistics is on screen.
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(overview).contains("5%"));

        // The controller is kept so the slots screen can be paused and resumed after the transfer.
        // The test relies on that to refresh the list before stopping the promotion.
        ActivityController<PromotionsSlotsActivity> controller = Robolectric.buildActivity(PromotionsSlotsActivity.class, slotsIntent).setup();
        PromotionsSlotsActivity slots = controller.get();
        RecyclerView list = slots.findViewById(R.id.promo_slots_list);
        slots.findViewById(R.id.home_page_filter).performClick();
        // The home-page filter is expected to leave exactly one slot in the list.
        LocalBackend.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.transfer_promotion).performClick();
        Intent changeIntent = shadowOf(slots).getNextStartedActivity();
        PromotionsSlotsChangeActivity change = Robolectric.buildActivity(PromotionsSlotsChangeActivity.class, changeIntent).setup().get();
        RecyclerView ads = change.findViewById(R.id.ads_list);
        LocalBackend.waitFor(() -> ads.getChildCount() == 1);
        // Tapping the only listed ad makes it the target. Saving sends the transfer, and the
        // change screen finishes once that completes.
        ads.getChildAt(0).performClick();
        change.findViewById(R.id.save_promo).performClick();
        LocalBackend.waitFor(change::isFinishing);
        // After the transfer, ad 103 is promoted and ad 106 has no promotions left.
        assertTrue(state.ad(103).promoted);
        assertTrue(state.ad(106).promotions.isEmpty());
        controller.pause().resume();
        LocalBackend.settle();

        list.getChildAt(0).findViewById(R.id.stop_promotion).performClick();
        // Stopping asks for confirmation in a dialog, and only its OK button goes on with the
        // stop.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_button).performClick();
        LocalBackend.waitFor(() -> state.ad(103).promotions.isEmpty());
        // The backend State and the on-screen list change at different times, so each is awaited
        // separately before the promoted flag is checked.
        LocalBackend.waitFor(() -> list.getChildCount() == 0);
        assertEquals(false, state.ad(103).promoted);
    }
}
