/*
 * Robolectric tests of the add-ad success screen, opened with the extras a paid paywall brings.
 * Each test starts the local backend, signs a user in and adjusts the backend State, adding a
 * pending ad or clearing the phone. It then opens the screen and checks what the screen shows, or
 * what the backend stores after a button press.
 */
package ro.cylavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.AddAdSuccessActivity;
import ro.cylavel.ads.ui.activities.UsedAdsDetailsActivity;
import ro.cylavel.backend.State;
import ro.cylavel.testing.LocalBackend;

/** The add-ad success page as PayWallUtils opens it for a paywall paid in a sibling app, and the used-ads offer it shows. */
@RunWith(RobolectricTestRunner.class)
public class AddAdSuccessTest {
    /**
     * Shared with the backend, so edits made here change what it answers.
     */
    private State state;

    @Before
    public void setUp() {
        state = LocalBackend.start().state();
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
    }

    /** Job: paywall message naming the other app, the used-ads notice, and its details page with price and categories. */
    @Test
    public void showsThePaywallMessageAndTheUsedAdsOffer() {
        waitingAd("Apartament 3 camere Gheorgheni");
        AddAdSuccessActivity success = open();
        // The used-ads notice becomes visible only after the backend has answered, so the test
        // waits for it.
        LocalBackend.waitFor(() -> success.findViewById(R.id.used_ads_notice).getVisibility() == View.VISIBLE);
        // The message takes the paywall_app_title extra as its argument.
        assertEquals(success.getString(R.string.successAddPaywallOtherApp, "Homezz"),
                ((TextView) success.findViewById(R.id.message)).getText().toString());
        // The ad summary repeats the ad_details extra as passed.
        assertEquals("Garsoniera - 30000 EUR", ((TextView) success.findViewById(R.id.ad_details)).getText().toString());

        success.findViewById(R.id.view_details).performClick();
        Intent intent = shadowOf(success).getNextStartedActivity();
        // View details opens UsedAdsDetailsActivity, which is built here from the captured intent.
        assertEquals(UsedAdsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        UsedAdsDetailsActivity details = Robolectric.buildActivity(UsedAdsDetailsActivity.class, intent).setup().get();
        List<String> texts = LocalBackend.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("Pachete de anunturi"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Apartamente de vanzare")));
        // At least one text must report a number of ads, such as 12 anunturi.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("anunturi") && t.matches(".*\\d+ anunturi.*")));
    }

    /** The phone question (user without phone): length and digits checks, then change-settings stores it. */
    @Test
    public void phoneQuestionChecksAndStoresThePhone() {
        State.User mihai = state.userByEmail("mihai.ionescu@example.ro");
        // An empty phone makes the screen ask for one.
        mihai.phone = "";
        AddAdSuccessActivity success = open();
        LocalBackend.waitFor(() -> success.findViewById(R.id.question).getVisibility() == View.VISIBLE);
        EditText phone = success.findViewById(R.id.phone);
        View save = success.findViewById(R.id.question).findViewById(R.id.addBtn);

        // Five digits fall under the minimum of 10 and sixteen go over the maximum of 15. A
        // ten-digit number passes and is saved on the backend user.
        phone.setText("07221");
        save.performClick();
        assertEquals(success.getString(R.string.min_chars_field_validation, success.getString(R.string.phoneField), "10"), String.valueOf(phone.getError()));
        phone.setText("0722123456789012");
        save.performClick();
        assertEquals(success.getString(R.string.maxCharsField, success.getString(R.string.phoneField), "15"), String.valueOf(phone.getError()));
        phone.setText("0744999888");
        save.performClick();
        LocalBackend.waitFor(() -> "0744999888".equals(mihai.phone));
    }

    /**
     * Adds an ad still waiting for payment, for user id 2, under a fresh id taken from the state.
     */
    private void waitingAd(String title) {
        State.Ad ad = new State.Ad();
        ad.id = state.nextId();
        ad.userId = 2;
        ad.categoryId = 21;
        ad.cityId = 5;
        ad.title = title;
        ad.status = "waiting-payment";
        // Added under the state's lock, so the change does not interleave with other code that
        // synchronizes on it.
        synchronized (state) {
            state.ads.add(ad);
        }
    }

    /** The bundle PayWallUtils puts together when the paywall belongs to the Homezz app. */
    private static AddAdSuccessActivity open() {
        HashMap<String, Object> paywall = new HashMap<>();
        paywall.put("app", 2);
        Intent intent = new Intent(App.getAppContext(), AddAdSuccessActivity.class)
                .putExtra("paywall", paywall).putExtra("has_paywall", true).putExtra("paywall_app_title", "Homezz")
                .putExtra("ad_id", "103").putExtra("category_id", "21").putExtra("ad_details", "Garsoniera - 30000 EUR")
                .putExtra("action", "add");
        // setup() takes the activity through create, start and resume before the settle call.
        AddAdSuccessActivity success = Robolectric.buildActivity(AddAdSuccessActivity.class, intent).setup().get();
        LocalBackend.settle();
        return success;
    }
}
