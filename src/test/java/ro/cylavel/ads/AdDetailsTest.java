/*
 * Drives the ad details screen end to end against LocalBackend's in-process State. Each test opens
 * the screen, mostly from the ads list through Browse, and waits for asynchronous loads with
 * LocalBackend.waitFor. It then acts on the page's views and checks both the UI and the State the
 * action changed. The details screen holds its ads in a pager, so views are looked up on the page
 * Browse.page returns. The saveFav button is the exception and is found on the activity itself.
 */
package ro.cylavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.cylavel.R;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.activities.AdDetailsActivity;
import ro.cylavel.backend.State;
import ro.cylavel.favorite.data.repository.FavoriteRepository;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.webviews.ui.activities.SimpleWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class AdDetailsTest {
    /**
     * Title used both to open the row from the list and to find its page inside the details pager;
     * every state lookup in the first test treats this listing as backend ad 101.
     */
    private static final String GOLF = "Volkswagen Golf 7 1.6 TDI 2015";

    /** Job: list row -> AdDetailsActivity (details/{id}): gallery, similar ads, phone, message, favourite. */
    @Test
    public void adDetailsShowsTheAdAndContactsTheSeller() {
        // start() yields the State the assertions read; the login that follows makes the message
        // and favourite actions belong to the buyer checked below as user 2.
        State state = LocalBackend.start().state();
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        MainActivity main = Browse.adsList("Auto, moto si ambarcatiuni");
        AdDetailsActivity details = Browse.openFromList(main, GOLF, AdDetailsActivity.class);
        // The page can exist before its description is bound, so the wait also needs a non-empty
        // description; asserting as soon as the page is found could read an empty text.
        LocalBackend.waitFor(() -> Browse.page(details, GOLF) != null
                && ((TextView) Browse.page(details, GOLF).findViewById(R.id.tvDescription)).length() > 0);
        View page = Browse.page(details, GOLF);
        assertEquals("Masina intretinuta, revizii la zi, un singur proprietar.",
                ((TextView) page.findViewById(R.id.tvDescription)).getText().toString());
        // Two gallery pages and a similar ad from another listing show the full details payload
        // was bound, not just the data of the list row.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.detailsGalleryPager)).getAdapter().getCount());
        assertTrue(Browse.views(page.findViewById(R.id.similar_ads_view), v -> v instanceof TextView
                && "Honda CBR 600RR".contentEquals(((TextView) v).getText())).size() > 0);

        // Snapshot of the ad's event count before the call, so the wait below can detect the new
        // event as size > phones.
        int phones = state.ad(101).events.size();
        page.findViewById(R.id.phoneBtn).performClick();
        // The phone button opens a dialog; its call option is found by its text in the dialog's
        // decor view and tapped, which starts the dial intent and reports the call.
        Browse.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView
                && "Sună".contentEquals(((TextView) v).getText())).get(0).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals("tel:0722111222", dial.getDataString());
        // The event reaches the backend asynchronously, so asserting right after the click could
        // run before it arrives.
        LocalBackend.waitFor(() -> state.ad(101).events.size() > phones);

        ((EditText) page.findViewById(R.id.contact_form_message)).setText("Mai este disponibila masina?");
        page.findViewById(R.id.contact_form_send_message_button).performClick();
        // Only the last message is compared, so an older conversation on the same ad and buyer
        // passes only once this send has been appended.
        LocalBackend.waitFor(() -> state.conversations.stream().anyMatch(c -> c.adId == 101 && c.buyerId == 2 && !c.messages.isEmpty()
                && c.messages.get(c.messages.size() - 1).text.equals("Mai este disponibila masina?")));

        // The first tap must add the favourite on the server, and the second must remove it, so
        // the test also proves the button toggles.
        details.findViewById(R.id.saveFav).performClick();
        LocalBackend.waitFor(() -> state.favouritesOf(2).containsKey(101));
        // Checked after the server wait, so it reads what the app stored locally once the request
        // completed.
        assertTrue(FavoriteRepository.FavoriteAdRepositoryFactory.Companion.builder().build().isFavorite(101));
        details.findViewById(R.id.saveFav).performClick();
        LocalBackend.waitFor(() -> !state.favouritesOf(2).containsKey(101));
    }

    /** A favourite tap on a details screen that holds no ad (none selected, empty list) is ignored. */
    @Test
    public void favouriteTapWithoutAnAdIsIgnored() {
        LocalBackend.login("mihai.ionescu@example.ro", "secret456");
        // Clearing the shared list leaves the screen nothing to show even though ads_type is
        // given.
        AdsListUtilities.getInstance().clearList();
        AdDetailsActivity details = Robolectric.buildActivity(AdDetailsActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), AdDetailsActivity.class).putExtra("ads_type", 0)).setup().get();
        // Pending loads finish first, so the tap hits the screen in its final empty state; the
        // test passes if the click throws nothing and the pager still has zero pages.
        LocalBackend.settle();
        details.findViewById(R.id.saveFav).performClick();
        assertEquals(0, ((ViewPager) details.findViewById(R.id.details_view_pager)).getAdapter().getCount());
    }

    /** Job: the partner services offered for the ad's category show on its details; one opens its page in the web view. */
    @Test
    public void extraServicesOpenTheirPage() {
        // No login here: the services block must show for a signed-out visitor.
        LocalBackend.start();
        MainActivity main = Browse.adsList("Auto, moto si ambarcatiuni");
        AdDetailsActivity details = Browse.openFromList(main, GOLF, AdDetailsActivity.class);
        // One service's text is the signal that the block is rendered; a different one is then
        // tapped, so the block must hold more than one entry.
        LocalBackend.waitFor(() -> Browse.page(details, GOLF) != null && LocalBackend.find(Browse.page(details, GOLF), "Verificare auto") != null);
        // LocalBackend.clickable resolves the matched text to the view that handles the tap.
        LocalBackend.clickable(LocalBackend.find(Browse.page(details, GOLF), "Credit rapid")).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only the path suffix is compared, so the backend's host does not matter; the ad id
        // travels as a query parameter.
        assertTrue(web.getStringExtra("url").endsWith("/pagini/servicii/credit?ad=101"));
    }

    /** Message form checks (email given, valid, message of 5+ chars) and the server's refusal shown, the send button enabled again. */
    @Test
    public void messageFormChecksAndServerRefusal() {
        State state = LocalBackend.start().state();
        // Signing out leaves the email field empty and required, which the first send checks.
        UserUtils.logoutUser();
        MainActivity main = Browse.adsList("Auto, moto si ambarcatiuni");
        AdDetailsActivity details = Browse.openFromList(main, "Honda CBR 600RR", AdDetailsActivity.class);
        LocalBackend.waitFor(() -> Browse.page(details, "Honda CBR 600RR") != null);
        View page = Browse.page(details, "Honda CBR 600RR");
        EditText email = page.findViewById(R.id.contact_form_email);
        EditText message = page.findViewById(R.id.contact_form_message);
        View send = page.findViewById(R.id.contact_form_send_message_button);
        // Baseline count: none of the failing sends below may add a conversation.
        int conversations = state.conversations.size();

        // "Buna" has 4 characters, one short of the 5 minimum, and the email is empty, so one tap
        // raises both errors.
        message.setText("Buna");
        send.performClick();
        assertEquals(details.getString(R.string.email_required), String.valueOf(email.getError()));
        assertEquals(details.getString(R.string.min_chars_field_validation, details.getString(R.string.theMessage), "5"),
                String.valueOf(message.getError()));
        // An address the form rejects, with a message long enough to pass; settle then shows no
        // request went out.
        email.setText("cumparator@example");
        message.setText("Buna ziua, mai este?");
        send.performClick();
        assertEquals(details.getString(R.string.invalid_field_a, details.getString(R.string.theEmail)), String.valueOf(email.getError()));
        LocalBackend.settle();
        assertEquals(conversations, state.conversations.size());

        // Marking the ad sold makes an otherwise valid send fail on the server; the toast carries
        // the server's text, and the button must be enabled again.
        state.ad(105).status = "sold";
        email.setText("cumparator@example.ro");
        send.performClick();
        LocalBackend.waitFor(() -> "Anuntul nu mai este disponibil.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());
        state.ad(105).status = "active";
        assertEquals(conversations, state.conversations.size());
    }
}
