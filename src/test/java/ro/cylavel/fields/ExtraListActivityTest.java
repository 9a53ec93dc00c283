/*
 * Opens ExtraListActivity on a parsed "brand" select field and drives it by clicking rows by their
 * label. Picking a value on a field with a callback makes the activity ask LocalBackend for the
 * dependent "model" values and start a second ExtraListActivity with request code 29. The test
 * builds that second activity from the captured intent, picks a model and feeds its result intent
 * back to the first activity. The first activity then finishes with the brand selected and the
 * model set as its child.
 */
package ro.cylavel.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ro.cylavel.R;
import ro.cylavel.fields.data.models.Field;
import ro.cylavel.fields.ui.activities.ExtraListActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.parsers.ParseJson;

/** An extra field's value list (add-ad 27, filters and deeper levels 29), following its callback to dependent fields. */
@RunWith(RobolectricTestRunner.class)
public class ExtraListActivityTest {

    /** The category's "brand" field as the app parses it from the server's field list. */
    private static Field brand(String call) throws Exception {
        // Starts the backend first, since building this field is the first step of each test and
        // the activities opened afterwards talk to it.
        LocalBackend.start();
        // The JSON holds two values, vw and bmw, and a callback whose call path comes from the
        // argument and whose dependent field list names "model". parseField gets false as its
        // second argument in every call here.
        return ParseJson.parseField(new JSONObject("{\"name\":\"brand\",\"label\":\"Marca\",\"type\":\"select\","
                + "\"default_values\":[{\"key\":\"vw\",\"value\":\"Volkswagen\"},{\"key\":\"bmw\",\"value\":\"BMW\"}],"
                + "\"callback\":{\"call\":\"" + call + "\",\"fields\":[\"model\"]}}"), false);
    }

    /**
     * Builds the activity with the field, category "11", the request code and the from-add flag.
     * It then settles pending work so the list is filled before any click.
     */
    private static ExtraListActivity open(Field field, int requestCode, boolean fromAdd) {
        Intent intent = new Intent().putExtra("item", field).putExtra("category_id", "11")
                .putExtra("request_code", requestCode).putExtra("isFromAdd", fromAdd);
        ExtraListActivity list = Robolectric.buildActivity(ExtraListActivity.class, intent).setup().get();
        LocalBackend.settle();
        return list;
    }

    private static void click(Activity a, String label) {
        RecyclerView list = a.findViewById(R.id.itemsRecyclerView);
        // Measuring and laying the list out at 1000 by 5000 px makes its rows exist as children,
        // which the loop then reads. A label with no row fails with that label in the message.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.label);
            if (label.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void aBrandThenItsModelIsPicked() throws Exception {
        ExtraListActivity brands = open(brand("callback-fields/brand"), 27, true);
        click(brands, "Volkswagen");
        Intent[] next = new Intent[1];
        // The next started activity appears only after the callback's answer arrives. The wait
        // both polls for it and stores it in the one-element array, which the lambda can write to.
        LocalBackend.waitFor(() -> (next[0] = shadowOf(brands).getNextStartedActivity()) != null);
        assertEquals(29, next[0].getIntExtra("request_code", 0));

        ExtraListActivity models = Robolectric.buildActivity(ExtraListActivity.class, next[0]).setup().get();
        LocalBackend.settle();
        click(models, "Golf");
        assertTrue(models.isFinishing());
        // The brand list finishes only after it receives the model list's result, which the test
        // delivers by hand as RESULT_OK.
        shadowOf(brands).receiveResult(next[0], Activity.RESULT_OK, shadowOf(models).getResultIntent());
        assertTrue(brands.isFinishing());
        Field picked = (Field) shadowOf(brands).getResultIntent().getSerializableExtra("item");
        assertEquals("vw", picked.getSelectedValue().getValue());
        assertEquals("golf", picked.getChild().getSelectedValue().getValue());
    }

    @Test
    public void filterModeAllRowAndACallbackError() throws Exception {
        // From the filters: an "All" row clears the choice.
        ExtraListActivity filters = open(brand("callback-fields/brand"), 29, false);
        // In filter mode (request 29, not from add), a parent row labelled with R.string.all sits
        // above the values. Clicking it finishes with no selected value.
        TextView all = filters.findViewById(R.id.parent_item_text);
        assertEquals(filters.getString(R.string.all), all.getText().toString());
        filters.findViewById(R.id.parent_item_wrapper).performClick();
        assertTrue(filters.isFinishing());
        assertNull(((Field) shadowOf(filters).getResultIntent().getSerializableExtra("item")).getSelectedValue());

        // A callback the server does not answer: an error, the list stays.
        ExtraListActivity broken = open(brand("callback-missing"), 27, true);
        // LocalBackend does not answer the "callback-missing" path, so picking BMW ends in the
        // R.string.error toast and the activity stays open.
        click(broken, "BMW");
        LocalBackend.waitFor(() -> broken.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!broken.isFinishing());
    }

    /** Reopened from the add form with a brand and model chosen: the models open by themselves for another pick. */
    @Test
    public void aChosenBrandReopensAtItsModels() throws Exception {
        Field chosen = brand("callback-fields/brand");
        // Marks vw as chosen and gives it a model child with value golf, as the add form passes a
        // filled field back in.
        chosen.setSelectedValue(chosen.getDefaultValues().get(0));
        chosen.setValue("vw");
        chosen.setChild(ParseJson.parseField(new JSONObject("{\"name\":\"model\",\"label\":\"Model\",\"type\":\"select\",\"value\":\"golf\"}"), false));
        ExtraListActivity brands = open(chosen, 27, true);
        Intent[] next = new Intent[1];
        // No click is needed here: opening a field that already has a selection and a child starts
        // the model list by itself.
        LocalBackend.waitFor(() -> (next[0] = shadowOf(brands).getNextStartedActivity()) != null);
        ExtraListActivity models = Robolectric.buildActivity(ExtraListActivity.class, next[0]).setup().get();
        LocalBackend.settle();
        click(models, "Passat");
        shadowOf(brands).receiveResult(next[0], Activity.RESULT_OK, shadowOf(models).getResultIntent());
        assertTrue(brands.isFinishing());
        Field picked = (Field) shadowOf(brands).getResultIntent().getSerializableExtra("item");
        assertEquals("vw", picked.getSelectedValue().getValue());
        assertEquals("passat", picked.getChild().getSelectedValue().getValue());
    }
}
