/*
 * Checks the seller side of an ad's details screen: the public profile opened from the seller's
 * avatar, with its ads paged in, plus the phone sheet and the share button. golfDetails reaches
 * the details screen the way a browser link would, through ParseDeepLinkingActivity, and returns
 * it once the avatar is clickable; both tests start from it. Outcomes are checked in the backend's
 * State, in started intents and in the clipboard.
 */
package ro.cylavel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.AdDetailsActivity;
import ro.cylavel.backend.State;
import ro.cylavel.deeplink.ui.activities.ParseDeepLinkingActivity;
import ro.cylavel.profile.ui.activities.UserPublicDetailsActivity;
import ro.cylavel.testing.LocalBackend;

/** From an ad's details: the seller's public profile and the contact helpers of UserUtils. */
@RunWith(RobolectricTestRunner.class)
public class UserPublicDetailsTest {

    /** Ana's Golf (ad 101) opened by the site's link. */
    private static Activity golfDetails() {
        LocalBackend.start();
        // The link goes through the deep-link parser, which must start the details screen for ad
        // 101, the number at the end of the path.
        Activity parser = Robolectric.buildActivity(ParseDeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://marketplace.example/anunt/golf-7-101.html")).addCategory(Intent.CATEGORY_BROWSABLE)).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        LocalBackend.waitFor(() -> (next[0] = shadowOf(parser).getNextStartedActivity()) != null);
        Activity details = Robolectric.buildActivity(AdDetailsActivity.class, next[0]).setup().get();
        // The avatar gets its click listener only after the ad's data has loaded, so a listener
        // marks the screen as ready.
        LocalBackend.waitFor(() -> details.findViewById(R.id.ivUser) != null && details.findViewById(R.id.ivUser).hasOnClickListeners());
        return details;
    }

    /** Job: the seller's avatar -> UserPublicDetailsActivity (user-public-details/{id}), more ads paged by lastId until the end. */
    @Test
    public void sellerAvatarOpensPublicProfileWithPagedAds() {
        State state = LocalBackend.start().state();
        // Adds 21 more ads for user 1 in ad 104's category, so the seller has more ads than fit on
        // one page.
        for (int i = 0; i < 21; i++) {
            State.Ad ad = new State.Ad();
            ad.id = state.nextId();
            ad.userId = ad.cityId = 1;
            ad.categoryId = state.ad(104).categoryId;
            ad.title = "Carte " + i;
            // Each ad is listed one minute before the previous one, so no two share a listing
            // time.
            ad.listedAt = System.currentTimeMillis() - (i + 1) * 60000L;
            // Listed only minutes ago and expiring a day after listing, these ads are all still
            // active.
            ad.expiresAt = ad.listedAt + State.DAY;
            state.ads.add(ad);
        }
        Activity details = golfDetails();
        details.findViewById(R.id.ivUser).performClick();
        Activity profile = Robolectric.buildActivity(UserPublicDetailsActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView ads = profile.findViewById(R.id.ads_list);
        LocalBackend.waitFor(() -> ads.getAdapter() != null);
        assertEquals("Ana Popescu", ((TextView) profile.findViewById(R.id.user_name_text_view)).getText().toString());
        // The 21 added ads plus 2 already in the seeded State give the expected count of 23.
        assertEquals(profile.getString(R.string.more_ads_count, 23), ((TextView) profile.findViewById(R.id.user_ads_number_text_view)).getText().toString());
        // At first only one page is loaded: exactly pageSize items.
        assertEquals(state.pageSize, ads.getAdapter().getItemCount());
        // Scrolls 60 times by 400 pixels, letting queued work run after each step, and halfway
        // through waits until all 23 are loaded. The final check of exactly 23 shows paging
        // stopped at the end without repeating items.
        for (int i = 0; i < 60; i++) {
            ads.scrollBy(0, 400);
            LocalBackend.waitFor(() -> true);
            if (i == 30) LocalBackend.waitFor(() -> ads.getAdapter().getItemCount() >= 23);
        }
        LocalBackend.settle();
        assertEquals(23, ads.getAdapter().getItemCount());
    }

    /** Job: the phone sheet's SMS, save contact and copy, and the share button, as started intents. */
    @Test
    public void contactHelpersStartTheirIntents() {
        Activity details = golfDetails();
        details.findViewById(R.id.phoneBtn).performClick();
        ProfileTest.clickRow(ShadowDialog.getLatestDialog(), "Trimite SMS");
        // The SMS intent's data is an smsto: URI with the seller's number.
        assertEquals("smsto:0722111222", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.phoneBtn).performClick();
        ProfileTest.clickRow(ShadowDialog.getLatestDialog(), "Salvează contactul");
        Intent contact = shadowOf(details).getNextStartedActivity();
        // Saving the contact starts an insert intent of the contacts type that carries the number
        // as PHONE.
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, contact.getType());
        assertEquals("0722111222", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        details.findViewById(R.id.phoneBtn).performClick();
        ProfileTest.clickRow(ShadowDialog.getLatestDialog(), "Copiază numărul");
        // Copying starts no intent, so the number is read back from the clipboard instead.
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0722111222", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        details.findViewById(R.id.share).performClick();
        // Share starts a wrapping intent whose EXTRA_INTENT holds the actual send intent.
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must contain the local host's /anunt/ link ending in -101.html; (?s)
        // lets .* span line breaks.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*" + LocalBackend.start().hostUrl() + "/anunt/\\S*-101\\.html.*"));
    }
}
