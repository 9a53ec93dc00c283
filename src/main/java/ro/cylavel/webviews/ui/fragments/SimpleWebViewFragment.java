/*
 * Shows web content in a JavaScript-enabled WebView, driven by the shared SimpleWebViewPresenter
 * instance through the view contract. onCreateView inflates the layout and sets up the WebView. It
 * then passes the "url" and "data" arguments to the presenter and asks it to resume. The two
 * showWebPage methods load either a remote URL or inline HTML. Some URLs are routed to native
 * screens instead of being loaded, both on in-page navigation and on the first URL shown. After a
 * payment page finishes loading, a success marker in its body replaces the screen with a thank-you
 * activity.
 */
package ro.cylavel.webviews.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.CreateNewAdActivity;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.home.presenter.HomePresenter;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.profile.ui.activities.MyPackagesThankYouPageActivity;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.webviews.contracts.SimpleWebViewContract;
import ro.cylavel.webviews.presenters.SimpleWebViewPresenter;

public class SimpleWebViewFragment extends BaseFragment implements SimpleWebViewContract.View {

    public static final String TAG = "marketing_promo_fragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container the fragment has no view, so init never runs and resumeWebPage is
        // never called; mWebView stays null and both showWebPage methods return early.
        if (container == null) return null;

        View view = inflater.inflate(R.layout.fragment_marketing_promo, container, false);
        // init must come before the presenter is resumed, because showWebPage does nothing while
        // mWebView is null.
        init(view, savedInstanceState);

        // Without arguments, setUrlAndData is skipped and the presenter resumes from whatever
        // state the shared instance holds. A missing key gives null, and that null is passed on as
        // is.
        if (getArguments() != null) {
            String url = getArguments().getString("url");
            String data = getArguments().getString("data");
            SimpleWebViewPresenter.getInstance().setUrlAndData(url, data);
        }
        SimpleWebViewPresenter.getInstance().resumeWebPage();

        return view;
    }

    /**
     * Null until init assigns it; the null checks in both showWebPage methods rely on this.
     */
    private WebView mWebView;

    private void init(View view, Bundle savedInstanceState) {
        mWebView = view.findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        // Lets the loaded pages run their scripts; onPageFinished also runs a script to read the
        // page body.
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only logs the status code and requested URL; super keeps the default handling.
                Log.e("AL19931003", "url = " + request.getUrl() + "\n statusCode = " + errorResponse.getStatusCode());
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // Only URLs containing both "mobilpay" and "pachete" go on. For example, a URL
                // with "mobilpay" but no "pachete" returns here.
                if (!url.contains("mobilpay") || !url.contains("pachete"))
                    return;

                // The callback gets the body markup as a JSON-encoded string, so the checks below
                // are plain substring tests on that string.
                mWebView.evaluateJavascript("(function() { return (document.getElementsByTagName('body')[0].innerHTML); })();", htmlBodySnippet -> {
                    // Both words may appear anywhere in the body, not only together. When they
                    // match, the hosting activity is finished and the thank-you screen is started.
                    if (htmlBodySnippet.contains("type") && htmlBodySnippet.contains("success")) {
                        requireActivity().finish();
                        startActivity(new Intent(requireContext(), MyPackagesThankYouPageActivity.class));
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in order, so a URL matching several fragments opens only the
                // first screen. Returning true stops the WebView from loading the URL. Unlike
                // wrapper, these branches leave the current activity open.
                if (url.contains("/cont/anunturi")) {
                    Intent yourAds = new Intent(App.getAppContext(), MyAdsActivity.class);
                    yourAds.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(yourAds);
                    return true;
                }

                if (url.contains("/anunt/nou")) {
                    Intent createNewAd = new Intent(App.getAppContext(), CreateNewAdActivity.class);
                    createNewAd.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(createNewAd);
                    return true;
                }

                if (url.contains("anunturi_de-vanzare")) {
                    Intent home = new Intent(App.getAppContext(), MainActivity.class);
                    home.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(home);

                    // Runs after MainActivity is started, so the home screen comes forward and
                    // then its presenter filters.
                    HomePresenter.Companion.getInstance().filter();
                    return true;
                }

                // Any other URL keeps the default behaviour and loads inside the WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter holds this view from attach until detach, and calls made through it in
        // that window reach this fragment.
        SimpleWebViewPresenter.getInstance().attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SimpleWebViewPresenter.getInstance().detachView();
    }

    @Override
    public void showWebPage(String url, HashMap<String, String> params) {
        if (mWebView == null) return;
        HashMap<String, String> headersTemp = new HashMap<>();
        Bundle bundle = getArguments();
        // The header is added only when the boolean argument is present and true. Its value is
        // "Basic " plus Base64 of the two string resources joined by a colon. Newlines are
        // stripped because Base64.DEFAULT wraps its output. Otherwise the header map stays empty.
        if (bundle != null && getArguments().containsKey("is_should_add_authorization") && bundle.getBoolean("is_should_add_authorization"))
            headersTemp.put("Authorization", String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", App.getAppContext().getString(R.string.usr_neg), App.getAppContext().getString(R.string.pas_neg)).getBytes(), Base64.DEFAULT)).replace("\n", ""));
        // wrapper may open a native screen instead of loading the URL.
        wrapper(url, headersTemp);
    }

    @Override
    public void showWebPage(String data) {
        if (mWebView == null) return;
        HashMap<String, String> headersTemp = new HashMap<>();
        headersTemp.put("Authorization", String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", App.getAppContext().getString(R.string.usr_neg), App.getAppContext().getString(R.string.pas_neg)).getBytes(), Base64.DEFAULT)).replace("\n", ""));
        // The HTML is Base64-encoded and loaded with the "base64" encoding, so characters such as
        // '#' or '%' are not read as URL syntax.
        mWebView.loadData(Base64.encodeToString(data.getBytes(), Base64.NO_PADDING), "text/html", "base64");
    }

    // Opens the matching app screen for known URLs, otherwise loads the page in the web view
    private void wrapper(String url, HashMap<String, String> headers) {
        // Matches the same fragments as shouldOverrideUrlLoading, but here the hosting activity is
        // finished after the new screen starts, so this screen does not stay behind it.
        if (url.contains("/cont/anunturi")) {
            Intent yourAds = new Intent(App.getAppContext(), MyAdsActivity.class);
            yourAds.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(yourAds);
            requireActivity().finish();
            return;
        }

        if (url.contains("/anunt/nou")) {
            Intent createNewAd = new Intent(App.getAppContext(), CreateNewAdActivity.class);
            createNewAd.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(createNewAd);
            requireActivity().finish();
            return;
        }

        if (url.contains("anunturi_de-vanzare")) {
            Intent home = new Intent(App.getAppContext(), MainActivity.class);
            home.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(home);
            HomePresenter.Companion.getInstance().filter();
            requireActivity().finish();
            return;
        }

        // The suffix test is case-sensitive, so a URL ending in ".PDF" falls through and loads in
        // the WebView. An ACTION_VIEW intent with no matching app makes startActivity throw.
        if (url.endsWith(".pdf")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);

            requireActivity().finish();
            return;
        }
        // The headers go only with this request; later navigations inside the page do not carry
        // them.
        mWebView.loadUrl(url, headers);
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationType) {

    }
}
