/*
 * Robolectric tests of the My Ads screens and the screens they open, plus helpers shared with
 * MyAdsActionsTest. setUp starts the local backend and logs in user 1, whose ads the tests put
 * straight into State with ad(). openMyAds builds the list screen and drains the intents it
 * started on its own. Row lookups go row, then scrollTo, then findRow, then containsText: scrollTo
 * walks each shown RecyclerView position by position until findRow sees a child row with the exact
 * title. Started screens are taken with nextStarted and built by the test itself from their
 * intents.
 */
package ro.cylavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.DeactivateAdReasonsActivity;
import ro.cylavel.ads.ui.activities.ModifyAdActivity;
import ro.cylavel.ads.ui.activities.MyAdDetailsActivity;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.backend.State;
import ro.cylavel.promotion.ui.activities.ModifyThankYouPageActivity;
import ro.cylavel.promotion.ui.activities.PromoStepTwoActivity;
import ro.cylavel.testing.LocalBackend;

/** My ads (tabs and row actions), my ad details, modify/edit and deactivation with a reason, for Ana's ads. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsTest {
    /**
     * Filled by setUp for each test, and the tests seed and check it directly.
     */
    private State state;

    @Before
    public void setUp() {
        state = LocalBackend.start().state();
        // Every ad added through ad() belongs to user 1, the user logged in here.
        LocalBackend.login("ana.popescu@example.ro", "parola123");
    }

    /** Job: the four tabs count Ana's ads; the inactive tab's activate reactivates the ad and opens the promotion. */
    @Test
    public void myAdsCountsTheTabsAndActivatesAnInactiveAd() {
        // Status deleted puts the ad on the inactive tab, index 3.
        State.Ad inactive = ad("Tableta Samsung Tab S6", "deleted", 12);
        MyAdsActivity my = openMyAds();
        com.google.android.material.tabs.TabLayout tabs = my.findViewById(R.id.tabs);
        // The label only has to contain the count, which is read from State at this point.
        assertTrue(tabs.getTabAt(0).getText().toString().contains(String.valueOf(count("active"))));
        tabs.getTabAt(3).select();
        View row = row(my, inactive.title);
        row.findViewById(R.id.activate_button).performClick();
        Intent promo = nextStarted(my);

        assertEquals("active", inactive.status);
        assertEquals(PromoStepTwoActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals(String.valueOf(inactive.id), promo.getStringExtra("ad_id"));
    }

    /** Renew type 2 (not yet renewable) forces the paid instant renew; a renewable ad renews for free. */
    @Test
    public void renewIsFreeOnlyWhenTheAdMayBeRenewed() {
        // Listed now, so not yet renewable, while old was listed 10 days ago.
        State.Ad fresh = ad("Bicicleta Cube Aim", "active", 0);
        State.Ad old = ad("Frigider Arctic 300L", "active", 10);
        long listed = old.listedAt;
        MyAdsActivity my = openMyAds();
        row(my, old.title).findViewById(R.id.renew_button).performClick();
        // A free renew shows up as a later listedAt.
        LocalBackend.waitFor(() -> old.listedAt > listed);

        row(my, fresh.title).findViewById(R.id.renew_button).performClick();
        // The fresh ad is not renewed for free; its button starts the paid flow instead.
        Intent promo = nextStarted(my);
        assertEquals(PromoStepTwoActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("instant", promo.getStringExtra("action"));
        assertEquals(String.valueOf(fresh.id), promo.getStringExtra("ad_id"));
    }

    /** Job: a row opens MyAdDetailsActivity with the ad's details; its renew renews it. */
    @Test
    public void myAdDetailsShowsTheAdAndRenewsIt() {
        State.Ad ad = ad("Canapea extensibila gri", "active", 5);
        long listed = ad.listedAt;
        MyAdsActivity my = openMyAds();
        row(my, ad.title).findViewById(R.id.parent).performClick();
        Intent intent = nextStarted(my);
        assertEquals(MyAdDetailsActivity.class.getName(), intent.getComponent().getClassName());
        MyAdDetailsActivity details = Robolectric.buildActivity(MyAdDetailsActivity.class, intent).setup().get();
        // The details come from the backend, and the appearance of the description marks that they
        // have loaded.
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(details).contains(ad.description));

        assertTrue(LocalBackend.visibleTexts(details).contains(ad.title));
        // The renew button is looked up inside action_buttons only.
        View renew = details.findViewById(R.id.action_buttons).findViewById(R.id.renew_button);
        renew.performClick();
        LocalBackend.waitFor(() -> ad.listedAt > listed);
    }

    /** Job: the row menu's deactivate opens the reasons; a reason deactivates the ad and returns OK. */
    @Test
    public void deactivatesAnAdWithAReason() {
        State.Ad ad = ad("Masa de birou stejar", "active", 1);
        MyAdsActivity my = openMyAds();
        // Option 2 of an active ad's menu is deactivate.
        DeactivateAdReasonsActivity reasons = openFromMenu(my, ad.title, 2, DeactivateAdReasonsActivity.class);
        // A second copy left before its reasons arrive (the backend held) drops them quietly.
        synchronized (state) {
            // The copy is built and destroyed while this thread holds the state's lock, so it is
            // gone before its request is answered.
            Robolectric.buildActivity(DeactivateAdReasonsActivity.class, reasons.getIntent()).setup().pause().stop().destroy();
        }
        ViewGroup questions = reasons.findViewById(R.id.questions_wrapper);
        // Reasons are added as children once loaded, and child 1 below must be a RadioButton.
        LocalBackend.waitFor(() -> questions.getChildCount() > 0);
        View deactivate = reasons.findViewById(R.id.deactive_button);
        assertFalse("no reason chosen yet", deactivate.isEnabled());
        ((RadioButton) questions.getChildAt(1)).setChecked(true);
        deactivate.performClick();
        LocalBackend.waitFor(reasons::isFinishing);

        assertEquals("deleted", ad.status);
        assertEquals("2", ad.deactivateReason);
        assertEquals(Activity.RESULT_OK, shadowOf(reasons).getResultCode());
    }

    /** The "other" reason needs a text; a same-titled ad shows the duplicate switch, which deactivates both. */
    @Test
    public void otherReasonNeedsTextAndDuplicatesGoTogether() {
        State.Ad ad = ad("Scaun gaming negru", "active", 1);
        State.Ad twin = ad("Scaun gaming negru", "active", 2);
        MyAdsActivity my = openMyAds();
        DeactivateAdReasonsActivity reasons = openFromMenu(my, ad.title, 2, DeactivateAdReasonsActivity.class);
        ViewGroup questions = reasons.findViewById(R.id.questions_wrapper);
        LocalBackend.waitFor(() -> questions.getChildCount() > 0);
        View deactivate = reasons.findViewById(R.id.deactive_button);
        int last = 0;
        // The last RadioButton among the children is taken as the "other" reason.
        for (int i = 0; i < questions.getChildCount(); i++) if (questions.getChildAt(i) instanceof RadioButton) last = i;
        ((RadioButton) questions.getChildAt(last)).setChecked(true);
        assertFalse("other without text", deactivate.isEnabled());
        EditText other = null;
        // The text field may be a child of questions or sit elsewhere in the window. The last
        // EditText child wins; failing that, the first visible EditText in the window is used.
        for (int i = 0; i < questions.getChildCount(); i++) if (questions.getChildAt(i) instanceof EditText) other = (EditText) questions.getChildAt(i);
        if (other == null) other = findEditText(reasons.getWindow().getDecorView());
        other.setText("Il dau unui prieten");
        // Text in "other" enables the button at once, without waiting.
        assertTrue(deactivate.isEnabled());
        android.widget.Switch duplicate = reasons.findViewById(R.id.duplicate_toggle_button);
        // The switch is shown because twin has the same title.
        assertEquals(View.VISIBLE, duplicate.getVisibility());
        duplicate.setChecked(true);
        deactivate.performClick();
        LocalBackend.waitFor(reasons::isFinishing);

        // With "other", the typed text is stored as the reason itself.
        assertEquals("Il dau unui prieten", ad.deactivateReason);
        // The switch took the same-titled twin down too.
        assertEquals("deleted", twin.status);
    }

    /** Job: the row menu's modify loads the ad into the form; saving changes it and opens the thank-you page. */
    @Test
    public void modifiesAnAdFromMyAds() {
        State.Ad ad = ad("Dulap alb doua usi", "active", 1);
        MyAdsActivity my = openMyAds();
        ModifyAdActivity modify = openFromMenu(my, ad.title, 1, ModifyAdActivity.class);
        TextView title = modify.findViewById(R.id.title);
        LocalBackend.waitFor(() -> ad.title.equals(title.getText().toString()));
        title.setText("Dulap alb trei usi");
        modify.findViewById(R.id.addBtn).performClick();
        // Saving starts the thank-you page from the form, not from My Ads.
        Intent next = nextStarted(modify);

        assertEquals(ModifyThankYouPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("modify", next.getStringExtra("action"));
        assertEquals("Dulap alb trei usi", ad.title);
    }

    /** Modify checks: a too short title comes back as the title field's error and nothing changes. */
    @Test
    public void modifyShowsTheServersFieldErrors() {
        State.Ad ad = ad("Lampa de birou LED", "active", 1);
        // Opens the form directly, with the ad id as the string extra "id", skipping My Ads.
        Intent intent = new Intent(ro.cylavel.App.getAppContext(), ModifyAdActivity.class).putExtra("id", String.valueOf(ad.id));
        ModifyAdActivity modify = Robolectric.buildActivity(ModifyAdActivity.class, intent).setup().get();
        TextView title = modify.findViewById(R.id.title);
        LocalBackend.waitFor(() -> ad.title.equals(title.getText().toString()));
        // "Lam" has 3 characters, under the 5 the error message asks for.
        title.setText("Lam");
        modify.findViewById(R.id.addBtn).performClick();
        TextView error = modify.findViewById(R.id.title_error);
        LocalBackend.waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals("Titlul trebuie sa aiba minim 5 caractere.", error.getText().toString());
        // The rejected save left the stored title unchanged.
        assertEquals("Lampa de birou LED", ad.title);
    }

    /** Adds an ad of Ana's (Bucuresti, Laptopuri) to the backend, listed daysAgo days ago. */
    private State.Ad ad(String title, String status, int daysAgo) {
        State.Ad ad = new State.Ad();
        ad.id = state.nextId();
        ad.userId = 1;
        ad.categoryId = 32;
        ad.cityId = 1;
        ad.title = title;
        ad.description = "Descriere pentru " + title;
        ad.price = "100";
        ad.status = status;
        // Back-dated by daysAgo times State.DAY, so 0 means listed now.
        ad.listedAt = ad.createdAt = System.currentTimeMillis() - daysAgo * State.DAY;
        ad.expiresAt = ad.listedAt + 30 * State.DAY;
        // Only the insertion is locked, so the backend never sees the list mid-change.
        synchronized (state) {
            state.ads.add(ad);
        }
        return ad;
    }

    private long count(String status) {
        // Counts user 1's ads with this status in State, for example the active ones for the first
        // tab's label.
        return state.ads.stream().filter(a -> a.userId == 1 && a.status.equals(status)).count();
    }

    /**
     * Package-visible so MyAdsActionsTest can import it statically.
     */
    static MyAdsActivity openMyAds() {
        MyAdsActivity my = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        // Lets the backend settle the first loads before anything is read.
        LocalBackend.settle();
        // Each call removes one started intent, so the loop empties the queue. Afterwards
        // nextStarted sees only screens that the test's own clicks start.
        while (shadowOf(my).getNextStartedActivity() != null) {
            // the parent stack a task-root My Ads rebuilds
        }
        return my;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T openFromMenu(MyAdsActivity my, String title, int option, Class<T> screen) {
        // The row's more icon opens the menu dialog, and option is a position in it.
        row(my, title).findViewById(R.id.bubble_more_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(option);
        Intent intent = nextStarted(my);
        // Fails the test if the option started a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The visible list row showing the title (the current tab's list). */
    static View row(Activity activity, String title) {
        View[] found = new View[1];
        // found carries the row out of the lambda, and the wait retries the whole scroll search
        // until a row appears.
        LocalBackend.waitFor(() -> (found[0] = scrollTo(activity.getWindow().getDecorView(), title)) != null);
        return found[0];
    }

    /** Scrolls the shown lists item by item until a row with the title is laid out. */
    private static View scrollTo(View view, String title) {
        // Invisible subtrees are not searched.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                // Scroll, then idle the main looper so the list lays out, then search. Only
                // laid-out rows are children of the list.
                list.scrollToPosition(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                View row = findRow(list, title);
                if (row != null) return row;
            }
            // A RecyclerView without a match ends the search of its subtree, so lists nested
            // inside it are not scrolled.
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View r = scrollTo(((ViewGroup) view).getChildAt(i), title);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static View findRow(View view, String title) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // A row is a direct child of a RecyclerView that contains the exact title anywhere below
        // it.
        if (view.getParent() instanceof androidx.recyclerview.widget.RecyclerView && containsText(view, title)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View r = findRow(((ViewGroup) view).getChildAt(i), title);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static boolean containsText(View view, String text) {
        // This is an exact, whole-text match. Visibility is not checked here; only findRow checks
        // the views it passes through.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (containsText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static EditText findEditText(View view) {
        // Only the EditText's own visibility is checked, not its parents'.
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Waits until some activity has been started and consumes that intent, so two calls return
        // two different starts.
        LocalBackend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
