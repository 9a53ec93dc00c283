/*
 * Switches between three courier list fragments through a row of tabs. The selected index drives
 * both the tab colors and which fragment fills the wrapper, and it is saved so a recreated screen
 * restyles the tabs and reuses the restored fragment instead of making a new one.
 */
package ro.cylavel.courier.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.courier.ui.fragments.AvailableOrderAdsFragment;
import ro.cylavel.courier.ui.fragments.FinishedOrdersFragment;
import ro.cylavel.courier.ui.fragments.OngoingOrdersFragment;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * The courier hub: three tabs with the ads a courier can be ordered for, the ongoing orders and
 * the finished ones.
 */
public class CourierActivity extends BaseActivity {

    private static final String TAB_KEY = "courier_tab";

    /**
     * Indexes 0, 1 and 2 here must match the fragment choice in selectTab.
     */
    private TextView[] mTabs;
    private int mSelectedTab;
    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.courier);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mTabs = new TextView[]{findViewById(R.id.tab_available), findViewById(R.id.tab_ongoing), findViewById(R.id.tab_finished)};
        for (int i = 0; i < mTabs.length; i++) {
            // A final copy, since the lambda cannot capture the changing loop variable.
            final int tab = i;
            mTabs[i].setOnClickListener(v -> selectTab(tab));
        }

        if (savedInstanceState != null) {
            // getInt gives 0 if the key is missing, so the first tab is assumed then.
            mSelectedTab = savedInstanceState.getInt(TAB_KEY);
            // The fragment manager has already re-added the old fragment, so it is looked up, not
            // replaced.
            mFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.courier_fragment_wrapper);
            styleTabs();
        } else {
            selectTab(0);
        }
    }

    private void selectTab(int tab) {
        // On the first call mFragment is null, so tab 0 loads even though mSelectedTab already
        // defaults to 0.
        if (mFragment != null && tab == mSelectedTab) {
            // Its presenter is shared: a new fragment would be detached by the old one going away.
            return;
        }
        mSelectedTab = tab;
        styleTabs();
        // Any index other than 0 and 1 yields the finished orders fragment.
        mFragment = tab == 0 ? new AvailableOrderAdsFragment() : tab == 1 ? new OngoingOrdersFragment() : new FinishedOrdersFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.courier_fragment_wrapper, mFragment).commit();
    }

    private void styleTabs() {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(ResourcesCompat.getColor(getResources(), i == mSelectedTab ? R.color.primary : R.color.grayText, null));
            // Also sets the view's selected state, so selector backgrounds can follow it.
            mTabs[i].setSelected(i == mSelectedTab);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAB_KEY, mSelectedTab);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves as back.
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
        // Zero or one fragment: the current tab's, or none before the first selection.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        if (mFragment != null) {
            fragments.add(mFragment);
        }
        return fragments;
    }
}
