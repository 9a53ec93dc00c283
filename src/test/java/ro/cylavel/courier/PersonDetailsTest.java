package ro.cylavel.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.R;
import ro.cylavel.courier.ui.activities.CreateCourierOrderActivity;
import ro.cylavel.courier.ui.activities.PersonDetailsActivity;
import ro.cylavel.location.ui.activities.LocationActivity;
import ro.cylavel.testing.LocalBackend;

/** The sender / receiver form opened from the order form (requests 37 / 38). */
@RunWith(RobolectricTestRunner.class)
public class PersonDetailsTest {

    @Before
    public void logIn() {
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        LocalBackend.syncLocations();
    }

    @Test
    public void theReceiverIsFilledWithAPickedCityAndReturned() {
        CreateCourierOrderActivity form = openForm();
        form.findViewById(R.id.receiver_wrapper).performClick();
        PersonDetailsActivity person = Robolectric.buildActivity(PersonDetailsActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        LocalBackend.settle();
        person.findViewById(R.id.location).performClick();
        Intent pick = shadowOf(person).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getStringArrayListExtra("excluded_citites").contains("6"));

        fillPerson(form, R.id.receiver_wrapper, "Ana Popescu", "0722111222", "Str. Lunga 5", "010101", 3, 2);
        assertEquals("(Ana Popescu)", text(form, R.id.receiver_details_summary));
    }

    static CreateCourierOrderActivity openForm() {
        Intent intent = new Intent().putExtra("ad_id", 102);
        CreateCourierOrderActivity form = Robolectric.buildActivity(CreateCourierOrderActivity.class, intent).setup().get();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(form).contains("iPhone 12 128GB negru"));
        LocalBackend.settle();
        return form;
    }

    /** Opens the sender (37) or receiver (38) form from the order form, fills what is given, saves, and hands the result back. */
    static PersonDetailsActivity fillPerson(CreateCourierOrderActivity form, int row, String name, String phone, String address,
                                            String postalCode, int cityId, int countyId) {
        form.findViewById(row).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        PersonDetailsActivity person = Robolectric.buildActivity(PersonDetailsActivity.class, request).setup().get();
        LocalBackend.settle();
        set(person, R.id.person_name_input, name);
        set(person, R.id.person_phone_input, phone);
        set(person, R.id.person_address_input, address);
        set(person, R.id.person_postal_code_input, postalCode);
        if (cityId > 0) {
            person.findViewById(R.id.location).performClick();
            Intent pick = shadowOf(person).getNextStartedActivity();
            shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city_id", cityId).putExtra("county_id", countyId));
        }
        person.findViewById(R.id.save_person_details_button).performClick();
        if (person.isFinishing()) {
            shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(person).getResultIntent());
            LocalBackend.settle();
        }
        return person;
    }

    static void set(Activity a, int id, String text) {
        if (text != null) {
            ((TextView) a.findViewById(id)).setText(text);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
