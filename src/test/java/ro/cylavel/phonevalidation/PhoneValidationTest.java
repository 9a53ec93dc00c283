/*
 * Tests the phone field of the add-ad form against a local backend. setUp logs in, syncs locations
 * and categories, opens CreateNewAdActivity from MainActivity and answers its category picker with
 * category 31. It then waits for the form to add a view tagged phone. The tests drive that view's
 * inputs and buttons and compare the results with State, which keeps the codes sent per number and
 * each user's validated phones.
 */
package ro.cylavel.phonevalidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.CreateNewAdActivity;
import ro.cylavel.backend.State;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.phonevalidation.ui.views.PhoneValidationView;
import ro.cylavel.testing.LocalBackend;

/** The phone field of the add-ad form (PhoneValidationView): a new number gets an SMS code, validated by validate-phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneValidationTest {
    private State state;
    /**
     * The form's phone view, found by its tag once the category's fields have appeared.
     */
    private PhoneValidationView phone;

    @Before
    public void setUp() {
        state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        // Locations and categories are synced before the form is built; the category button is
        // then awaited until it is enabled.
        LocalBackend.syncLocations();
        LocalBackend.syncCategories();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_ad_button).performClick();
        CreateNewAdActivity add = Robolectric.buildActivity(CreateNewAdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        LocalBackend.waitFor(() -> add.findViewById(R.id.category).isEnabled());
        add.findViewById(R.id.category).performClick();
        // The picker's screen is not run: its result is handed back directly with category_id 31,
        // after which the phone view is awaited.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("category_id", 31));
        LocalBackend.waitFor(() -> add.getWindow().getDecorView().findViewWithTag("phone") != null);
        phone = add.getWindow().getDecorView().findViewWithTag("phone");
    }

    /** Job: the user's validated number shows as valid; a new one gets a code by SMS and the code validates it. */
    @Test
    public void newNumberIsValidatedWithTheSmsCode() {
        // The field starts with the logged-in user's number, already marked valid.
        assertEquals("0722111222", text(R.id.phone_input));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.phone_valid_label).getVisibility());
        ((TextView) phone.findViewById(R.id.phone_input)).setText("0755123456");
        // Editing the number hides the valid label at once, before any request is made.
        assertEquals(View.GONE, phone.findViewById(R.id.phone_valid_label).getVisibility());
        phone.findViewById(R.id.send_code_button).performClick();
        LocalBackend.waitFor(() -> phone.findViewById(R.id.code_wrapper).getVisibility() == View.VISIBLE);
        ((TextView) phone.findViewById(R.id.code_input)).setText(state.phoneCodes.get("0755123456"));
        phone.findViewById(R.id.validate_button).performClick();
        LocalBackend.waitFor(() -> phone.findViewById(R.id.phone_valid_label).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, phone.findViewById(R.id.code_wrapper).getVisibility());
        // Validating adds the number to user 1's phones in State.
        assertTrue(state.user(1).phones.contains("0755123456"));
    }

    /** Errors: a malformed number gets the server's message and no code input; a wrong code keeps the code input with its message. */
    @Test
    public void badNumberAndWrongCodeShowTheServerMessage() {
        ((TextView) phone.findViewById(R.id.phone_input)).setText("12");
        // A two-digit number goes to the server, which refuses it; the code input stays hidden.
        phone.findViewById(R.id.send_code_button).performClick();
        LocalBackend.waitFor(() -> phone.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals("Numarul de telefon nu este valid.", text(R.id.error));
        assertEquals(View.GONE, phone.findViewById(R.id.code_wrapper).getVisibility());

        ((TextView) phone.findViewById(R.id.phone_input)).setText("0766987654");
        phone.findViewById(R.id.send_code_button).performClick();
        LocalBackend.waitFor(() -> phone.findViewById(R.id.code_wrapper).getVisibility() == View.VISIBLE);
        ((TextView) phone.findViewById(R.id.code_input)).setText("wrong");
        // A wrong code keeps the code input open and leaves the number unvalidated.
        phone.findViewById(R.id.validate_button).performClick();
        LocalBackend.waitFor(() -> phone.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals("Codul de validare este gresit.", text(R.id.error));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.code_wrapper).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.phone_valid_label).getVisibility());
    }

    /**
     * Reads the text of a child of the phone view by its id.
     */
    private String text(int id) {
        return ((TextView) phone.findViewById(id)).getText().toString();
    }
}
