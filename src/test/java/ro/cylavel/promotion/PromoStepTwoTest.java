/*
 * Drives PromoStepTwoActivity, where an ad's promotion, renewal or bundle is chosen, paid and
 * applied, against LocalBackend. open builds the screen from an intent and waits until the service
 * rows arrive; ad seeds a fresh active ad; payOnThePaymentPage picks an option and a payment,
 * ticks the terms and presses promote. Card and SMS orders only open the payment web page and stay
 * pending until the test calls State.markPaid. Account-credit orders take the money and apply the
 * promotion at once. A new order is read at the index equal to the order count taken just before
 * the press.
 */
package ro.cylavel.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.backend.State;
import ro.cylavel.promotion.ui.activities.PromoStepTwoActivity;
import ro.cylavel.promotion.ui.activities.ThankYouPageActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class PromoStepTwoTest {

    /** My Ads "promote": pick the homepage package, pay by card, the payment page opens; only markPaid settles it. */
    @Test
    public void promotesAnAdByCardThroughThePaymentPage() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        PromoStepTwoActivity activity = open("101", "11");
        LinearLayout services = activity.findViewById(R.id.individual_services_list);
        View promote = activity.findViewById(R.id.promote_button);
        ((CheckBox) activity.findViewById(R.id.toc_cb)).setChecked(true);
        // The terms alone are not enough: with no service picked, the button stays disabled.
        assertFalse("nothing chosen yet", promote.isEnabled());

        // The first service row's card is clicked, then the payment row tagged "card".
        services.getChildAt(0).findViewById(R.id.card).performClick();
        activity.findViewById(R.id.promotion_payments_wrapper_view).findViewWithTag("card").performClick();
        assertTrue(promote.isEnabled());
        int orders = state.orders.size();
        promote.performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(ComplexWebViewActivity.class.getName(), next[0].getComponent().getClassName());
        State.Order order = state.orders.get(orders);
        // The payment page's HTML names the order it was made for.
        assertTrue(next[0].getStringExtra("html").contains("Comanda " + order.id));
        assertEquals("card", order.payment);
        // The homepage package costs 20.
        assertEquals(20, order.amount, 0);
        assertEquals("pending", order.status);
        assertFalse(state.ad(101).promoted);
        // Marking the order paid is what promotes ad 101; until then the ad stays unpromoted.
        state.markPaid(order.id);
        assertTrue(state.ad(101).promoted);
    }

    /** Terms gate; account credit is the signed-in default; an account order settles at once and opens the thank-you page with the server's message. */
    @Test
    public void termsGateAndAccountCreditGoToTheThankYouPage() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        PromoStepTwoActivity activity = open("104", "32");
        LinearLayout services = activity.findViewById(R.id.individual_services_list);
        View promote = activity.findViewById(R.id.promote_button);
        services.getChildAt(0).findViewById(R.id.card).performClick();
        // A service is picked first here, so the unticked terms are the only thing keeping the
        // button disabled.
        assertFalse("terms not ticked", promote.isEnabled());
        ((CheckBox) activity.findViewById(R.id.toc_cb)).setChecked(true);
        assertTrue(promote.isEnabled());
        View account = activity.findViewById(R.id.promotion_payments_wrapper_view).findViewWithTag("account");
        // When signed in, the account-credit row is already checked without a click.
        assertTrue(((CompoundButton) account.findViewById(R.id.promo_payment_check)).isChecked());

        double credit = state.user(1).amount;
        promote.performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ThankYouPageActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("payed", false));
        // The first service of category 32 costs 18, taken at once from credit.
        assertEquals(credit - 18, state.user(1).amount, 0.001);
        assertTrue(state.ad(104).promoted);
        ThankYouPageActivity thanks = Robolectric.buildActivity(ThankYouPageActivity.class, next[0]).setup().get();
        // settle lets the thank-you screen load the server's message before its texts are read.
        LocalBackend.settle();
        assertTrue(LocalBackend.visibleTexts(thanks).toString(), LocalBackend.visibleTexts(thanks).contains("Promovarea a fost activata."));
    }

    /** SMS payment: the daily-renew package paid by SMS opens the payment page; the order waits until markPaid renews the ad. */
    @Test
    public void paysThroughAnSmsOrder() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        // A fresh ad listed three days ago is used so that its listedAt can be compared after the
        // renewal.
        State.Ad ad = ad(state, "Aparat foto Canon EOS 250D", 3);
        long listed = ad.listedAt;
        PromoStepTwoActivity activity = open(String.valueOf(ad.id), "32");
        State.Order order = payOnThePaymentPage(state, activity, "Reactualizare zilnica", "sms");
        assertEquals("sms", order.payment);
        assertEquals(5, order.amount, 0);
        // The daily renewal costs 5 and is ordered as item "21".
        assertEquals(java.util.List.of("21"), order.items);
        assertEquals("pending", order.status);
        // Paying by SMS changes nothing until markPaid, which is what moves listedAt forward.
        assertEquals(listed, ad.listedAt);
        state.markPaid(order.id);
        assertTrue(ad.listedAt > listed);
    }

    /** My Ads' renew of an ad not yet renewable: the instant renewal alone in the header, paid from account credit, renews the ad. */
    @Test
    public void instantRenewalIsPaidFromCreditAndRenewsTheAd() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        State.Ad ad = ad(state, "Bicicleta Cube Aim 29", 1);
        long listed = ad.listedAt;
        // The "instant" action puts the instant renewal alone in the header, so the services
        // section is gone and the button reads continue_instant_renewal.
        PromoStepTwoActivity activity = Robolectric.buildActivity(PromoStepTwoActivity.class, new Intent(ro.cylavel.App.getAppContext(),
                PromoStepTwoActivity.class).putExtra("ad_id", String.valueOf(ad.id)).putExtra("category_id", "32").putExtra("action", "instant")).setup().get();
        LocalBackend.waitFor(() -> activity.findViewById(R.id.cl_container_publish).getVisibility() == View.VISIBLE);
        assertEquals("Reactualizare instant", ((TextView) activity.findViewById(R.id.tv_publish_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.individual_services_section).getVisibility());
        Button promote = activity.findViewById(R.id.promote_button);
        assertEquals(activity.getString(R.string.continue_instant_renewal), promote.getText().toString());
        assertFalse("terms not ticked", promote.isEnabled());
        ((CheckBox) activity.findViewById(R.id.toc_cb)).setChecked(true);
        double credit = state.user(1).amount;
        promote.performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(ThankYouPageActivity.class.getName(), next[0].getComponent().getClassName());
        // The instant renewal costs 3 from credit and moves listedAt forward.
        assertEquals(credit - 3, state.user(1).amount, 0.001);
        assertTrue(ad.listedAt > listed);
    }

    /** After posting an ad with no paywall nothing must be paid: checkout gives way to "my ads", which opens My Ads. */
    @Test
    public void afterPostingWithoutPromotionGoesToMyAds() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        State.Ad ad = ad(state, "Monitor LG UltraGear 27", 0);
        // Built like the intent used after posting: action "add", the server message, the ad
        // details and empty extra params, with no paywall.
        Intent intent = new Intent(ro.cylavel.App.getAppContext(), PromoStepTwoActivity.class).setAction("add")
                .putExtra("message", "Anuntul a fost adaugat.").putExtra("action", "add").putExtra("category_id", "32")
                .putExtra("ad_id", String.valueOf(ad.id)).putExtra("ad_details", ad.title + " - 100 lei")
                .putExtra("extraParams", new java.util.HashMap<String, String>());
        PromoStepTwoActivity activity = open(intent);
        // With nothing to pay, both the promote button and the terms row are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.promote_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toc_layout).getVisibility());
        activity.findViewById(R.id.my_ads_button).performClick();

        assertEquals(MyAdsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Bundles: the details sheet opens and closes; the "Basic" bundle (tips from its promotions) paid from credit applies each of them. */
    @Test
    public void bundleIsPaidFromCreditAndAppliesEveryPromotionItHolds() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        State.Ad ad = ad(state, "Tableta Lenovo Tab M10", 2);
        long listed = ad.listedAt;
        PromoStepTwoActivity activity = open(String.valueOf(ad.id), "32");
        // The details sheet is a DialogFragment tagged "ModalBottomSheet"; settle lets its
        // fragment transaction run before it is looked up.
        activity.findViewById(R.id.promo_bundle_details_bottomsheet).performClick();
        LocalBackend.settle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        assertTrue(sheet.getDialog().isShowing());
        sheet.getDialog().findViewById(R.id.close_bottom_sheet).performClick();
        LocalBackend.settle();
        // Closing the sheet removes the fragment, not merely its dialog.
        assertFalse(sheet.isAdded());

        ViewGroup bundles = activity.findViewById(R.id.promo_bundle_pack_list);
        assertEquals("Basic", ((TextView) bundles.getChildAt(0).findViewById(R.id.bundle_title)).getText().toString());
        assertNotNull(LocalBackend.find(bundles.getChildAt(0), "7 zile Promovare pe prima pagina"));
        bundles.getChildAt(0).findViewById(R.id.bundle_card).performClick();
        ((CheckBox) activity.findViewById(R.id.toc_cb)).setChecked(true);
        double credit = state.user(1).amount;
        activity.findViewById(R.id.promote_button).performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(ThankYouPageActivity.class.getName(), next[0].getComponent().getClassName());
        // The Basic bundle costs 22 and applies its promotions in order, homepage then standard.
        // The promoted flag and the later listedAt show both took effect.
        assertEquals(credit - 22, state.user(1).amount, 0.001);
        assertEquals("[homepage, standard]", ad.promotions.stream().map(p -> p.get("type").getAsString()).collect(Collectors.toList()).toString());
        assertTrue(ad.promoted);
        assertTrue(ad.listedAt > listed);
    }

    /** A multiple-choice package: its second option (premium for 30 days) is chosen and paid by card; markPaid applies that option. */
    @Test
    public void choosesAnOptionOfAMultiplePackage() {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        State.Ad ad = ad(state, "Casti Sony WH-1000XM4", 0);
        PromoStepTwoActivity activity = open(String.valueOf(ad.id), "32");
        // "30 zile" is the multiple-choice package's second option, ordered as item "52" for 40.
        State.Order order = payOnThePaymentPage(state, activity, "30 zile", "card");
        assertEquals(java.util.List.of("52"), order.items);
        assertEquals(40, order.amount, 0);
        assertTrue(ad.promotions.isEmpty());
        state.markPaid(order.id);
        // Only after markPaid does the ad get a promotion: premium, with 30 days left.
        assertEquals("premium", ad.promotions.get(0).get("type").getAsString());
        assertEquals(30, ad.promotions.get(0).get("days_left").getAsInt());
    }

    /** Turning the screen rebuilds the promotion screen from its saved state without a crash. */
    @Test
    public void survivesTurningTheScreen() {
        LocalBackend.start();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        // Built with a controller so the same screen can be recreated; it is started as My Ads
        // starts it, but without is_from_promote_button.
        org.robolectric.android.controller.ActivityController<PromoStepTwoActivity> screen = Robolectric.buildActivity(PromoStepTwoActivity.class,
                new Intent(ro.cylavel.App.getAppContext(), PromoStepTwoActivity.class).putExtra("action", "my_ads").putExtra("category_id", "11").putExtra("ad_id", "101")).setup();
        LocalBackend.waitFor(() -> ((LinearLayout) screen.get().findViewById(R.id.individual_services_list)).getChildCount() > 0);
        // recreate destroys the activity and builds a new one from its saved state; the check only
        // needs the new one to have a promote button.
        screen.recreate();
        LocalBackend.settle();
        assertNotNull(screen.get().findViewById(R.id.promote_button));
    }

    /** Picks the option, the payment and the terms and promotes: the payment page opens; the order it made. */
    private static State.Order payOnThePaymentPage(State state, PromoStepTwoActivity activity, String option, String payment) {
        // Finds the view showing the option's text inside the services list and clicks the view
        // LocalBackend.clickable returns for it.
        LocalBackend.clickable(LocalBackend.find(activity.findViewById(R.id.individual_services_list), option)).performClick();
        activity.findViewById(R.id.promotion_payments_wrapper_view).findViewWithTag(payment).performClick();
        ((CheckBox) activity.findViewById(R.id.toc_cb)).setChecked(true);
        // Orders are counted before the press so the new order can be read at that index.
        int orders = state.orders.size();
        activity.findViewById(R.id.promote_button).performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ComplexWebViewActivity.class.getName(), next[0].getComponent().getClassName());
        return state.orders.get(orders);
    }

    /** An active ad of Ana's (Laptopuri), listed daysAgo days ago. */
    private static State.Ad ad(State state, String title, int daysAgo) {
        State.Ad ad = new State.Ad();
        ad.userId = 1;
        ad.categoryId = 32;
        ad.cityId = 1;
        ad.title = title;
        ad.price = "100";
        // The extra minute puts the listing strictly more than daysAgo days back, so daysAgo 0
        // still gives a time in the past.
        ad.listedAt = ad.createdAt = System.currentTimeMillis() - daysAgo * State.DAY - 60000;
        // The ad expires 30 days after listing, so it is active when the test runs.
        ad.expiresAt = ad.listedAt + 30 * State.DAY;
        // Taking the id and adding the ad under the State's lock keeps the two together for other
        // code that locks the same object.
        synchronized (state) {
            ad.id = state.nextId();
            state.ads.add(ad);
        }
        return ad;
    }

    /** PromoStepTwoActivity as My Ads starts it (promote button); waits for the offer. */
    static PromoStepTwoActivity open(String adId, String categoryId) {
        // is_from_promote_button marks the start the way My Ads' promote button does.
        return open(new Intent(ro.cylavel.App.getAppContext(), PromoStepTwoActivity.class)
                .putExtra("action", "my_ads").putExtra("category_id", categoryId).putExtra("ad_id", adId)
                .putExtra("is_from_promote_button", true));
    }

    static PromoStepTwoActivity open(Intent intent) {
        PromoStepTwoActivity activity = Robolectric.buildActivity(PromoStepTwoActivity.class, intent).setup().get();
        LinearLayout services = activity.findViewById(R.id.individual_services_list);
        // Returns only once the service rows exist, so callers can click getChildAt(0) or search
        // by text straight away.
        LocalBackend.waitFor(() -> services.getChildCount() > 0);
        return activity;
    }
}
