/*
 * Checks the sender and receiver screen reached from the courier order form, reusing
 * CreateCourierOrderTest's helpers. A valid receiver returns to the form as a summary. Invalid
 * input keeps the screen open with per-field errors, while a prefilled sender needs only a postal
 * code to come back with its city and county ids.
 */
package ro.cylavel.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.cylavel.courier.CreateCourierOrderTest.fillPerson;
import static ro.cylavel.courier.CreateCourierOrderTest.openForm;
import static ro.cylavel.courier.CreateCourierOrderTest.text;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.R;
import ro.cylavel.courier.data.models.PersonDetails;
import ro.cylavel.courier.ui.activities.CreateCourierOrderActivity;
import ro.cylavel.courier.ui.activities.PersonDetailsActivity;
import ro.cylavel.location.ui.activities.LocationActivity;
import ro.cylavel.testing.LocalBackend;

/** The sender / receiver form opened from the order form (requests 37 / 38). */
@RunWith(RobolectricTestRunner.class)
public class PersonDetailsTest {

    /**
     * Same setup as the order form test: a signed-in user plus synced cities and counties.
     */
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
        // The picker receives city 6 in its excluded ids. The extra key must match the name the
        // location screen reads.
        assertTrue(pick.getStringArrayListExtra("excluded_citites").contains("6"));

        // The receiver screen opened above is left as it is; fillPerson opens a fresh one and
        // completes it.
        fillPerson(form, R.id.receiver_wrapper, "Ana Popescu", "0722111222", "Str. Lunga 5", "010101", 3, 2);
        // After saving, the form summarises the receiver by name in parentheses.
        assertEquals("(Ana Popescu)", text(form, R.id.receiver_details_summary));
    }

    @Test
    public void inputChecksKeepTheFormOpen() {
        CreateCourierOrderActivity form = openForm();
        // Pascani (6) is a city the courier does not reach (courier/cities-excluded).
        PersonDetailsActivity person = fillPerson(form, R.id.receiver_wrapper, "Ion", "telefon", "Str. Garii 1", "705200", 6, 3);
        // Save kept the screen open because at least one check failed.
        assertFalse(person.isFinishing());
        assertEquals(person.getString(R.string.name_validation_invalid), text(person, R.id.person_name_error));
        assertEquals(person.getString(R.string.phone_validation_invalid), text(person, R.id.person_phone_error));
        // The excluded city is refused by the location check, not accepted and reported later by
        // the server.
        assertEquals(person.getString(R.string.location_validation_invalid), text(person, R.id.location_error));

        // The sender comes prefilled from courier/init, its county looked up in Room: adding the
        // postal code is enough.
        PersonDetailsActivity sender = fillPerson(form, R.id.sender_wrapper, null, null, null, "700259", 0, 0);
        assertTrue(sender.isFinishing());
        // The returned details carry the prefilled city id 5 and county id 3 as strings.
        PersonDetails returned = shadowOf(sender).getResultIntent().getParcelableExtra("person_details");
        assertEquals("5", returned.getCityId());
        assertEquals("3", returned.getCountyId());
    }
}
