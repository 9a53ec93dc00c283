/*
 * A screen that titles its toolbar from the title extra. On first creation only, it adds
 * SimpleWebViewFragment under its tag with the whole extras bundle as arguments. Up goes through
 * the normal back handling, and the screen reports no fragments and ignores notifications.
 */
package ro.cylavel.webviews.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.webviews.ui.fragments.SimpleWebViewFragment;

/**
 * Hosts SimpleWebViewFragment. The extras ("url", "data", "is_should_add_authorization") become
 * its arguments; started without extras it shows the html already set on SimpleWebViewPresenter.
 */
public class SimpleWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
        // Only a String title is shown; an absent or non-String extra leaves the title empty.
        toolbar.setTitle(getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            SimpleWebViewFragment fragment = new SimpleWebViewFragment();
            // Null when the screen is started without extras; otherwise every extra, the title
            // included, is passed on.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.simple_web_view_wrapper, fragment, SimpleWebViewFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes through back handling rather than finish, so anything that intercepts back gets
            // its turn first.
            onBackPressed();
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
