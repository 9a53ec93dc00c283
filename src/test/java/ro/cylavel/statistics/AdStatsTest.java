package ro.cylavel.statistics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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

    /** My Ads' statistics of an ad: today's views, then the phone filter (no events) shows no data. */
    @Test
    public void showsTheAdStatisticsPerFilter() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        int views = 0;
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
        String noData = stats.getString(R.string.ad_stats_no_data);
        LocalBackend.waitFor(() -> total.getText().toString().equals(noData) || total.getText().toString().equals(
                stats.getString(R.string.ad_stats_total, "0")));
    }
}
