/*
 * Opens ValuesListActivity with an explicit intent that carries parallel id and label lists, a
 * title and an input name. Results are checked through the activity's result intent. A tapped row
 * returns its id together with the input name. Searching narrows the rows, and the Done menu then
 * returns the only row left. A request code other than 41 makes the activity finish at once.
 */
package ro.cylavel.valueslists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import ro.cylavel.R;
import ro.cylavel.valueslists.ui.activities.ValuesListActivity;
import ro.cylavel.valueslists.ui.fragments.SelectValueListFragment;

/** The simple value list (request 41), opened by an explicit intent: nothing in the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ValuesListActivityTest {

    private static ValuesListActivity open(int requestCode) {
        // value_ids and value_labels are matched by position; for example, index 2 is "BG" with
        // "Bulgaria".
        Intent intent = new Intent().putExtra("request_code", requestCode).putExtra("title", "Tara").putExtra("input_name", "country")
                .putStringArrayListExtra("value_ids", new ArrayList<>(Arrays.asList("RO", "MD", "BG")))
                .putStringArrayListExtra("value_labels", new ArrayList<>(Arrays.asList("Romania", "Republica Moldova", "Bulgaria")));
        return Robolectric.buildActivity(ValuesListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(ValuesListActivity a) {
        RecyclerView list = a.findViewById(R.id.values_list);
        // RecyclerView creates child views only when laid out, so measure and layout are forced;
        // 1000 by 5000 is room enough for all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void aTappedValueIsReturnedWithItsInput() {
        ValuesListActivity values = open(41);
        // After layout, child 2 is the third entry, Bulgaria.
        View bulgaria = list(values).getChildAt(2);
        assertEquals("Bulgaria", ((TextView) bulgaria.findViewById(R.id.item_title)).getText().toString());
        bulgaria.performClick();
        assertTrue(values.isFinishing());
        // The result carries the tapped id and echoes back the input_name the intent supplied.
        assertEquals("BG", shadowOf(values).getResultIntent().getStringExtra("id"));
        assertEquals("country", shadowOf(values).getResultIntent().getStringExtra("input_name"));
    }

    @Test
    public void searchNarrowsTheListAndOtherRequestCodesClose() {
        ValuesListActivity values = open(41);
        SelectValueListFragment fragment = (SelectValueListFragment) values.getSupportFragmentManager().getFragments().get(0);
        // "mold" matches only "Republica Moldova", despite the difference in case, leaving a
        // single row.
        fragment.onSearch("mold");
        assertEquals(1, list(values).getChildCount());
        // Done with one row left returns that row's id, MD.
        shadowOf(values).clickMenuItem(R.id.action_done);
        assertEquals("MD", shadowOf(values).getResultIntent().getStringExtra("id"));

        // Any request code other than 41 closes the activity right after setup.
        assertTrue(open(7).isFinishing());
    }
}
