package ro.cylavel.promotion.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.promotion.ui.fragments.PromotionFragment;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * The promotion picker of the add-ad form. PromotionFragment gets the extras ("promotion") and
 * returns the chosen Promotion as the result.
 */
public class PromotionsActivity extends BaseActivity {

    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.promoteAd);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(PromotionFragment.TAG);
        if (mFragment == null) {
            mFragment = new PromotionFragment();
            mFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.promotions_fragment_wrapper, mFragment, PromotionFragment.TAG).commit();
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
