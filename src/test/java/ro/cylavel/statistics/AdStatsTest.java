/*
 * Checks the ad statistics screen against events stored in the backend State. The first test
 * counts an ad's existing views, adds two, and expects the screen's total to match. It then
 * switches filters and finally points the API away from the backend. The second test builds an ad
 * whose views fall on known days and narrows the period with the spinner. Totals are compared
 * through the same string resource the screen formats, so changes in wording don't break the
 * checks.
 */
package ro.cylavel.statistics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.backend.State;
import ro.cylavel.statistics.ui.activites.AdStatsActivity;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class AdStatsTest {

    /** My Ads' statistics of an ad: today's views, then the phone filter (no events) shows 0; offline, another filter shows no data. */
    @Test
    public void showsTheAdStatisticsPerFilter() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        int views = 0;
        // The ad may already have views, so they are counted first. The two added events make the
        // expected total views + 2, for example 4 when two already exist.
        for (String[] e : state.ad(104).events) if (e[0].equals("views")) views++;
        state.event(state.ad(104), "views");
        state.event(state.ad(104), "views");
        Intent intent = new Intent(App.getAppContext(), AdStatsActivity.class).putExtra("ad_id", "104");
        AdStatsActivity stats = Robolectric.buildActivity(AdStatsActivity.class, intent).setup().get();
        TextView total = stats.findViewById(R.id.total);
        String expected = stats.getString(R.string.ad_stats_total, String.valueOf(views + 2));
        LocalBackend.waitFor(() -> total.getText().toString().equals(expected));
        assertEquals(View.VISIBLE, stats.findViewById(R.id.plot_view).getVisibility());

        stats.findViewById(R.id.filter_phone).performClick();
        LocalBackend.waitFor(() -> total.getText().toString().equals(stats.getString(R.string.ad_stats_total, "0")));

        // Offline, the messages filter shows no data instead of the phone filter's figures.
        String url = System.getProperty("cylavel.api.url");
        // The test relies on the next filter request reading this property. That request then
        // fails, and the screen shows its no-data text.
        System.setProperty("cylavel.api.url", "http://127.0.0.1:1/");
        try {
            stats.findViewById(R.id.filter_messages).performClick();
            LocalBackend.waitFor(() -> total.getText().toString().equals(stats.getString(R.string.ad_stats_no_data)));
        } finally {
            // Restored in finally so later tests still reach the LocalBackend even when the wait
            // fails.
            System.setProperty("cylavel.api.url", url);
        }
    }

    /** The period spinner asks for that period: the last 7 days count a view of 3 days ago that yesterday leaves out. */
    @Test
    public void periodSpinnerNarrowsTheStatistics() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        State.Ad ad = new State.Ad();
        ad.userId = 1;
        ad.categoryId = 32;
        ad.cityId = 1;
        ad.title = "Laptop Lenovo ThinkPad T14";
        long now = System.currentTimeMillis();
        // The ad was listed 20 days ago and expires in 10, so it is active, and views 1, 3 and 20
        // days back all fall within its listing.
        ad.listedAt = ad.createdAt = now - 20 * State.DAY;
        ad.expiresAt = now + 10 * State.DAY;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Each event is a type plus a yyyy-MM-dd day. Views 1, 3 and 20 days ago let each period
        // count a different number.
        for (int daysAgo : new int[]{1, 3, 20}) ad.events.add(new String[]{"views", day.format(new Date(now - daysAgo * State.DAY))});
        // Locked on state so that taking the next id and adding the ad happen together, while the
        // backend may be reading the same State.
        synchronized (state) {
            ad.id = state.nextId();
            state.ads.add(ad);
        }
        Intent intent = new Intent(App.getAppContext(), AdStatsActivity.class).putExtra("ad_id", String.valueOf(ad.id));
        AdStatsActivity stats = Robolectric.buildActivity(AdStatsActivity.class, intent).setup().get();
        TextView total = stats.findViewById(R.id.total);
        // The default period counts all three views.
        LocalBackend.waitFor(() -> total.getText().toString().equals(stats.getString(R.string.ad_stats_total, "3")));
        Spinner periods = stats.findViewById(R.id.period_spinner);
        // Position 2 is expected to mean the last 7 days, so the views at 1 and 3 days count and
        // the one at 20 does not, giving 2. Position 1 is expected to mean yesterday, leaving only
        // the one-day-old view.
        periods.setSelection(2);
        LocalBackend.waitFor(() -> total.getText().toString().equals(stats.getString(R.string.ad_stats_total, "2")));
        periods.setSelection(1);
        LocalBackend.waitFor(() -> total.getText().toString().equals(stats.getString(R.string.ad_stats_total, "1")));
    }
}
