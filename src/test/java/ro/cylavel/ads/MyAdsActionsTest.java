/*
 * Robolectric tests of the My Ads actions, each run against a local backend whose State the test
 * both seeds and checks. A test logs in and adds ads straight into State through Browse.addAd or
 * pending. It then opens My Ads with MyAdsTest.openMyAds, acts through rows, menus and dialogs,
 * and waits for State or the shown lists to change. The tab, titles and headers helpers read the
 * list adapters directly, so they also see rows that are not laid out.
 */
package ro.cylavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.cylavel.ads.MyAdsTest.nextStarted;
import static ro.cylavel.ads.MyAdsTest.openMyAds;
import static ro.cylavel.ads.MyAdsTest.row;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.ui.activities.ModifyAdActivity;
import ro.cylavel.ads.ui.activities.MyAdDetailsActivity;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.ads.ui.adapters.MyAdsAdapter;
import ro.cylavel.ads.ui.fragments.FlavourBaseBaseMyAdsFragment;
import ro.cylavel.backend.State;
import ro.cylavel.favusers.ui.activities.FavUsersActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.statistics.ui.activites.AdStatsActivity;
import ro.cylavel.testing.LocalBackend;

/** My Ads actions: search, renew all, the pending tab's edit/confirm/delete, saved-by users, statistics, share. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsActionsTest {
    /**
     * JUnit builds a new instance per test, so each test calls LocalBackend.start() and keeps the
     * State it returns.
     */
    private final State state = LocalBackend.start().state();

    /** Job: the search sends q and narrows the active list; closing the search shows all again. */
    @Test
    public void searchNarrowsTheActiveAds() {
        login("ana.popescu@example.ro", "parola123");
        State.Ad ad = Browse.addAd(state, 1, 32, "Monitor Dell UltraSharp", "700", 5);
        MyAdsActivity my = openMyAds();
        // More than one title means the list holds ads besides the new one, so the narrowing below
        // can be seen.
        LocalBackend.waitFor(() -> titles(my, 0).size() > 1);
        MenuItem search = ((Toolbar) my.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ultrasharp", true);
        LocalBackend.waitFor(() -> titles(my, 0).equals(List.of(ad.title)));

        search.collapseActionView();
        // The list must return to every active ad of user 1 in State, counted again at each check.
        LocalBackend.waitFor(() -> titles(my, 0).size() == state.ads.stream()
                .filter(a -> a.userId == 1 && a.status.equals("active")).count());
    }

    /** Job: the active tab's top button renews every renewable ad; the reloaded list drops the button. */
    @Test
    public void renewAllRenewsTheOldAds() {
        login("ana.popescu@example.ro", "parola123");
        // Listed 10 * 24 * 60 minutes ago, that is ten days, so it is old enough for the top
        // button to be offered.
        State.Ad old = Browse.addAd(state, 1, 32, "Imprimanta laser HP", "300", 10 * 24 * 60);
        long listed = old.listedAt;
        MyAdsActivity my = openMyAds();
        View list = tab(my, 0).getView();
        // The button appears only after the list has loaded, so the click waits for it.
        LocalBackend.waitFor(() -> list.findViewById(R.id.top_button_wrapper) != null);
        list.findViewById(R.id.top_button_wrapper).performClick();
        LocalBackend.waitFor(() -> old.listedAt > listed);

        // After the reload nothing is left to renew, so the button's view is gone from the list.
        LocalBackend.waitFor(() -> list.findViewById(R.id.top_button_wrapper) == null);
    }

    /** Job: an unconfirmed ad's menu deletes it (delete-pending): gone from the backend and the list; its group keeps its header. */
    @Test
    public void deletesAPendingAd() {
        login("ana.popescu@example.ro", "parola123");
        State.Ad ad = pending("Aspirator Philips", "unconfirmed");
        // A second unconfirmed ad, listed a minute earlier, keeps the group non-empty after the
        // delete, so its header must survive.
        pending("Aspirator Bosch", "unconfirmed").listedAt -= 60000;
        MyAdsActivity my = openPending();
        // Waits until the row is shown, so headers counts a loaded list.
        row(my, ad.title);
        long headers = headers(my);
        // Option 1 of an unconfirmed ad's menu is delete.
        menu(my, ad.title, 1);
        LocalBackend.waitFor(() -> state.ad(ad.id) == null);
        LocalBackend.waitFor(() -> !titles(my, 2).contains(ad.title));
        assertEquals(headers, headers(my));
    }

    /** Job: an ad sent for edit opens the edit form (is_for_edit); saving sends it back for review. */
    @Test
    public void editsAnAdSentForEdit() {
        login("ana.popescu@example.ro", "parola123");
        State.Ad ad = pending("Cuptor microunde Samsung", "pending-edit");
        MyAdsActivity my = openPending();
        // Option 0 of a pending-edit ad's menu is edit.
        menu(my, ad.title, 0);
        Intent intent = nextStarted(my);
        assertEquals(ModifyAdActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_for_edit", false));
        ModifyAdActivity edit = Robolectric.buildActivity(ModifyAdActivity.class, intent).setup().get();
        TextView title = edit.findViewById(R.id.title);
        // Waits for the loaded title, so the new text replaces it rather than the other way round.
        LocalBackend.waitFor(() -> ad.title.equals(title.getText().toString()));
        title.setText("Cuptor microunde Samsung 23L");
        edit.findViewById(R.id.addBtn).performClick();
        LocalBackend.waitFor(() -> ad.status.equals("pending"));

        // The backend stored the edited title along with the status change.
        assertEquals("Cuptor microunde Samsung 23L", ad.title);
    }

    /** Job: an unconfirmed ad's menu confirms it (the ad goes to review) and drops its row. */
    @Test
    public void confirmsAnUnconfirmedAd() {
        login("ana.popescu@example.ro", "parola123");
        State.Ad ad = pending("Fier de calcat Tefal", "unconfirmed");
        MyAdsActivity my = openPending();
        // For an unconfirmed ad, option 0 is confirm.
        menu(my, ad.title, 0);
        LocalBackend.waitFor(() -> ad.status.equals("pending"));
        LocalBackend.waitFor(() -> !titles(my, 2).contains(ad.title));
    }

    /** Job: a saved ad's "see all" lists the users who saved it, to message or remove; a private user's row shows no statistics. */
    @Test
    public void showsTheUsersWhoSavedAnAd() {
        login("ana.popescu@example.ro", "parola123");
        State.Ad ad = Browse.addAd(state, 1, 32, "Casti Sony WH-1000XM4", "900", 5);
        // Favourites are written under the state's lock because the backend may read them at the
        // same time.
        synchronized (state) {
            state.favouritesOf(2).put(ad.id, "");
        }
        MyAdsActivity my = openMyAds();
        View row = row(my, ad.title);
        assertEquals(View.GONE, row.findViewById(R.id.stats_wrapper).getVisibility());
        row.findViewById(R.id.see_all).performClick();
        Intent intent = nextStarted(my);
        assertEquals(FavUsersActivity.class.getName(), intent.getComponent().getClassName());
        FavUsersActivity users = Robolectric.buildActivity(FavUsersActivity.class, intent).setup().get();

        // User 2 is the one who saved the ad above.
        assertTrue(LocalBackend.visibleTexts(users).contains(state.user(2).name));

        // a message to the user opens a conversation on the ad; "remove" takes the user off the list
        users.findViewById(R.id.send_message).performClick();
        // The message dialog's first visible EditText takes the text, and the positive button
        // sends it.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Browse.views(ask.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText("Pot face o reducere.");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The conversation must be on this ad, with user 2 as buyer and its first message from
        // user 1, the seller.
        LocalBackend.waitFor(() -> state.conversations.stream().anyMatch(c -> c.adId == ad.id && c.buyerId == 2
                && !c.messages.isEmpty() && c.messages.get(0).fromUserId == 1));
        LocalBackend.waitFor(() -> "Mesajul a fost trimis.".equals(ShadowToast.getTextOfLatestToast()));
        users.findViewById(R.id.remove).performClick();
        // Both the backend favourite and the user's row on screen must be gone.
        LocalBackend.waitFor(() -> !state.favouritesOf(2).containsKey(ad.id) && !LocalBackend.visibleTexts(users).contains(state.user(2).name));
    }

    /** Job: an agency's row shows the ad's views and opens its statistics screen. */
    @Test
    public void agencyOpensTheAdStatistics() {
        login("agentie@example.ro", "agentie789");
        // The ad belongs to user 3, the logged-in agency. Two views events are recorded so the
        // views label reads 2.
        State.Ad ad = Browse.addAd(state, 3, 32, "Birou open space Pipera", "2000", 5);
        state.event(ad, "views");
        state.event(ad, "views");
        MyAdsActivity my = openMyAds();
        View row = row(my, ad.title);
        assertEquals("2", ((TextView) row.findViewById(R.id.views_label)).getText().toString());
        row.findViewById(R.id.show_all_stats).performClick();
        Intent intent = nextStarted(my);

        assertEquals(AdStatsActivity.class.getName(), intent.getComponent().getClassName());
        // The ad id travels as a string extra.
        assertEquals(String.valueOf(ad.id), intent.getStringExtra("ad_id"));
    }

    /** Job: my ad details' share starts a chooser whose text carries the ad's link. */
    @Test
    public void sharesMyAdsLink() {
        login("ana.popescu@example.ro", "parola123");
        State.Ad ad = Browse.addAd(state, 1, 32, "Boxa JBL Charge 5", "500", 5);
        MyAdsActivity my = openMyAds();
        // The row's parent view opens the details, and nextStarted returns the intent this starts.
        row(my, ad.title).findViewById(R.id.parent).performClick();
        MyAdDetailsActivity details = Robolectric.buildActivity(MyAdDetailsActivity.class, nextStarted(my)).setup().get();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(details).contains(ad.description));
        details.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted(details);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // For an ad with id 57, the shared text must end in "-57.html".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("-" + ad.id + ".html"));
    }

    /**
     * Logs out before logging in, so the given user is the one logged in.
     */
    private static void login(String email, String password) {
        UserUtils.logoutUser();
        LocalBackend.login(email, password);
    }

    private State.Ad pending(String title, String status) {
        // Built by addAd, then given the requested status, for example unconfirmed or
        // pending-edit.
        State.Ad ad = Browse.addAd(state, 1, 32, title, "150", 5);
        ad.status = status;
        return ad;
    }

    private static MyAdsActivity openPending() {
        MyAdsActivity my = openMyAds();
        ((com.google.android.material.tabs.TabLayout) my.findViewById(R.id.tabs)).getTabAt(2).select();
        return my;
    }

    private static void menu(MyAdsActivity my, String title, int option) {
        row(my, title).findViewById(R.id.bubble_more_icon).performClick();
        // Clicks the option-th item of the row's menu, which is the latest dialog shown.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
    }

    /**
     * Fragment simple names by tab index, matched against the fragments tab() scans.
     */
    private static final String[] TABS = {"MyActiveAdsFragment", "MyWaitingAdsFragment", "MyUnpublishedAdsFragment", "MyInactiveAdsFragment"};

    /**
     * Returns that tab's fragment only once it has a view, and fails the test if none has been
     * created.
     */
    private static FlavourBaseBaseMyAdsFragment tab(MyAdsActivity my, int type) {
        for (androidx.fragment.app.Fragment f : my.getSupportFragmentManager().getFragments()) {
            if (f instanceof FlavourBaseBaseMyAdsFragment && ((FlavourBaseBaseMyAdsFragment) f).getView() != null
                    && f.getClass().getSimpleName().equals(TABS[type])) return (FlavourBaseBaseMyAdsFragment) f;
        }
        throw new AssertionError("no tab " + type);
    }

    /** The section headers the pending tab's list holds. */
    private static long headers(MyAdsActivity my) {
        androidx.recyclerview.widget.RecyclerView list = tab(my, 2).getView().findViewById(R.id.itemsRecyclerView);
        // Positions whose view type is 2 are the ones counted.
        return java.util.stream.IntStream.range(0, list.getAdapter().getItemCount()).filter(i -> list.getAdapter().getItemViewType(i) == 2).count();
    }

    /** The titles the tab's list holds. */
    private static List<String> titles(MyAdsActivity my, int type) {
        androidx.recyclerview.widget.RecyclerView list = tab(my, type).getView().findViewById(R.id.itemsRecyclerView);
        // Reads the adapter's whole list rather than the shown rows, so off-screen ads count too.
        return ((MyAdsAdapter) list.getAdapter()).getAllAds().stream().map(Ad::getTitle).collect(Collectors.toList());
    }
}
