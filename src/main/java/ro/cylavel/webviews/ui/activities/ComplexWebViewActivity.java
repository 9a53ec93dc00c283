/*
 * A screen that reads its extras once in onCreate. It titles the toolbar, enables JavaScript in
 * the web view, keeps navigation inside it, and loads either the html against the API base url or
 * the plain url. Up closes the screen, it reports no fragments, and it ignores notifications.
 */
package ro.cylavel.webviews.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.api.Api;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * A titled web page: the "html" extra (a payment page, see Utils.getPaymentBundle) or else the
 * "url" extra. The "title" extra is a String, or a string resource id from Utils.makeLinkClickable.
 */
public class ComplexWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complex_web_view);

        // Without extras an empty bundle is used, so every lookup below returns null instead of
        // throwing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
        Object title = extras.get("title");
        // A non-zero Integer is read as a string resource. An Integer 0, a missing title or any
        // other type gives an empty title, and a String is shown as it is.
        if (title instanceof Integer && (Integer) title != 0) {
            toolbar.setTitle((Integer) title);
        } else {
            toolbar.setTitle(title instanceof String ? (String) title : "");
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links, redirects and form posts of the page stay inside this screen.
        webView.setWebViewClient(new WebViewClient());

        if (extras.getString("html") != null) {
            // The base url lets relative links and resources in the html resolve against the API
            // host. The html wins when both extras are set, and with neither the page stays blank.
            webView.loadDataWithBaseURL(Api.getBaseUrl(), extras.getString("html"), "text/html", "UTF-8", null);
        } else if (extras.getString("url") != null) {
            webView.loadUrl(extras.getString("url"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        return new ArrayList<>();
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationKey) {
    }
}
