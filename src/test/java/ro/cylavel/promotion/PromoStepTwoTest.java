package ro.cylavel.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.R;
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
        assertFalse("nothing chosen yet", promote.isEnabled());

        services.getChildAt(0).findViewById(R.id.card).performClick();
        activity.findViewById(R.id.promotion_payments_wrapper_view).findViewWithTag("card").performClick();
        assertTrue(promote.isEnabled());
        int orders = state.orders.size();
        promote.performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(ComplexWebViewActivity.class.getName(), next[0].getComponent().getClassName());
        State.Order order = state.orders.get(orders);
        assertTrue(next[0].getStringExtra("html").contains("Comanda " + order.id));
        assertEquals("card", order.payment);
        assertEquals(20, order.amount, 0);
        assertEquals("pending", order.status);
        assertFalse(state.ad(101).promoted);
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
        assertFalse("terms not ticked", promote.isEnabled());
        ((CheckBox) activity.findViewById(R.id.toc_cb)).setChecked(true);
        assertTrue(promote.isEnabled());
        View account = activity.findViewById(R.id.promotion_payments_wrapper_view).findViewWithTag("account");
        assertTrue(((CompoundButton) account.findViewById(R.id.promo_payment_check)).isChecked());

        double credit = state.user(1).amount;
        promote.performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ThankYouPageActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("payed", false));
        assertEquals(credit - 18, state.user(1).amount, 0.001);
        assertTrue(state.ad(104).promoted);
        ThankYouPageActivity thanks = Robolectric.buildActivity(ThankYouPageActivity.class, next[0]).setup().get();
        LocalBackend.settle();
        assertTrue(LocalBackend.visibleTexts(thanks).toString(), LocalBackend.visibleTexts(thanks).contains("Promovarea a fost activata."));
    }

    /** PromoStepTwoActivity as My Ads starts it (promote button); waits for the offer. */
    static PromoStepTwoActivity open(String adId, String categoryId) {
        Intent intent = new Intent(ro.cylavel.App.getAppContext(), PromoStepTwoActivity.class)
                .putExtra("action", "my_ads").putExtra("category_id", categoryId).putExtra("ad_id", adId)
                .putExtra("is_from_promote_button", true);
        PromoStepTwoActivity activity = Robolectric.buildActivity(PromoStepTwoActivity.class, intent).setup().get();
        LinearLayout services = activity.findViewById(R.id.individual_services_list);
        LocalBackend.waitFor(() -> services.getChildCount() > 0);
        return activity;
    }
}
