package ro.cylavel.courier.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * A courier screen made of one fragment that gets the intent extras as its arguments.
 */
public abstract class CourierHostActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "courier_fragment";

    protected BaseFragment mFragment;

    protected abstract BaseFragment createFragment();

    protected abstract int getTitleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier_host);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleRes());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager has restored the fragment already.
        mFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (mFragment == null) {
            mFragment = createFragment();
            mFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.courier_fragment_wrapper, mFragment, FRAGMENT_TAG).commit();
        }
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
    }

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        if (mFragment != null) {
            fragments.add(mFragment);
        }
        return fragments;
    }
}
