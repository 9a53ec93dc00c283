/*
 * Exercises the payment history on the credit screen against LocalBackend. Orders are created
 * through the app's own API or written straight into the backend State, then CreditActivity is
 * built and its RecyclerView rows are inspected. The same State object persists across logins, so
 * the tests log users out and in to change whose orders the screen asks for. The second test adds
 * more orders than one page holds to exercise loading on scroll.
 */
package ro.cylavel.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.credit.ui.activities.CreditActivity;
import ro.cylavel.media.ui.activities.PDFViewerActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentsHistoryTest {

    /** Credit screen lists the user's orders from account-bills; a paid one's invoice opens the PDF viewer or the request page. */
    @Test
    public void historyListsOrdersWithTheirInvoices() {
        // The backend state is held before signing in so the test can later mark an order paid
        // directly.
        ro.cylavel.backend.State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        // Two orders for ad 101, one paid by account and one by card. Only the account one reaches
        // the paid row with an invoice request link.
        order("101", "account");
        order("101", "card");
        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class).setup().get();
        RecyclerView list = credit.findViewById(R.id.payments_list);
        // Waits until both rows are laid out, then settles so their bindings finish.
        LocalBackend.waitFor(() -> list.getChildCount() == 2);
        LocalBackend.settle();
        assertEquals(View.GONE, credit.findViewById(R.id.no_content_wrapper).getVisibility());
        // newest first: the pending card order has no invoice; the paid account one can request it
        View pending = list.getChildAt(0), paid = list.getChildAt(1);
        // The pending card order has its invoice request link hidden.
        assertEquals(View.GONE, pending.findViewById(R.id.request_invoice).getVisibility());
        // The paid row's link opens a request page, not a PDF.
        paid.findViewById(R.id.request_invoice).performClick();
        Intent request = shadowOf(credit).getNextStartedActivity();
        assertEquals(ComplexWebViewActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.getStringExtra("url").contains("/pagini/cerere-factura-"));

        // The user is switched before the next order so the new screen lists only that user's
        // single order.
        ro.cylavel.profile.data.utils.UserUtils.logoutUser();
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        order("102", "card");
        // Marks the newest backend order paid, which is what gives its row a downloadable invoice.
        state.markPaid(state.orders.get(state.orders.size() - 1).id);
        CreditActivity company = Robolectric.buildActivity(CreditActivity.class).setup().get();
        RecyclerView rows = company.findViewById(R.id.payments_list);
        LocalBackend.waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.download_invoice).performClick();
        Intent pdf = shadowOf(company).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), pdf.getComponent().getClassName());
        // The viewer receives the invoice address in pdf_url.
        assertTrue(pdf.getStringExtra("pdf_url").endsWith(".pdf"));
    }

    /** More than a page of orders: the first 20 show; scrolling to the bottom loads the rest. */
    @Test
    public void scrollingToTheBottomLoadsTheNextPage() {
        ro.cylavel.backend.State state = LocalBackend.start().state();
        ro.cylavel.profile.data.utils.UserUtils.logoutUser();
        LocalBackend.login("agentie@example.ro", "agentie789");
        // Orders are added while holding the state's lock, so other code that locks the same
        // object never reads the list half-changed.
        synchronized (state) {
            for (int i = 0; i < 21; i++) {
                ro.cylavel.backend.State.Order o = new ro.cylavel.backend.State.Order();
                o.id = state.nextId();
                // All 21 orders belong to user 3, one more than the 20 that fit on the first page.
                o.userId = 3;
                o.kind = "promotion";
                o.payment = "card";
                o.amount = 20;
                o.title = "Promovare " + i;
                // i % 9 keeps the day between 1 and 9, so the single-digit day field stays valid.
                // For example, i = 10 gives day 2.
                o.date = "2024-05-0" + (1 + i % 9) + " 10:00:00";
                state.orders.add(o);
            }
        }
        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class).setup().get();
        RecyclerView list = credit.findViewById(R.id.payments_list);
        // The first page holds 20 of the 21 orders.
        LocalBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        LocalBackend.settle();
        androidx.core.widget.NestedScrollView scroll = credit.findViewById(R.id.payments_scroll_wrapper);
        // Scrolling the wrapper by its child's full measured height reaches the bottom, which
        // triggers the request for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Logs out so the agency session does not carry into other tests.
        ro.cylavel.profile.data.utils.UserUtils.logoutUser();
    }

    /** An order through the app's own new-promotion request (homepage, 7 days). */
    private static void order(String adId, String payment) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_id", adId);
        params.put("promotions", "11");
        params.put("payment", payment);
        // Both callbacks set the flag, so the wait also ends on failure. A failed order would show
        // up later as a missing row.
        boolean[] done = new boolean[1];
        App.mApiInstance.newPromotion(params, new GenericCallback<String>() {
            @Override
            public void success(String result) {
                done[0] = true;
            }

            @Override
            public void failure(Exception e) {
                done[0] = true;
            }
        });
        // Blocks until the promotion request has answered, so the next step sees the order in the
        // backend.
        LocalBackend.waitFor(() -> done[0]);
    }
}
