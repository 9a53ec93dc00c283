/*
 * Covers posting an ad from MainActivity against the local backend, and holds the helpers that the
 * camera and media tests import. setUp starts the backend, logs in, syncs locations and
 * categories, and grants the image-pick permissions. openAddForm, chooseCategory, pickExtraValue,
 * pickPicture and type move through the form as a user would. Each launched activity is either
 * answered with receiveResult or, like ExtraListActivity, built for real. nextStarted and
 * LocalBackend.waitFor poll for work that finishes later. clickText finds views by their visible
 * text, so dialogs and lists are reached through resource titles and labels, not ids.
 */
package ro.cylavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.CreateNewAdActivity;
import ro.cylavel.backend.State;
import ro.cylavel.categories.ui.activities.SuggestedCategoriesActivity;
import ro.cylavel.fields.ui.activities.ExtraListActivity;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.promotion.ui.activities.PromoStepTwoActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.permissions.Permissions;

/** Posting an ad: MainActivity's add button, the add form (category, extra field, picture, terms), the paywall. */
@RunWith(RobolectricTestRunner.class)
public class PostAdTest {
    /**
     * Read by the tests and by tempId to check ads, uploads and temp ids after the form acts.
     */
    private State state;

    @Before
    public void setUp() {
        state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        LocalBackend.syncLocations();
        LocalBackend.syncCategories();
        // The image-pick permissions are granted here so the gallery entry in pickPicture can
        // start the photo picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.ImagePick.INSTANCE.getPermissions());
    }

    /** Job: add button -> form -> category, "Stare" through ExtraListActivity, a picked picture, terms -> add. */
    @Test
    public void postsAnAdWithAPictureFromTheMainScreen() throws Exception {
        CreateNewAdActivity add = openAddForm();
        chooseCategory(add, 31);
        pickExtraValue(add, "state", "Utilizat");
        type(add, R.id.title, "Samsung Galaxy A52 albastru");
        type(add, R.id.description, "Telefon folosit un an, fara zgarieturi.");
        type(add, R.id.price, "900");
        pickPicture(add);
        // The picked picture's upload, keyed by the form's latest temp id, is awaited before the
        // terms are checked.
        LocalBackend.waitFor(() -> !state.uploads.getOrDefault(tempId(add), java.util.Map.of()).isEmpty());
        // Even with every field filled, add stays disabled while the terms switch is off.
        assertFalse("add waits for the terms", add.findViewById(R.id.addBtn).isEnabled());
        ((SwitchCompat) add.findViewById(R.id.terms)).setChecked(true);
        add.findViewById(R.id.addBtn).performClick();

        Intent next = nextStarted(add);
        // After adding, the form starts PromoStepTwoActivity with action "add" and the new ad's
        // id, which is used to read the ad back.
        assertEquals(PromoStepTwoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add", next.getStringExtra("action"));
        State.Ad ad = state.ad(Integer.parseInt(next.getStringExtra("ad_id")));
        assertEquals("Samsung Galaxy A52 albastru", ad.title);
        assertEquals(1, ad.userId);
        assertEquals(1, ad.cityId);
        // The picked label "Utilizat" is stored as the value "utilizat".
        assertEquals("utilizat", ad.extra.get("state"));
        // Category 31 goes straight to "active", while category 21 in the next test waits for
        // payment.
        assertEquals("active", ad.status);
        // Exactly one media entry: the uploaded picture is attached to the ad.
        assertEquals(1, ad.media.size());
        // The form finishes once it has handed over to the promotion screen.
        assertTrue(add.isFinishing());
    }

    /** The paywall after posting: a paywall category without a package leaves the ad waiting and forces PromoStepTwo with the paywall. */
    @Test
    public void paywallCategoryGoesToThePaywall() {
        CreateNewAdActivity add = openAddForm();
        // Category 21 is the paywall category here; no price and no picture are entered, and the
        // post still goes through.
        chooseCategory(add, 21);
        pickExtraValue(add, "rooms", "2 camere");
        type(add, R.id.title, "Garsoniera Drumul Taberei");
        type(add, R.id.description, "Garsoniera renovata, aproape de metrou.");
        ((SwitchCompat) add.findViewById(R.id.terms)).setChecked(true);
        add.findViewById(R.id.addBtn).performClick();

        Intent next = nextStarted(add);
        assertEquals(PromoStepTwoActivity.class.getName(), next.getComponent().getClassName());
        // has_paywall and a serialized paywall object are passed on, and the stored ad stays
        // "waiting-payment".
        assertTrue(next.getBooleanExtra("has_paywall", false));
        assertNotNull(next.getSerializableExtra("paywall"));
        State.Ad ad = state.ad(Integer.parseInt(next.getStringExtra("ad_id")));
        assertEquals("waiting-payment", ad.status);
    }

    /** Input checks: the server's field errors show under each field and nothing is posted; terms off disables add. */
    @Test
    public void serverFieldErrorsShowUnderTheirFields() {
        CreateNewAdActivity add = openAddForm();
        // The ad count is taken before the attempt so the test can show a rejected post creates
        // nothing.
        int ads = state.ads.size();
        // Each input fails one check: a 3-character title against the 5 minimum, a 5-character
        // description against 10, a non-numeric price, and no category at all.
        type(add, R.id.title, "Tel");
        type(add, R.id.description, "scurt");
        type(add, R.id.price, "abc");
        SwitchCompat terms = add.findViewById(R.id.terms);
        terms.setChecked(true);
        add.findViewById(R.id.addBtn).performClick();
        TextView titleError = add.findViewById(R.id.title_error);
        // The errors arrive from the server later, so the test waits for the title error to become
        // visible.
        LocalBackend.waitFor(() -> titleError.getVisibility() == View.VISIBLE);

        assertEquals("Titlul trebuie sa aiba minim 5 caractere.", titleError.getText().toString());
        assertEquals("Descrierea trebuie sa aiba minim 10 caractere.", ((TextView) add.findViewById(R.id.description_error)).getText().toString());
        assertEquals("Pretul trebuie sa fie un numar.", ((TextView) add.findViewById(R.id.price_error)).getText().toString());
        // Only the category error's visibility is checked, not its text.
        assertEquals(View.VISIBLE, add.findViewById(R.id.category_error).getVisibility());
        assertEquals(ads, state.ads.size());
        // No activity was started, so the form stays open.
        assertNull(shadowOf(add).getNextStartedActivity());
        // Turning the terms off again disables add even while errors are shown.
        terms.setChecked(false);
        assertFalse(add.findViewById(R.id.addBtn).isEnabled());
    }

    /** The draft: leaving the form keeps its inputs; the next visit offers them and "continue" refills the form. */
    @Test
    public void leavingKeepsADraftThatTheNextVisitRestores() {
        CreateNewAdActivity first = openAddForm();
        chooseCategory(first, 31);
        type(first, R.id.title, "Casti Sony WH-1000XM4");
        // The back press on the first form is what keeps the draft.
        first.onBackPressed();

        CreateNewAdActivity second = openAddForm();
        // Opening the form again shows the draft offer, and its positive button is clicked to
        // continue.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        LocalBackend.settle();
        // After settle the latest dialog is still the same one, so the offer does not appear a
        // second time.
        assertSame("the draft is offered once", dialog, ShadowDialog.getLatestDialog());
        assertEquals("Casti Sony WH-1000XM4", ((TextView) second.findViewById(R.id.title)).getText().toString());
        // The restored category 31 is shown by its name, "Telefoane".
        assertEquals("Telefoane", ((TextView) second.findViewById(R.id.category)).getText().toString());
    }

    static CreateNewAdActivity openAddForm() {
        // MainActivity is fully set up so its add button works; the form is then built from the
        // intent that button started, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_ad_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateNewAdActivity.class.getName(), intent.getComponent().getClassName());
        CreateNewAdActivity add = Robolectric.buildActivity(CreateNewAdActivity.class, intent).setup().get();
        // The form counts as ready once its category field is enabled.
        LocalBackend.waitFor(() -> add.findViewById(R.id.category).isEnabled());
        return add;
    }

    private String tempId(Activity add) {
        // reduce keeps the last temp id the backend recorded, which is taken as the form's.
        return state.tempIds.stream().reduce((a, b) -> b).orElse("");
    }

    static void chooseCategory(CreateNewAdActivity add, int categoryId) {
        add.findViewById(R.id.category).performClick();
        // The category picker is never run; a result carrying category_id is handed straight back.
        Intent picker = shadowOf(add).getNextStartedActivity();
        assertEquals(SuggestedCategoriesActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("category_id", categoryId));
        // Waits until extraFields has at least one child, so the chosen category's fields are
        // built before the caller uses them.
        LocalBackend.waitFor(() -> ((android.view.ViewGroup) add.findViewById(R.id.extraFields)).getChildCount() > 0);
    }

    /** Opens the field's ExtraListActivity as the form does, taps the value there and hands its result back. */
    static void pickExtraValue(CreateNewAdActivity add, String field, String label) {
        // The field's view is found by a tag equal to the field key, for example "state" or
        // "rooms".
        add.findViewById(R.id.extraFields).findViewWithTag(field).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(ExtraListActivity.class.getName(), intent.getComponent().getClassName());
        ExtraListActivity list = Robolectric.buildActivity(ExtraListActivity.class, intent).setup().get();
        LocalBackend.settle();
        // Unlike pickArea, the outcome of the search isn't asserted here.
        clickText(list.getWindow().getDecorView(), label);
        LocalBackend.waitFor(list::isFinishing);
        shadowOf(add).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** The gallery entry of the media sheet launches the photo picker; the host hands back a picture. */
    private static void pickPicture(CreateNewAdActivity add) throws Exception {
        add.findViewById(R.id.images_empty_wrapper).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), menuTitle(add, R.id.action_pick_gallery)));
        Intent picker = shadowOf(add).getNextStartedActivity();
        assertNotNull("photo picker launched", picker);
        // A 40x30 PNG is written to a temp file and returned as a file uri in the result's data,
        // the way a picker result carries a picture.
        File png = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    static String menuTitle(Activity activity, int itemId) {
        // A MenuBuilder needs no window, so menu_camera can be inflated just to read an item's
        // title; the media dialog shows those titles, which lets clickText find the entry.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.getMenuInflater().inflate(R.menu.menu_camera, menu);
        return menu.findItem(itemId).getTitle().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static Intent nextStarted(Activity activity) {
        // The one-element array lets the lambda keep the intent it found, since a local captured
        // by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent must be stored on
        // the poll that first sees it.
        LocalBackend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static boolean clickText(View view, String text) {
        // Only an exact match of the whole text counts; a matching TextView that isn't clickable,
        // such as a row label, climbs up its parents to the first clickable one.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            (v == null ? view : v).performClick();
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            // Searches depth-first in child order; the first match is clicked and stops the
            // search.
            for (int i = 0; i < g.getChildCount(); i++) if (clickText(g.getChildAt(i), text)) return true;
        }
        // Returns false when nothing in this subtree matches, and callers assert on it where the
        // entry must exist.
        return false;
    }
}
