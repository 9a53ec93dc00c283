/*
 * Drives three promotion screens under Robolectric against the LocalBackend: the package picker
 * opened from the add-ad form, the result page shown after paying, and the page shown after an ad
 * is modified. Each test builds its activity from an Intent that carries the extras the screen
 * reads, then clicks views by id. It checks the result Intent, the next started activity, a toast
 * or a static flag. The picker test first fetches a real offer from the backend, so the parsed
 * Promotion has the shape the server sends.
 */
package ro.cylavel.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.CreateNewAdActivity;
import ro.cylavel.ads.ui.fragments.MyActiveAdsFragment;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.utils.PromotionUtils;
import ro.cylavel.promotion.ui.activities.ModifyThankYouPageActivity;
import ro.cylavel.promotion.ui.activities.PromoStepTwoActivity;
import ro.cylavel.promotion.ui.activities.PromotionSuccessActivity;
import ro.cylavel.promotion.ui.activities.PromotionsActivity;
import ro.cylavel.promotion.ui.views.SelectedPromotionView;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.api.interfaces.GenericCallback;

@RunWith(RobolectricTestRunner.class)
public class PromotionScreensTest {

    /** The add-ad form's picker: choose a package, the Promotion comes back and becomes the add request's params and summary. */
    @Test
    public void pickerReturnsThePromotionTheAddRequestCarries() {
        LocalBackend.start();
        // A one-slot array lets the anonymous callback hand a value to the test thread. Null means
        // no answer has arrived yet. A failure stores an empty string, so the wait below still
        // ends.
        String[] offer = new String[1];
        HashMap<String, String> params = new HashMap<>();
        params.put("category_id", "11");
        App.mApiInstance.getPromoPackages(params, new GenericCallback<String>() {
            @Override
            public void success(String result) {
                offer[0] = result;
            }

            @Override
            public void failure(Exception e) {
                offer[0] = "";
            }
        });
        // The request is asynchronous. Reading offer[0] before either callback has run would parse
        // null.
        LocalBackend.waitFor(() -> offer[0] != null);
        Intent intent = new Intent(App.getAppContext(), PromotionsActivity.class)
                .putExtra("isFromAdd", true).putExtra("promotion", PromotionUtils.parsePromotion(offer[0]));
        PromotionsActivity picker = Robolectric.buildActivity(PromotionsActivity.class, intent).setup().get();
        Button promote = picker.findViewById(R.id.promote_button);
        // With no package chosen, the button offers to continue without promoting.
        assertEquals(picker.getString(R.string.no_promote), promote.getText().toString());
        LinearLayout packages = picker.findViewById(R.id.promotion_packages_wrapper_view);
        // Only after a package card and then the card payment option are selected does the button
        // show a price. The expected 20.0 comes from the first package of the backend's offer for
        // this category.
        packages.getChildAt(0).findViewById(R.id.card).performClick();
        picker.findViewById(R.id.promotion_payments_wrapper_view).findViewWithTag("card").performClick();
        assertEquals(picker.getString(R.string.promote_with_price, "20.0"), promote.getText().toString());
        promote.performClick();

        // The picker answers through its result, not by starting a screen. The shadow's recorded
        // result code and intent are what the add form would receive.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Promotion chosen = shadowOf(picker).getResultIntent().getParcelableExtra("promotion");
        HashMap<String, String> addParams = new HashMap<>();
        // setParams is the step the add request uses to turn the chosen Promotion into request
        // params. The asserted values confirm that the package and payment method picked by the
        // clicks survived the round trip.
        PromotionUtils.setParams(chosen, addParams);
        assertEquals("11", addParams.get("promotions"));
        assertEquals("card", addParams.get("payment"));
        // The summary view filled with the chosen Promotion must become visible and hold exactly
        // one row, one for each selected package.
        SelectedPromotionView summary = new SelectedPromotionView(picker);
        summary.setContent(chosen);
        assertEquals(android.view.View.VISIBLE, summary.getVisibility());
        assertEquals(1, ((LinearLayout) summary.findViewById(R.id.active_promotion_wrapper)).getChildCount());
    }

    /** The promotion result page shows the server's message; "my ads" flags the lists for a refresh. A url that answers no JSON shows an error. */
    @Test
    public void resultPageShowsTheMessageOrTheUrlAnswer() {
        LocalBackend.start();
        Intent intent = new Intent(App.getAppContext(), PromotionSuccessActivity.class)
                .putExtra("message", "Promovarea a fost activata.").putExtra("refresh_my_ads", true);
        PromotionSuccessActivity page = Robolectric.buildActivity(PromotionSuccessActivity.class, intent).setup().get();
        assertTrue(LocalBackend.visibleTexts(page).contains("Promovarea a fost activata."));
        // The flag is static and shared across tests. Clearing it first proves that this click,
        // not earlier state, sets it.
        MyActiveAdsFragment.sNeedToRefresh = false;
        page.findViewById(R.id.my_ads_button).performClick();
        assertTrue(MyActiveAdsFragment.sNeedToRefresh);
        assertTrue(page.isFinishing());

        Intent withUrl = new Intent(App.getAppContext(), PromotionSuccessActivity.class)
                .putExtra("url", LocalBackend.start().hostUrl() + "/pay/0");
        PromotionSuccessActivity failed = Robolectric.buildActivity(PromotionSuccessActivity.class, withUrl).setup().get();
        // The url loads asynchronously, so the latest toast is read only after the activity has
        // finished.
        LocalBackend.waitFor(failed::isFinishing);
        assertEquals(failed.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    /** After modifying an ad: promote it (PromoStepTwo in "modify" with the same extras) or post a new ad. */
    @Test
    public void modifyThankYouPageLeadsToPromotionOrNewAd() {
        Intent intent = new Intent(App.getAppContext(), ModifyThankYouPageActivity.class)
                .putExtra("message", "Anuntul a fost modificat.").putExtra("action", "modify")
                .putExtra("ad_details", "Golf 7 - 8500 EUR").putExtra("category_id", "11").putExtra("ad_id", "101");
        ModifyThankYouPageActivity page = Robolectric.buildActivity(ModifyThankYouPageActivity.class, intent).setup().get();
        // btn_action forwards the action and ad_id the page received, so PromoStepTwo promotes the
        // same ad in modify mode.
        page.findViewById(R.id.btn_action).performClick();
        Intent promote = shadowOf(page).getNextStartedActivity();
        assertEquals(PromoStepTwoActivity.class.getName(), promote.getComponent().getClassName());
        assertEquals("modify", promote.getStringExtra("action"));
        assertEquals("101", promote.getStringExtra("ad_id"));
        assertTrue(page.isFinishing());

        // A fresh activity is built from the same intent because the first one finished after
        // starting the promotion screen.
        ModifyThankYouPageActivity again = Robolectric.buildActivity(ModifyThankYouPageActivity.class, intent).setup().get();
        again.findViewById(R.id.btn_primary).performClick();
        assertEquals(CreateNewAdActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
