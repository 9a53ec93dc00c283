/*
 * Drives the package-buying screen end to end against the in-process LocalBackend and checks the
 * result in its shared State. choosePackage takes a freshly logged-in personal account to the
 * point where a package and a payment are picked. Each test then ticks the terms, presses buy and
 * compares the State's packages, orders and balance before and after. hasPaymentRows walks the
 * window's view tree to tell when the payment rows have been drawn. LocalBackend.start must run
 * before choosePackage, so that the State a test holds is the one the screen talks to.
 */
package ro.cylavel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ro.cylavel.R;
import ro.cylavel.backend.State;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.profile.ui.activities.MyPackagesActivity;
import ro.cylavel.profile.ui.activities.MyPackagesThankYouPageActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.webviews.ui.activities.SimpleWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class MyPackagesTest {

    /** Categories synced, login, My Packages: category, package, payment, terms -> buy. */
    private static MyPackagesActivity choosePackage(String payment) {
        LocalBackend.syncCategories();
        // Logging out first drops any session left by an earlier test, so the login below is the
        // one the screen sees.
        UserUtils.logoutUser();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        MyPackagesActivity packages = Robolectric.buildActivity(MyPackagesActivity.class).setup().get();
        // Waiting for the category step to become clickable lets the screen finish loading before
        // the click.
        LocalBackend.waitFor(() -> packages.findViewById(R.id.cv_step_category).isClickable());
        packages.findViewById(R.id.cv_step_category).performClick();
        // The category picker is never launched; its result is delivered straight back with
        // category_id 21, as if that category had been chosen.
        ShadowActivity.IntentForResult categories = shadowOf(packages).getNextStartedActivityForResult();
        shadowOf(packages).receiveResult(categories.intent, Activity.RESULT_OK, new Intent().putExtra("category_id", 21));
        RecyclerView list = packages.findViewById(R.id.rv_packages);
        // Waits for the package list to fill before any row is clicked, because getChildAt(0) is
        // null on an empty list.
        LocalBackend.waitFor(() -> list.getChildCount() > 0);
        // the payment rows are drawn from the payment types prefetched when the category was
        // asked for: until they have arrived, picking the package shows none (pick it again)
        LocalBackend.waitFor(() -> {
            list.getChildAt(0).performClick();
            return hasPaymentRows(packages.getWindow().getDecorView());
        });
        // settle lets pending backend work finish before a payment row is looked up by its text.
        LocalBackend.settle();
        // "account" clicks no row, so the purchase uses the payment that is already selected. Any
        // other value must equal a row's whole text, because clickRow compares complete strings.
        if (!payment.equals("account")) {
            ProfileTest.clickRow(packages.getWindow().getDecorView(), payment);
        }
        return packages;
    }

    /** Job: buying a package with account credit opens the thank-you page and adds the package. */
    @Test
    public void buyPackageWithCredit() {
        State state = LocalBackend.start().state();
        MyPackagesActivity packages = choosePackage("account");
        // The package count is read after setup, so the assertion below measures only the buy.
        int before = state.userPackages.size();
        ((CheckBox) packages.findViewById(R.id.toc_cb)).setChecked(true);
        LocalBackend.waitFor(() -> packages.findViewById(R.id.buy_button).isEnabled());   // the payment types arrived
        packages.findViewById(R.id.buy_button).performClick();
        // The screen finishes after a successful buy, and the thank-you page is then the next
        // started activity.
        LocalBackend.waitFor(packages::isFinishing);
        assertEquals(MyPackagesThankYouPageActivity.class.getName(), shadowOf(packages).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before + 1, state.userPackages.size());
        // The balance must end at 25: the package's 25 was taken from the starting 50.
        assertEquals(25.0, 50 - state.userByEmail("ana.popescu@example.ro").amount, 0.001);
    }

    /** The terms checkbox gates the buy button; a card payment shows the payment page and stays unpaid. */
    @Test
    public void termsAndCardPayment() {
        State state = LocalBackend.start().state();
        MyPackagesActivity packages = choosePackage("Card bancar");
        // Without the terms ticked, the buy button stays disabled even though a package and a card
        // payment are chosen.
        assertFalse(packages.findViewById(R.id.buy_button).isEnabled());
        ((CheckBox) packages.findViewById(R.id.toc_cb)).setChecked(true);
        assertTrue(packages.findViewById(R.id.buy_button).isEnabled());
        int before = state.userPackages.size();
        packages.findViewById(R.id.buy_button).performClick();
        LocalBackend.waitFor(packages::isFinishing);
        assertEquals(SimpleWebViewActivity.class.getName(), shadowOf(packages).getNextStartedActivity().getComponent().getClassName());
        // A card purchase adds no package yet; it only leaves the newest order pending until it is
        // paid on the web page.
        assertEquals(before, state.userPackages.size());
        assertEquals("pending", state.orders.get(state.orders.size() - 1).status);
    }

    /** Job: the active tab shows the agency's running package with its used slots; the used tab's "buy again" buys an expired one. */
    @Test
    public void activeAndUsedPackagesBuyAgain() {
        State state = LocalBackend.start().state();
        LocalBackend.syncCategories();
        UserUtils.logoutUser();
        // The agency account is user 3, and the expired package below is assigned to that user.
        LocalBackend.login("agentie@example.ro", "agentie789");
        State.UserPackage expired = new State.UserPackage();
        // The package is built and added while holding the State's lock, so nextId and the insert
        // happen together for any other code that locks the same object.
        synchronized (state) {
            expired.id = state.nextId();
            expired.userId = 3;
            expired.packageId = 3;
            expired.slots = 10;
            // Created 40 days ago and expired 10 days ago, so it belongs on the used tab, not the
            // active one.
            expired.createdAt = System.currentTimeMillis() - 40 * State.DAY;
            expired.expiresAt = System.currentTimeMillis() - 10 * State.DAY;
            state.userPackages.add(expired);
        }
        MyPackagesActivity packages = Robolectric.buildActivity(MyPackagesActivity.class).setup().get();
        packages.findViewById(R.id.tab_active).performClick();
        // The active tab must show the seeded 20-ad package with 1 of its 20 slots used.
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(packages).containsAll(java.util.List.of("Folosite: 1 din 20", "Pachet de 20 anunțuri")));

        packages.findViewById(R.id.tab_used).performClick();
        // The buy-again button exists only once the used tab has drawn the expired 10-ad package.
        LocalBackend.waitFor(() -> packages.findViewById(R.id.btn_buy_again) != null && LocalBackend.visibleTexts(packages).contains("Pachet de 10 anunțuri"));
        packages.findViewById(R.id.btn_buy_again).performClick();
        // Buy again skips the package list and goes straight to the payment rows for the 10-ad
        // package.
        LocalBackend.waitFor(() -> hasPaymentRows(packages.getWindow().getDecorView()));
        assertTrue(LocalBackend.visibleTexts(packages).contains("10 anunțuri"));
        ProfileTest.clickRow(packages.getWindow().getDecorView(), "Credit in cont Marketplace.example");
        ((CheckBox) packages.findViewById(R.id.toc_cb)).setChecked(true);
        assertTrue(packages.findViewById(R.id.buy_button).isEnabled());
        int before = state.userPackages.size();
        packages.findViewById(R.id.buy_button).performClick();
        LocalBackend.waitFor(packages::isFinishing);
        assertEquals(before + 1, state.userPackages.size());
        // The new package is appended at index before, and its packageId is 3, the same package as
        // the expired one.
        assertEquals(3, state.userPackages.get(before).packageId);
    }

    /**
     * Depth-first search from the given view: it returns true at the first view that has the
     * payment wrapper's id and at least one child. That view is cast to ViewGroup, so it must be
     * one. It returns false when the tree has no such wrapper or only an empty one.
     */
    private static boolean hasPaymentRows(android.view.View view) {
        if (view.getId() == R.id.promotion_payments_wrapper_view && ((ViewGroup) view).getChildCount() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasPaymentRows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
