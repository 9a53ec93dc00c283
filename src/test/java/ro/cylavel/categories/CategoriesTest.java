/*
 * Tests the category pickers against LocalBackend. CategoriesActivity lists main categories and
 * starts SubcategoriesActivity for a result; the test forwards that result back by hand, and the
 * picker passes category_id on to its own caller. Subcategories offer a "show all" row that
 * returns the main id, which is hidden when the screen is opened with isFromAdd.
 * SuggestedCategoriesActivity fetches suggestions for a title, and toggles a category and its
 * group choices before "continue" returns them as a serializable suggested_category. Rows are
 * found by their visible text with find and clicked through clickable.
 */
package ro.cylavel.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.cylavel.testing.LocalBackend.clickable;
import static ro.cylavel.testing.LocalBackend.find;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ro.cylavel.R;
import ro.cylavel.categories.data.model.ChildSuggestedCategoryGroup;
import ro.cylavel.categories.data.model.SuggestedCategory;
import ro.cylavel.categories.ui.activities.CategoriesActivity;
import ro.cylavel.categories.ui.activities.SubcategoriesActivity;
import ro.cylavel.categories.ui.activities.SuggestedCategoriesActivity;
import ro.cylavel.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /** Job: the picker as MyPackagesBuyFragment opens it: main category -> subcategories -> category_id back to the caller. */
    @Test
    public void pickerReturnsSubcategoryId() {
        LocalBackend.start();
        CategoriesActivity picker = Robolectric.buildActivity(CategoriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class)).setup().get();
        // The main categories load asynchronously, so the test waits until the "Imobiliare" row
        // exists before clicking it.
        LocalBackend.waitFor(() -> find(picker.getWindow().getDecorView(), "Imobiliare") != null);
        clickable(find(picker.getWindow().getDecorView(), "Imobiliare")).performClick();
        ShadowActivity.IntentForResult sub = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(SubcategoriesActivity.class.getName(), sub.intent.getComponent().getClassName());
        // The main category's id travels in the category_id extra (2 for "Imobiliare" here), and
        // the subcategory screen is built from that same intent.
        assertEquals(2, sub.intent.getIntExtra("category_id", 0));

        SubcategoriesActivity subs = Robolectric.buildActivity(SubcategoriesActivity.class, sub.intent).setup().get();
        LocalBackend.settle();
        assertEquals("Imobiliare", ((Toolbar) subs.findViewById(R.id.toolbar)).getTitle().toString());
        clickable(find(subs.getWindow().getDecorView(), "Case de inchiriat")).performClick();
        // A subcategory click sets the result intent directly with the subcategory's id (22 for
        // "Case de inchiriat").
        assertEquals(22, shadowOf(subs).getResultIntent().getIntExtra("category_id", 0));

        // Forwarding the subcategory's result intent makes the picker finish with RESULT_OK and
        // pass the same category_id on, so 22 reaches the original caller.
        shadowOf(picker).receiveResult(sub.intent, Activity.RESULT_OK, shadowOf(subs).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(22, shadowOf(picker).getResultIntent().getIntExtra("category_id", 0));
    }

    /** Subcategories: "show all" returns the main id, but is hidden in the add-ad flow; a cancelled pick keeps the picker open. */
    @Test
    public void showAllRowAndCancelledPick() {
        LocalBackend.start();
        // Opened directly with category_id 1, no picker is involved, so the "show all" row's
        // result must be 1 itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubcategoriesActivity.class).putExtra("category_id", 1);
        SubcategoriesActivity subs = Robolectric.buildActivity(SubcategoriesActivity.class, intent).setup().get();
        LocalBackend.settle();
        assertEquals(View.VISIBLE, subs.findViewById(R.id.parent_item_wrapper).getVisibility());
        subs.findViewById(R.id.parent_item).performClick();
        assertEquals(1, shadowOf(subs).getResultIntent().getIntExtra("category_id", 0));

        // A copy of the intent with isFromAdd added hides the "show all" row. A pick still returns
        // the subcategory id (12) and echoes isFromAdd in its result.
        SubcategoriesActivity forAdd = Robolectric.buildActivity(SubcategoriesActivity.class,
                new Intent(intent).putExtra("isFromAdd", true)).setup().get();
        LocalBackend.settle();
        assertEquals(View.GONE, forAdd.findViewById(R.id.parent_item_wrapper).getVisibility());
        clickable(find(forAdd.getWindow().getDecorView(), "Motociclete")).performClick();
        assertEquals(12, shadowOf(forAdd).getResultIntent().getIntExtra("category_id", 0));
        assertTrue(shadowOf(forAdd).getResultIntent().getBooleanExtra("isFromAdd", false));

        CategoriesActivity picker = Robolectric.buildActivity(CategoriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class)).setup().get();
        LocalBackend.waitFor(() -> find(picker.getWindow().getDecorView(), "Imobiliare") != null);
        clickable(find(picker.getWindow().getDecorView(), "Imobiliare")).performClick();
        ShadowActivity.IntentForResult sub = shadowOf(picker).getNextStartedActivityForResult();
        // A cancelled pick with no data leaves the picker open so the user can choose again.
        shadowOf(picker).receiveResult(sub.intent, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());
    }

    /** Job: the add-ad form's title asks suggested-categories; a pick plus a group value come back as suggested_category. */
    @Test
    public void suggestedCategoryForTitle() {
        LocalBackend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuggestedCategoriesActivity.class)
                .putExtra("isFromAdd", true).putExtra("title", "Vand apartament in Titan");
        SuggestedCategoriesActivity activity;
        // The backend state's monitor is held while the screen is built and then recreated, so the
        // rotation happens before any answer is applied; the recreated activity must send its own
        // request, which the waitFor below depends on.
        synchronized (LocalBackend.start().state()) {   // turned before the suggestions came: the new screen asks again
            activity = Robolectric.buildActivity(SuggestedCategoriesActivity.class, intent).setup().recreate().get();
        }
        View root = activity.getWindow().getDecorView();
        LocalBackend.waitFor(() -> find(root, "Apartamente de vanzare") != null);
        View cont = activity.findViewById(R.id.continue_button);
        // "Continue" stays GONE until a suggested category is selected.
        assertEquals(View.GONE, cont.getVisibility());

        View category = clickable(find(root, "Apartamente de vanzare"));
        category.performClick();
        assertEquals(View.VISIBLE, cont.getVisibility());
        // A second click on the same category clears the selection, hides "continue" and collapses
        // its groups, so "2 camere" is not in the view tree; a third click selects it again and
        // shows the group.
        category.performClick();
        assertEquals(View.GONE, cont.getVisibility());
        assertNull(find(root, "2 camere"));
        category.performClick();
        clickable(find(root, "2 camere")).performClick();
        cont.performClick();

        assertTrue(activity.isFinishing());
        // The result carries the whole SuggestedCategory: its value "21", and its first group
        // tagged "rooms" with the item of value "2" marked as selected.
        SuggestedCategory picked = (SuggestedCategory) shadowOf(activity).getResultIntent().getSerializableExtra("suggested_category");
        assertEquals("21", picked.getValue());
        ChildSuggestedCategoryGroup rooms = picked.getSuggestedCategoryGroups().get(0);
        assertEquals("rooms", rooms.getTag());
        assertEquals("2", rooms.getItems().stream().filter(i -> i.isSelected()).findFirst().get().getValue());
    }
}
