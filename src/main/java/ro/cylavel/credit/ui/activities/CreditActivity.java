package ro.cylavel.credit.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.credit.ui.fragments.PaymentsHistoryFragment;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * Account credit: the payments history with its invoices.
 */
public class CreditActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "payments_history_fragment";

    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.payments_history);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (mFragment == null) {
            mFragment = new PaymentsHistoryFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.credit_fragment_wrapper, mFragment, FRAGMENT_TAG).commit();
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
