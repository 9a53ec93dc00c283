/*
 * Exercises the web view screens against LocalBackend: the card payment page and its return-page
 * watch, ComplexWebViewActivity's url and html modes, and SimpleWebViewActivityStarter's routing.
 * ShadowWebView renders nothing, so the tests read what each screen asked it to load and play the
 * engine's part themselves. finishLoading calls the screen's WebViewClient and feeds its script
 * callback the page body fetched over HTTP. SimpleWebViewPresenter is a singleton the screen reads
 * its url or html from, so tests set or clear it before building a screen.
 */
package ro.cylavel.webviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity;
import ro.cylavel.backend.State;
import ro.cylavel.profile.ui.activities.MyPackagesThankYouPageActivity;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.webviews.presenters.SimpleWebViewPresenter;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;
import ro.cylavel.webviews.ui.activities.SimpleWebViewActivity;
import ro.cylavel.webviews.ui.utils.SimpleWebViewActivityStarter;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

    /** Job: a card package purchase shows the payment page; the processor's return page is watched
     *  and only a paid order (State.markPaid) closes it into the thank-you page. */
    @Test
    public void packagePaymentPageDetectsTheFinishedPayment() throws Exception {
        State state = LocalBackend.start().state();
        LocalBackend.login("ana.popescu@example.ro", "parola123");
        // What MyPackagesBuyFragment's buy button does with a card payment (MyPackagesTest drives that screen).
        String[] answer = new String[1];
        HashMap<String, String> order = new HashMap<>();
        order.put("package_id", "1");
        order.put("payment", "card");
        // failure writes "failed", which ends the wait but then fails the JSON parsing below, so a
        // refused order surfaces as an exception.
        App.mApiInstance.buyPackage(order, new GenericCallback<String>() {
            @Override public void success(String result) { answer[0] = result; }
            @Override public void failure(Exception error) { answer[0] = "failed"; }
        });
        LocalBackend.waitFor(() -> answer[0] != null);
        // The html goes into the presenter before the screen is built with an empty intent, so the
        // page can only come from there.
        SimpleWebViewPresenter.getInstance().setData(new JSONObject(answer[0]).getString("html"));
        int orderId = new JSONObject(answer[0]).getInt("order_id");

        Activity page = Robolectric.buildActivity(SimpleWebViewActivity.class, new Intent()).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        // The screen's loaded data is base64 encoded, so it is decoded before checking it holds
        // the order id and 25.
        String html = new String(Base64.decode(shadow.getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Comanda " + orderId) && html.contains("25"));

        // The first href in the page is taken as the return link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        String returnUrl = link.group(1);
        WebViewClient client = shadow.getWebViewClient();
        // false means the web view loads the return url itself rather than the app taking it over.
        assertFalse(client.shouldOverrideUrlLoading(web, returnUrl));
        web.loadUrl(returnUrl);
        // The order is still pending, so a finished return page must leave the screen open.
        finishLoading(web, returnUrl);
        assertFalse(page.isFinishing());
        assertEquals("pending", state.order(orderId).status);

        // Once the backend marks the order paid, the same return page is finished again and must
        // now close the screen into the thank-you page.
        state.markPaid(orderId);
        finishLoading(web, returnUrl);
        assertTrue(page.isFinishing());
        assertEquals(MyPackagesThankYouPageActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The web engine's part: the page finishes and the app's script reads its body. */
    private static void finishLoading(WebView web, String url) throws Exception {
        // onPageFinished runs first because the screen requests the page body by script there; the
        // callback read afterwards belongs to that request.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        String body;
        // The body is read straight from the local backend, the same text the script would get
        // from the loaded page.
        try (InputStream in = new URL(url).openStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // quote wraps the body as a JSON string literal, the form evaluateJavascript returns its
        // result in.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(body));
    }

    /** ComplexWebViewActivity shows a url with its title (the policy from the signed-out menu) or a payment html. */
    @Test
    public void complexWebViewShowsUrlOrHtml() {
        LocalBackend.start();
        Activity menu = Robolectric.buildActivity(ChooseAuthenticationActivity.class).setup().get();
        // The signed-out menu's policy entry supplies the intent, so what that menu puts in it is
        // tested too.
        menu.findViewById(R.id.menu_policy).performClick();
        Intent policy = shadowOf(menu).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ComplexWebViewActivity.class, policy).setup().get();
        assertEquals(menu.getString(R.string.policy_url), shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(menu.getString(R.string.policy), ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());

        String html = "<html><body>Plata promovare</body></html>";
        // The payment bundle selects html mode; the screen loads the html with a base URL and
        // titles itself for ad promotion.
        Activity payment = Robolectric.buildActivity(ComplexWebViewActivity.class,
                new Intent().putExtras(Utils.getPaymentBundle(html))).setup().get();
        assertEquals(html, shadowOf((WebView) payment.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
        assertEquals(payment.getString(R.string.promoteAd), ((Toolbar) payment.findViewById(R.id.toolbar)).getTitle());
    }

    /** SimpleWebViewActivityStarter: the site's pages get the Basic authorization when asked; links to
     *  the user's ads open the app's screen instead, and a PDF goes to a viewer app. */
    @Test
    public void simpleWebViewStarterRules() {
        String host = LocalBackend.start().hostUrl();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // true asks for the Basic authorization header on this site page.
        SimpleWebViewActivityStarter.Companion.build().startSimpleWebViewActivity(caller, host + "/pagini/ajutor", true);
        Activity page = Robolectric.buildActivity(SimpleWebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        assertEquals(host + "/pagini/ajutor", web.getLastLoadedUrl());
        assertTrue(web.getLastAdditionalHttpHeaders().get("Authorization").startsWith("Basic "));
        // Rebuilt from its saved state after the process was killed (the presenter holds nothing), it shows the same page.
        Bundle saved = new Bundle();
        // Only this second instance's saved bundle is used; the presenter is then emptied, so the
        // restored screen must take its url from the intent or the saved state.
        Robolectric.buildActivity(SimpleWebViewActivity.class, page.getIntent()).setup().saveInstanceState(saved);
        SimpleWebViewPresenter.getInstance().setUrlAndData(null, null);
        Activity restored = Robolectric.buildActivity(SimpleWebViewActivity.class, page.getIntent()).setup(saved).get();
        assertEquals(host + "/pagini/ajutor", shadowOf((WebView) restored.findViewById(R.id.web_view)).getLastLoadedUrl());

        // A link to the user's ads page must finish the web screen at once and open MyAdsActivity
        // instead.
        SimpleWebViewActivityStarter.Companion.build().startSimpleWebViewActivity(caller, host + "/cont/anunturi", false);
        Activity myAds = Robolectric.buildActivity(SimpleWebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(myAds.isFinishing());
        assertEquals(MyAdsActivity.class.getName(), shadowOf(myAds).getNextStartedActivity().getComponent().getClassName());

        // A PDF link is passed to another app through an ACTION_VIEW intent carrying the same url.
        SimpleWebViewActivityStarter.Companion.build().startSimpleWebViewActivity(caller, host + "/files/pdf/factura-1.pdf", false);
        Activity pdf = Robolectric.buildActivity(SimpleWebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Intent viewer = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(host + "/files/pdf/factura-1.pdf", viewer.getDataString());
    }
}
