/*
 * Helpers that walk the browse screens under Robolectric against the local backend. adsList opens
 * the main screen and follows a category's show-all into the ads list. openFromList and page then
 * reach an ad's details, and next and backWith pass intents and results between activities. Every
 * view search goes through views and collect, a depth-first walk of the visible tree, so "first"
 * always means first in that order. addAd writes into the shared State under its lock.
 */
package ro.cylavel.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import ro.cylavel.ads.ui.fragments.AdsListFragment;
import ro.cylavel.backend.State;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.testing.LocalBackend;

/** Walks the screens of the browse area as a user does: main screen -> ads list -> ad details. */
final class Browse {
    private Browse() {
    }

    /** The main screen, then the home section "Vezi toate" of the category: the ads list home screen. */
    static MainActivity adsList(String categoryName) {
        LocalBackend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainPresenter (one per process) keeps the home screen of an earlier test: the home tab resets it.
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(ro.cylavel.R.id.bottom_navigation))
                .setSelectedItemId(ro.cylavel.R.id.nav_home);
        // Home sections appear only once the backend answers, so this waits. The click then looks
        // the section up again instead of keeping a view from the lambda.
        LocalBackend.waitFor(() -> sectionShowAll(main, categoryName) != null);
        sectionShowAll(main, categoryName).performClick();
        // The list is ready once the tagged fragment has a view holding at least one visible
        // AdItemView row.
        LocalBackend.waitFor(() -> list(main) != null && list(main).getView() != null
                && views(list(main).getView(), v -> v instanceof ro.cylavel.ads.ui.views.AdItemView).size() > 0);
        return main;
    }

    /**
     * Matches a visible title TextView whose text equals categoryName, then climbs to its
     * HomeAdsSectionItemView and returns that section's show_all. It returns null while no such
     * section is shown, which is what adsList waits on.
     */
    private static View sectionShowAll(MainActivity main, String categoryName) {
        for (View title : views(main.getWindow().getDecorView(), v -> v.getId() == ro.cylavel.R.id.title
                && v instanceof TextView && categoryName.contentEquals(((TextView) v).getText()))) {
            for (View v = title; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v instanceof ro.cylavel.home.ui.view.HomeAdsSectionItemView) return v.findViewById(ro.cylavel.R.id.show_all);
            }
        }
        return null;
    }

    static AdsListFragment list(MainActivity main) {
        return (AdsListFragment) main.getSupportFragmentManager().findFragmentByTag("ads_list_fragment");
    }

    /** Clicks the list row of the ad with this title and starts the activity it asks for. */
    static <T extends Activity> T openFromList(MainActivity main, String title, Class<T> expected) {
        androidx.recyclerview.widget.RecyclerView rows = main.findViewById(ro.cylavel.R.id.ads_list);
        // At most 30 scrolls of 200 pixels, 6000 in all, with a wait after each so newly bound
        // rows are searched.
        for (int i = 0; i < 30 && text(main, title) == null; i++) {
            rows.scrollBy(0, 200);
            LocalBackend.waitFor(() -> true);
        }
        View row = text(main, title);
        while (!(row instanceof ro.cylavel.ads.ui.views.AdItemView)) row = (View) row.getParent();
        row.performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        if (!next.intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next.intent);
        }
        return Robolectric.buildActivity(expected, next.intent).setup().get();
    }

    /** The root view of the details pager page that shows the ad with this title. */
    static View page(androidx.fragment.app.FragmentActivity details, String title) {
        // Only fragments that have a view and a "details" Ad argument can match, so pages not yet
        // created are skipped.
        for (androidx.fragment.app.Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments() != null && f.getArguments().getSerializable("details") != null
                    && title.equals(((ro.cylavel.ads.data.model.Ad) f.getArguments().getSerializable("details")).getTitle())) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * A negative requestCode skips the code check, because && binds tighter than ||. So next(a,
     * X.class, -1) matches on the class alone, while next(a, X.class, 5) also needs request code
     * 5.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        if (next == null || next.requestCode != requestCode && requestCode >= 0
                || !next.intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + (next == null ? null : next.intent + " req " + next.requestCode));
        }
        return Robolectric.buildActivity(expected, next.intent).setup().get();
    }

    /** An active ad of the seller in the category, listed now - minutesAgo. */
    static State.Ad addAd(State state, int userId, int categoryId, String title, String price, int minutesAgo) {
        State.Ad ad = new State.Ad();
        // The lock keeps the backend from seeing a half-filled ad while it serves requests.
        synchronized (state) {
            ad.id = state.nextId();
            ad.userId = userId;
            ad.categoryId = categoryId;
            ad.cityId = 1;
            ad.title = title;
            ad.description = title + " in stare buna";
            ad.price = price;
            // 60000L widens the product to long. For example, 10 * 24 * 60 minutes puts listedAt
            // 864000000 ms, ten days, in the past.
            ad.listedAt = ad.createdAt = System.currentTimeMillis() - minutesAgo * 60000L;
            ad.expiresAt = ad.listedAt + 30 * State.DAY;
            state.ads.add(ad);
        }
        return ad;
    }

    static void backWith(Activity main, Intent started, Activity finished) {
        // Hands finished's current result code and result intent to main as the answer to started.
        shadowOf(main).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The first shown TextView whose text starts with the given text. */
    static TextView text(Activity activity, String start) {
        // This is a prefix match, unlike the exact match in MyAdsTest.containsText.
        List<View> found = views(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().startsWith(start));
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    static List<View> views(View root, Predicate<View> which) {
        List<View> out = new ArrayList<>();
        collect(root, which, out);
        return out;
    }

    private static void collect(View view, Predicate<View> which, List<View> out) {
        // A non-VISIBLE view is dropped with its whole subtree, even children that are themselves
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (which.test(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), which, out);
        }
    }
}
