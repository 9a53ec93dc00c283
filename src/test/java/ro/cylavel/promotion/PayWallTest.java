/*
 * Covers what the app does when publishing an ad answers with a paywall. The first test gets a
 * real paywall from LocalBackend by publishing an ad for an agency whose packages have all
 * expired. It hands that paywall to PayWallUtils.processPayWall and follows the started
 * PromoStepTwoActivity through to payment. The second test builds a paywall for another app by
 * hand and checks the two activities it starts. Each outcome is read from shadow intents, the
 * host's finishing flag and the backend's State.
 */
package ro.cylavel.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.AddAdSuccessActivity;
import ro.cylavel.backend.State;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.promotion.data.models.PayWall;
import ro.cylavel.promotion.data.parsers.PayWallParser;
import ro.cylavel.promotion.data.utils.PayWallUtils;
import ro.cylavel.promotion.ui.activities.PromoStepTwoActivity;
import ro.cylavel.promotion.ui.activities.ThankYouPageActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.api.interfaces.GenericCallback;

@RunWith(RobolectricTestRunner.class)
public class PayWallTest {

    /**
     * publish-ad answers with a paywall of this app: routed to PromoStepTwo, which signs in the paywall's user,
     * charges the forced publish package and publishes the ad.
     */
    @Test
    public void paywallOfThisAppIsPaidInPromoStepTwo() throws Exception {
        State state = LocalBackend.start().state();
        LocalBackend.login("agentie@example.ro", "agentie789");
        // the agency's package has run out and its ad waits for payment
        state.userPackages.forEach(p -> p.expiresAt = 0);
        state.ad(103).status = "waiting-payment";
        String[] answer = new String[1];
        // The API is called directly; the callback stores either the response body or the
        // exception text, so the wait below also ends on failure.
        App.mApiInstance.postPublishAd("103", new GenericCallback<String>() {
            @Override
            public void success(String result) {
                answer[0] = result;
            }

            @Override
            public void failure(Exception e) {
                answer[0] = e.toString();
            }
        });
        LocalBackend.waitFor(() -> answer[0] != null);
        Activity myAds = Robolectric.buildActivity(Activity.class).setup().get();
        PayWall payWall = PayWallParser.parsePayWall(new JSONObject(answer[0]).optJSONObject("paywall"));
        // A bare activity hosts the call, so its started intent and its finishing can be read from
        // its shadow.
        PayWallUtils.processPayWall(payWall, myAds, "Apartament - 79000 EUR", "detail");
        Intent intent = shadowOf(myAds).getNextStartedActivity();
        // The raw server answer is the failure message, shown if no activity was started.
        assertTrue(answer[0], intent != null);
        assertEquals(PromoStepTwoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(myAds.isFinishing());

        // Logging out before the screen is built means the signed-in agency seen below must come
        // from the paywall.
        UserUtils.logoutUser();
        PromoStepTwoActivity promo = Robolectric.buildActivity(PromoStepTwoActivity.class, intent).setup().get();
        TextView price = promo.findViewById(R.id.tv_publish_price);
        LocalBackend.waitFor(() -> promo.findViewById(R.id.cl_container_publish).getVisibility() == View.VISIBLE);
        assertEquals("agentie@example.ro", UserUtils.getUserEmail());
        // The shown publish price must include 15.
        assertTrue(price.getText().toString().contains("15"));
        Button promote = promo.findViewById(R.id.promote_button);
        assertEquals(promo.getString(R.string.continue_without_promotion), promote.getText().toString());
        // Publishing without a promotion still needs the terms ticked, so the button starts
        // disabled.
        assertFalse(promote.isEnabled());
        ((CheckBox) promo.findViewById(R.id.toc_cb)).setChecked(true);
        promote.performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(promo).getNextStartedActivity()) != null);
        assertEquals(ThankYouPageActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("active", state.ad(103).status);
        // User 3, the agency, must end with a balance of 185 after the publish package is charged.
        assertEquals(185, state.user(3).amount, 0.001);
    }

    /** A paywall of a sibling app that is not installed: the success page, then its payment URL in the browser. */
    @Test
    public void paywallOfAnotherAppOpensItsPaymentUrl() {
        HashMap<String, Object> values = new HashMap<>();
        // App "2" names another app; with it not installed, processPayWall must show the success
        // page and then open payment_url.
        values.put("app", "2");
        values.put("ad_id", "55");
        values.put("payment_url", "https://example.ro/plata-55");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayWallUtils.processPayWall(new PayWall(values), host, "Casa", "add");
        // Robolectric hands the started intents back newest first
        Intent browser = shadowOf(host).getNextStartedActivity();
        Intent success = shadowOf(host).getNextStartedActivity();
        assertEquals(AddAdSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success page receives that app's name as paywall_app_title.
        assertEquals(host.getString(R.string.homezz_app_name), success.getStringExtra("paywall_app_title"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.ro/plata-55", browser.getDataString());
        assertTrue(host.isFinishing());
    }
}
