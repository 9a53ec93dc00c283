/*
 * Base for screens that show a single fragment under a toolbar. onCreate inflates
 * activity_fragment_host, sets the title from getTitleRes and turns on Up, then reuses the
 * fragment stored under getFragmentTag or creates one with createFragment. Up goes through
 * onBackPressed. Notifications and the visible-fragment list are passed on to the hosted fragment
 * when it is a BaseFragment.
 */
package ro.cylavel.ads.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * A screen made of a toolbar (with Up) and one fragment that gets the intent extras as arguments.
 */
public abstract class FragmentHostActivity extends BaseActivity {

    protected Toolbar mToolbar;
    protected Fragment mFragment;

    protected abstract Fragment createFragment();

    protected abstract String getFragmentTag();

    protected abstract int getTitleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getTitleRes());
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After recreation, the fragment manager has already restored the fragment under this tag.
        // Looking it up first avoids adding a second copy, so getFragmentTag must return the same
        // value every time.
        mFragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag());
        if (mFragment == null) {
            mFragment = createFragment();
            // The whole extras Bundle becomes the arguments, so the fragment reads the same keys
            // the intent was started with.
            mFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mFragment, getFragmentTag()).commit();
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationKey) {
        if (mFragment instanceof BaseFragment) {
            ((BaseFragment) mFragment).applyNotification(remoteMessage, notificationKey);
        }
    }

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // The list holds at most one fragment, and it is empty while that fragment is hidden or
        // not added.
        if (mFragment instanceof BaseFragment && mFragment.isVisible()) {
            fragments.add((BaseFragment) mFragment);
        }
        return fragments;
    }
}
