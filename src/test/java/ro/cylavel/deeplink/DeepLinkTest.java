/*
 * Sends view intents for the site's links into ParseDeepLinkingActivity and asserts which activity
 * it starts next and what it stored along the way: ads filters, the signed-in user, and extras.
 * Every case goes through open, which starts the local backend, makes sure Firebase is
 * initialised, and waits for the parser's next started activity. Tests log out before links whose
 * result depends on the session. The fallbacks are browser intents that carry the original link.
 */
package ro.cylavel.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.activities.AdDetailsActivity;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.deeplink.ui.activities.ParseDeepLinkingActivity;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.messenger.ui.activities.MessageActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.splash.ui.activities.SplashActivity;
import ro.cylavel.testing.LocalBackend;

/** The system hands the site's links to ParseDeepLinkingActivity, which asks process-deep-link where they lead. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * A null link produces a view intent without data, the case that lands on the splash screen.
     */
    private static Intent open(String link) {
        LocalBackend.start();
        // initializeApp throws if the default app already exists, so it runs only when no app is
        // registered yet.
        if (com.google.firebase.FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            // Logging in by a link asks Firebase for a device token: set it up as LocalBackend.login does.
            com.google.firebase.FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        Intent view = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        Activity parser = Robolectric.buildActivity(ParseDeepLinkingActivity.class, view).setup().get();
        Intent[] next = new Intent[1];
        // Polls because the parser routes only after the backend answers; the lambda keeps the
        // intent it finds.
        LocalBackend.waitFor(() -> (next[0] = shadowOf(parser).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Job: an ad link opens its details; an /acces link logs the user in by token and opens the screen it names. */
    @Test
    public void adLinkOpensDetailsAndAccessLinkLogsIn() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://marketplace.example/anunt/golf-7-101.html"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // First proves that the manifest sends a browsable ad link to the parser.
        assertEquals(ParseDeepLinkingActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Intent details = open("https://marketplace.example/anunt/golf-7-101.html");
        assertEquals(AdDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Volkswagen Golf 7 1.6 TDI 2015", ((Ad) details.getSerializableExtra("selected_item")).getTitle());
        assertEquals(4, details.getIntExtra("ads_type", 0));

        // The user is logged out so that the access link's token is what signs the user in.
        UserUtils.logoutUser();
        Intent myAds = open("https://marketplace.example/acces?token=autologin-ana&redirect=account_ads");
        assertEquals(MyAdsActivity.class.getName(), myAds.getComponent().getClassName());
        assertTrue(UserUtils.isAuthenticated());
        // The token signs in user id 1.
        assertEquals("1", String.valueOf(UserUtils.getUserId()));
    }

    /** Routes: an ads list link sets its category and filters on the main screen, a conversation link opens it;
     *  an expired token or an unknown page goes to the browser; a bare link opens the splash. */
    @Test
    public void otherRoutesAndFallbacks() {
        Intent list = open("https://marketplace.example/anunturi/telefoane?price_max=3000");
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("3000", AdsListUtilities.getInstance().getFilter("price_max"));
        // The path segment becomes category 31, and the query parameter becomes the price_max
        // filter.
        assertEquals("31", AdsListUtilities.getInstance().getFilter("category_id"));

        UserUtils.logoutUser();
        Intent conversation = open("https://marketplace.example/cont/mesaje?conversatie=5");
        assertEquals(MessageActivity.class.getName(), conversation.getComponent().getClassName());
        // The conversatie query value reaches MessageActivity as its conversation_id extra.
        assertEquals("5", conversation.getStringExtra("conversation_id"));

        UserUtils.logoutUser();
        Intent expired = open("https://marketplace.example/acces?token=nu-exista");
        assertEquals(Intent.ACTION_VIEW, expired.getAction());
        assertTrue(expired.getSelector().hasCategory(Intent.CATEGORY_APP_BROWSER));
        assertEquals(Uri.parse("https://marketplace.example/acces?token=nu-exista"), expired.getData());
        // An unknown token leaves the user signed out and hands the unchanged link to a browser
        // app through a selector.
        assertTrue(!UserUtils.isAuthenticated());

        Intent unknown = open("https://marketplace.example/despre-noi");
        // A page the parser has no route for also goes to the browser.
        assertTrue(unknown.getSelector().hasCategory(Intent.CATEGORY_APP_BROWSER));

        // Both the bare site root and a missing link open the splash screen.
        assertEquals(SplashActivity.class.getName(), open("https://marketplace.example/").getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), open(null).getComponent().getClassName());
    }
}
