/*
 * Tests the courier hub with its available, ongoing and finished tabs, plus the tracking, AWB PDF
 * and details screens opened from an order row. Each test logs in the same seeded account, and
 * order() puts CourierOrder objects straight into the backend state so the hub lists them. The
 * tests then act through the UI, with openTab, row and confirmDialog, and watch the same objects
 * change on the server side. The paging test points the app at an unreachable address for a while,
 * then restores it and removes its orders in a finally block, because later tests expect their
 * order on page one.
 */
package ro.cylavel.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.cylavel.R;
import ro.cylavel.backend.State;
import ro.cylavel.courier.ui.activities.CourierActivity;
import ro.cylavel.courier.ui.activities.CreateCourierOrderActivity;
import ro.cylavel.courier.ui.activities.OrderDetailsActivity;
import ro.cylavel.courier.ui.activities.TrackOrderActivity;
import ro.cylavel.media.ui.activities.PDFViewerActivity;
import ro.cylavel.testing.LocalBackend;

/** The courier hub (profile menu "Curier"): its three lists and their actions, tracking and details. */
@RunWith(RobolectricTestRunner.class)
public class CourierHubTest {

    @Before
    public void logIn() {
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
    }

    /** An order of Mihai's ad 102 as courier/call stores it. */
    private static State.CourierOrder order(String status, String content) {
        State state = LocalBackend.start().state();
        State.CourierOrder o = new State.CourierOrder();
        o.id = state.nextId();
        o.userId = 2;
        o.adId = 102;
        o.awb = "FN" + (100000000L + o.id);
        o.status = status;
        o.date = State.date(System.currentTimeMillis());
        String[][] p = {{"package_content", content}, {"package_type", "small"}, {"weight", "2"}, {"nr_packages", "1"},
                {"ramburs", "2200"}, {"payment_type", "fan_envelope"}, {"date", "2030-01-07"}, {"time_start", "10:00"},
                {"time_end", "14:00"}, {"sender_name", "Mihai Ionescu"}, {"sender_location_city_id", "5"},
                {"receiver_name", "Ana Popescu"}, {"receiver_location_city_id", "1"}};
        for (String[] kv : p) o.params.put(kv[0], kv[1]);
        o.prices.put("total", "41.90");
        o.prices.put("transport", "17.40");
        o.prices.put("ramburs_transport_price", "24.50");
        state.courierOrders.add(o);
        return o;
    }

    /**
     * The hub is built fresh each time, and the tab click starts the load; waitFor returns once
     * the expected text is visible.
     */
    private static CourierActivity openTab(int tab, String waitForText) {
        CourierActivity hub = Robolectric.buildActivity(CourierActivity.class).setup().get();
        hub.findViewById(tab).performClick();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(hub).contains(waitForText));
        return hub;
    }

    /** The row of the list that shows the text. */
    private static View row(CourierActivity hub, String text) {
        androidx.recyclerview.widget.RecyclerView list = hub.findViewById(R.id.courier_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.order_title) != null
                    && text.contentEquals(((android.widget.TextView) child.findViewById(R.id.order_title)).getText())) {
                return child;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Clicks the positive button of the most recent dialog, which is the confirmation the delete
     * or cancel button opened.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void availableAdsOpenTheOrderFormAndOngoingOrdersCancel() {
        State.CourierOrder o = order("progress", "Telefon hub");
        CourierActivity hub = openTab(R.id.tab_available, "iPhone 12 128GB negru");
        hub.findViewById(R.id.order_courier_button).performClick();
        Intent form = shadowOf(hub).getNextStartedActivity();
        assertEquals(CreateCourierOrderActivity.class.getName(), form.getComponent().getClassName());
        // The available tab lists the account's ad, and its order button starts the order form
        // with that ad's id.
        assertEquals(102, form.getIntExtra("ad_id", 0));

        hub.findViewById(R.id.tab_ongoing).performClick();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(hub).contains("Telefon hub"));
        row(hub, "Telefon hub").findViewById(R.id.order_delete).performClick();
        confirmDialog();
        // The test holds the same object stored in the backend, so the server setting its status
        // to "cancelled" is visible here directly.
        LocalBackend.waitFor(() -> o.status.equals("cancelled"));
        LocalBackend.waitFor(() -> "Comanda a fost anulata.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Ongoing orders come 28 a page: scrolling to the end loads the last, partial page too. */
    @Test
    public void ongoingOrdersLoadTheLastPartialPage() {
        // Thirty orders at 28 per page leave a second page. The expected total is counted from the
        // state, so other ongoing orders of user 2 are included too.
        java.util.List<State.CourierOrder> added = new java.util.ArrayList<>();
        for (int i = 1; i <= 30; i++) added.add(order("progress", "Colet " + i));
        try {
            CourierActivity hub = openTab(R.id.tab_ongoing, "Colet 1");
            androidx.recyclerview.widget.RecyclerView list = hub.findViewById(R.id.courier_list);
            long ongoing = LocalBackend.start().state().courierOrders.stream().filter(o -> o.userId == 2 && o.status.equals("progress")).count();
            // The first try of the last page fails (no connection); scrolling again asks for it once more.
            System.setProperty("cylavel.api.url", "http://127.0.0.1:1/");
            LocalBackend.waitFor(() -> {
                list.scrollBy(0, 5000);
                return hub.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast());
            });
            // After the real base URL is restored, scrolling up and down again asks for the
            // missing page until the adapter holds every ongoing order.
            System.setProperty("cylavel.api.url", LocalBackend.start().baseUrl());
            LocalBackend.waitFor(() -> {
                list.scrollBy(0, -5000);
                list.scrollBy(0, 5000);
                return list.getAdapter().getItemCount() == ongoing;
            });
        } finally {
            System.setProperty("cylavel.api.url", LocalBackend.start().baseUrl());
            synchronized (LocalBackend.start().state()) {
                LocalBackend.start().state().courierOrders.removeAll(added);   // the other tests look for their order on page one
            }
        }
    }

    @Test
    public void finishedOrdersDeleteAndRefusalsAreShown() {
        State.CourierOrder done = order("delivered", "Colet livrat");
        State.CourierOrder gone = order("progress", "Colet anulat deja");
        CourierActivity hub = openTab(R.id.tab_finished, "Colet livrat");
        // A delivered order appears on the finished tab with the "Livrat" status label.
        assertTrue(LocalBackend.visibleTexts(hub).contains("Livrat"));
        row(hub, "Colet livrat").findViewById(R.id.order_delete).performClick();
        confirmDialog();
        LocalBackend.waitFor(() -> !LocalBackend.start().state().courierOrders.contains(done));
        LocalBackend.waitFor(() -> !LocalBackend.visibleTexts(hub).contains("Colet livrat"));

        // Cancelled elsewhere meanwhile: the server's refusal is shown and the order stays listed.
        CourierActivity ongoing = openTab(R.id.tab_ongoing, "Colet anulat deja");
        // The status is changed only after the list has loaded, so the row still offers cancel
        // while the server now refuses it.
        gone.status = "cancelled";
        row(ongoing, "Colet anulat deja").findViewById(R.id.order_delete).performClick();
        confirmDialog();
        LocalBackend.waitFor(() -> "Comanda nu mai poate fi anulata.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(LocalBackend.visibleTexts(ongoing).contains("Colet anulat deja"));
    }

    @Test
    public void trackingAwbAndDetailsOfAnOngoingOrder() {
        // Locations are synced first so the details screen can show the sender's city as "Iasi,
        // IS".
        LocalBackend.syncLocations();
        State.CourierOrder o = order("progress", "Telefon urmarit");
        CourierActivity hub = openTab(R.id.tab_ongoing, "Telefon urmarit");
        View row = row(hub, "Telefon urmarit");

        row.findViewById(R.id.order_track).performClick();
        TrackOrderActivity track = Robolectric.buildActivity(TrackOrderActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(track).contains("Comanda inregistrata"));
        // The tracking screen is expected to list the registration event and a message naming this
        // order's AWB.
        assertTrue(LocalBackend.visibleTexts(track).contains("AWB " + o.awb + " generat."));

        row.findViewById(R.id.order_awb_pdf).performClick();
        Intent pdf = shadowOf(hub).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF viewer gets a URL ending in the AWB file name built from the order's AWB.
        assertTrue(pdf.getStringExtra("pdf_url").endsWith("awb-" + o.awb + ".pdf"));

        row.findViewById(R.id.order_details).performClick();
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        LocalBackend.settle();
        java.util.List<String> texts = LocalBackend.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("Mihai Ionescu") && texts.contains("Ana Popescu") && texts.contains("Iasi, IS"));
    }

    /** As the program joins it: the profile tab's "Curier" menu opens the hub on its available ads. */
    @Test
    public void theProfileMenuOpensTheHub() {
        ro.cylavel.main.ui.activity.MainActivity main = Robolectric.buildActivity(ro.cylavel.main.ui.activity.MainActivity.class).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.nav_profile);
        // The profile tab shows the logged-in email once loaded, and only then is the "Curier"
        // menu clicked.
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(main).contains("mihai.ionescu@example.ro"));
        main.findViewById(R.id.menu_courier).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CourierActivity.class.getName(), intent.getComponent().getClassName());
        CourierActivity hub = Robolectric.buildActivity(CourierActivity.class, intent).setup().get();
        LocalBackend.waitFor(() -> LocalBackend.visibleTexts(hub).contains("iPhone 12 128GB negru"));
    }
}
