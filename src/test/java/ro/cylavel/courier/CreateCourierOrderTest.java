/*
 * Drives the courier order form end to end under Robolectric against LocalBackend: each test signs
 * in, opens the form for ad 102, and fills the sender and receiver through the person-details
 * screen. It then submits and checks the next started activity and the backend's recorded orders.
 * Person details travel by clicking a row, building the started PersonDetailsActivity from the
 * captured intent, and handing its result intent back to the form with receiveResult, because
 * Robolectric does not deliver activity results on its own. The helpers openForm, fillPerson, set
 * and text are static so PersonDetailsTest can reuse them.
 */
package ro.cylavel.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import ro.cylavel.R;
import ro.cylavel.backend.State;
import ro.cylavel.courier.ui.activities.AddSuccessCourierOrderActivity;
import ro.cylavel.courier.ui.activities.CreateCourierOrderActivity;
import ro.cylavel.courier.ui.activities.PersonDetailsActivity;
import ro.cylavel.testing.LocalBackend;

/** The courier order form of an ad (from the hub's available ads), its price quote, submit and errors. */
@RunWith(RobolectricTestRunner.class)
public class CreateCourierOrderTest {

    /**
     * Runs before every test. The form needs a signed-in user, and location sync provides the city
     * and county data that the picked ids and the prefilled sender are resolved against.
     */
    @Before
    public void logIn() {
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        LocalBackend.syncLocations();
    }

    /**
     * Builds the form for ad 102 and blocks until the ad title is visible, which shows the ad
     * request has answered. Settle then drains the remaining queued work, so callers get a form
     * that has stopped changing.
     */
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
        // The click only records the started intent. It is kept as request so the result can later
        // be delivered against that same intent.
        Intent request = shadowOf(form).getNextStartedActivity();
        PersonDetailsActivity person = Robolectric.buildActivity(PersonDetailsActivity.class, request).setup().get();
        LocalBackend.settle();
        set(person, R.id.person_name_input, name);
        set(person, R.id.person_phone_input, phone);
        set(person, R.id.person_address_input, address);
        set(person, R.id.person_postal_code_input, postalCode);
        // A cityId of 0 or less skips the location pick and keeps whatever city the screen already
        // holds, which is how the prefilled sender is handled.
        if (cityId > 0) {
            person.findViewById(R.id.location).performClick();
            Intent pick = shadowOf(person).getNextStartedActivity();
            // Answers the location picker's request directly with the given city and county ids,
            // without building the picker screen.
            shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city_id", cityId).putExtra("county_id", countyId));
        }
        person.findViewById(R.id.save_person_details_button).performClick();
        // Save finishes the screen only when its checks pass. On a failed check nothing is
        // returned to the form, and the caller gets the still-open activity so it can read the
        // error fields.
        if (person.isFinishing()) {
            shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(person).getResultIntent());
            LocalBackend.settle();
        }
        return person;
    }

    /**
     * A null text leaves the field untouched, which lets fillPerson keep prefilled values.
     */
    static void set(Activity a, int id, String text) {
        if (text != null) {
            ((TextView) a.findViewById(id)).setText(text);
        }
    }

    @Test
    public void anOrderIsPlacedAndTheSuccessScreenShowsItsPrices() {
        CreateCourierOrderActivity form = openForm();
        // Only the postal code is added for the sender; every other sender field is already
        // prefilled.
        fillPerson(form, R.id.sender_wrapper, null, null, null, "700259", 0, 0);
        fillPerson(form, R.id.receiver_wrapper, "Ana Popescu", "0722111222", "Str. Lunga 5", "010101", 1, 1);
        set(form, R.id.package_weight_input, "2");
        set(form, R.id.package_number_input, "1");
        ((android.widget.Spinner) form.findViewById(R.id.package_return_type_input)).setSelection(2);
        ((SwitchCompat) form.findViewById(R.id.terms_cond)).setChecked(true);
        // Polls until the quote appears, since the price is computed asynchronously once the
        // receiver, weight, count and return type are set. The form prints it with two decimals.
        LocalBackend.waitFor(() -> "41.40 lei".equals(text(form, R.id.package_seller_order_price)));

        form.findViewById(R.id.make_courier_order_button).performClick();
        // A one-element array lets the lambda store the intent it finds while polling.
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(form).getNextStartedActivity()) != null);
        assertEquals(AddSuccessCourierOrderActivity.class.getName(), next[0].getComponent().getClassName());
        // The last courier order in the backend is the one just placed, and its params are exactly
        // what the form sent.
        State.CourierOrder o = LocalBackend.start().state().courierOrders.get(LocalBackend.start().state().courierOrders.size() - 1);
        assertEquals("Ana Popescu", o.params.get("receiver_name"));
        assertEquals("1", o.params.get("receiver_location_county_id"));

        AddSuccessCourierOrderActivity done = Robolectric.buildActivity(AddSuccessCourierOrderActivity.class, next[0]).setup().get();
        List<String> texts = LocalBackend.visibleTexts(done);
        String all = String.join("|", texts);
        // The success screen prints the total as 41.4, not the form's 41.40, and 16.90 plus 24.50
        // make that total. The joined text serves as the failure message.
        assertTrue(all, all.contains("41.4 lei") && all.contains("16.90") && all.contains("24.50") && all.contains("2200"));

        // A second order, returned to an account (no return price), shows no return-envelope line.
        CreateCourierOrderActivity second = openForm();
        // Same people and package as before, but with return value 0, return type 0 and an IBAN,
        // which the backend records as payment_type fan_account.
        fillPerson(second, R.id.sender_wrapper, null, null, null, "700259", 0, 0);
        fillPerson(second, R.id.receiver_wrapper, "Ana Popescu", "0722111222", "Str. Lunga 5", "010101", 1, 1);
        set(second, R.id.package_weight_input, "2");
        set(second, R.id.package_number_input, "1");
        set(second, R.id.package_return_input, "0");
        ((android.widget.Spinner) second.findViewById(R.id.package_return_type_input)).setSelection(0);
        set(second, R.id.package_iban_input, "RO49AAAA1B31007593840000");
        ((SwitchCompat) second.findViewById(R.id.terms_cond)).setChecked(true);
        // No quote wait this time; settling is enough before submitting.
        LocalBackend.settle();
        second.findViewById(R.id.make_courier_order_button).performClick();
        LocalBackend.waitFor(() -> (next[0] = shadowOf(second).getNextStartedActivity()) != null);
        assertEquals("fan_account", LocalBackend.start().state().courierOrders.get(LocalBackend.start().state().courierOrders.size() - 1).params.get("payment_type"));
        AddSuccessCourierOrderActivity secondDone = Robolectric.buildActivity(AddSuccessCourierOrderActivity.class, next[0]).setup().get();
        // The return-envelope label must be absent from the success screen. It is compared by its
        // string resource.
        assertFalse(LocalBackend.visibleTexts(secondDone).contains(done.getString(R.string.return_envelope_price)));
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void clientChecksBlockSubmitAndServerErrorsReopenThePersonForm() {
        CreateCourierOrderActivity form = openForm();
        // The order count before any submit, used to prove that refused submits create no order.
        int orders = LocalBackend.start().state().courierOrders.size();
        // No receiver yet: no quote; weight 0 and no terms are refused before any request.
        set(form, R.id.package_weight_input, "0");
        LocalBackend.settle();
        // Without a receiver, the quote stays at the question-mark placeholder.
        assertEquals("?", text(form, R.id.package_seller_order_price));
        form.findViewById(R.id.make_courier_order_button).performClick();
        LocalBackend.settle();
        // Weight 0 fails the minimum check and the unchecked terms switch shows its message. Both
        // checks run before any request is sent.
        assertEquals(form.getString(R.string.weight_min_length_validation), text(form, R.id.package_weight_error));
        assertTrue(LocalBackend.visibleTexts(form).contains(form.getString(R.string.terms_validation_checked)));
        assertEquals(orders, LocalBackend.start().state().courierOrders.size());

        // The server refuses the sender's missing postal code: the sender form reopens with the
        // server's message under the field.
        fillPerson(form, R.id.receiver_wrapper, "Ion Pascanu", "0744000111", "Str. Garii 1", "705200", 1, 1);
        {
            set(form, R.id.package_weight_input, "3");
            set(form, R.id.package_number_input, "1");
            ((android.widget.Spinner) form.findViewById(R.id.package_return_type_input)).setSelection(2);
            ((SwitchCompat) form.findViewById(R.id.terms_cond)).setChecked(true);
            // This submit reaches the server, which refuses the sender because fillPerson never
            // added the sender's postal code.
            form.findViewById(R.id.make_courier_order_button).performClick();
            Intent[] next = new Intent[1];
            LocalBackend.waitFor(() -> (next[0] = shadowOf(form).getNextStartedActivity()) != null);
            assertEquals(PersonDetailsActivity.class.getName(), next[0].getComponent().getClassName());
            @SuppressWarnings("unchecked")
            HashMap<String, String> errors = (HashMap<String, String>) next[0].getSerializableExtra("errors");
            assertFalse(errors.isEmpty());
            PersonDetailsActivity sender = Robolectric.buildActivity(PersonDetailsActivity.class, next[0]).setup().get();
            // The reopened screen shows the server's own message under the postal code field, and
            // still no order exists.
            assertEquals("Camp obligatoriu.", text(sender, R.id.person_postal_code_error));
            assertEquals(orders, LocalBackend.start().state().courierOrders.size());
        }
    }

    /** The link in the terms switch opens the chosen courier's terms: Cargus for the urgent envelope, FAN for its envelope. */
    @Test
    public void theChosenCouriersTermsOpenFromTheTermsLink() {
        CreateCourierOrderActivity form = openForm();
        android.widget.Spinner type = form.findViewById(R.id.package_return_type_input);
        // urls[0] pairs with spinner position 1 and urls[1] with position 2; position 0 is not
        // checked here.
        String[] urls = {ro.cylavel.utilities.api.Api.getUrgentCargusTermsUrl(), ro.cylavel.utilities.api.Api.getFanCourierTermsUrl()};
        for (int i = 0; i < 2; i++) {
            type.setSelection(i + 1);
            LocalBackend.settle();
            SwitchCompat terms = form.findViewById(R.id.terms_cond);
            android.text.Spanned text = (android.text.Spanned) terms.getText();
            // Fires the first clickable span in the switch label directly, the same action as
            // tapping the link.
            text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(terms);
            Intent web = shadowOf(form).getNextStartedActivity();
            assertEquals(ro.cylavel.webviews.ui.activities.ComplexWebViewActivity.class.getName(), web.getComponent().getClassName());
            // The web screen receives the chosen courier's terms address in the url extra.
            assertEquals(urls[i], web.getStringExtra("url"));
        }
    }
}
