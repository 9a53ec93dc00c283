/*
 * Sets up the my-ads screen: a toolbar with an up arrow and a view pager with four fragment tabs
 * in a fixed order, active, waiting payment, pending and inactive. Each list fragment receives
 * this activity as its UpdateMyAdsTabs listener when it attaches, and reports its counts through
 * updateTabs, which rewrites the tab titles. mSelectedTab follows the pager. Only the fragment of
 * the selected tab is treated as visible, so only that tab receives push notifications. Subclasses
 * can react to tab changes by overriding updateToolbar.
 */
package ro.cylavel.ads.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.ads.ui.fragments.FlavourBaseBaseMyAdsFragment;
import ro.cylavel.ads.ui.fragments.MyActiveAdsFragment;
import ro.cylavel.ads.ui.fragments.MyInactiveAdsFragment;
import ro.cylavel.ads.ui.fragments.MyUnpublishedAdsFragment;
import ro.cylavel.ads.ui.fragments.MyWaitingAdsFragment;
import ro.cylavel.ads.ui.interfaces.UpdateMyAdsTabs;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.adapters.CustomFragmentsPagerAdapter;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.views.CustomViewPager;

/**
 * My ads: four tabs (active, waiting payment, pending, inactive) whose titles show the counts the
 * lists report.
 */
public abstract class FlavourBaseMyAdsActivity extends BaseActivity implements UpdateMyAdsTabs {

    protected Toolbar mToolbar;
    protected TabLayout mTabsLayout;
    protected CustomViewPager mTabsViewPager;
    protected CustomFragmentsPagerAdapter mAdapter;
    protected int mSelectedTab = 0;
    /**
     * Fragment classes in tab order; this order has to match TAB_TITLES and the reordering in
     * updateTabs.
     */
    private final ArrayList<Class<?>> mTabs = new ArrayList<>();

    /**
     * Format strings that take the tab's count as their argument, in the same order as mTabs.
     */
    private static final int[] TAB_TITLES = {R.string.my_ads_tab_active, R.string.my_ads_tab_waiting_payment,
            R.string.my_ads_tab_pending, R.string.my_ads_tab_inactive};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every tab (new or restored) reports its counts here.
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            if (fragment instanceof FlavourBaseBaseMyAdsFragment) {
                ((FlavourBaseBaseMyAdsFragment) fragment).setUpdateTabsListener(this);
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ads);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.my_ads);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mTabs.add(MyActiveAdsFragment.class);
        mTabs.add(MyWaitingAdsFragment.class);
        mTabs.add(MyUnpublishedAdsFragment.class);
        mTabs.add(MyInactiveAdsFragment.class);
        mAdapter = new CustomFragmentsPagerAdapter(getSupportFragmentManager(), mTabs);

        mTabsLayout = findViewById(R.id.tabs);
        mTabsViewPager = findViewById(R.id.tabs_view_pager);
        // A limit of 3 keeps all four tabs alive, so every tab can load and report its counts even
        // when it has not been opened.
        mTabsViewPager.setOffscreenPageLimit(mTabs.size() - 1);
        mTabsViewPager.setAdapter(mAdapter);
        mTabsLayout.setupWithViewPager(mTabsViewPager);
        // Shows every title with 0 until the fragments report their counts.
        updateTabs(0, 0, 0, 0);
        mTabsViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Kept so that getVisibleActivityFragments can look up the selected tab's
                // fragment.
                mSelectedTab = position;
                updateToolbar();
            }
        });
    }

    @Override
    public void updateTabs(int activeAds, int waitingPaymentAds, int inactiveAds, int pendingAds) {
        // The parameters come in the order active, waiting, inactive, pending, but the tabs are in
        // the order active, waiting, pending, inactive, so the last two are swapped. For example,
        // updateTabs(5, 1, 2, 3) labels the tabs 5, 1, 3, 2.
        int[] counts = {activeAds, waitingPaymentAds, pendingAds, inactiveAds};
        // Also bounded by the actual tab count, so a call before the tabs exist does nothing.
        for (int i = 0; i < counts.length && i < mTabsLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabsLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(getString(TAB_TITLES[i], counts[i]));
            }
        }
    }

    /** Called when the selected tab changes. */
    protected void updateToolbar() {
    }

    protected void updateMenuItemBadgeVisibility(int menuItemId, boolean visible) {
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
        // Only the selected tab's fragment receives the notification, not the tabs kept offscreen.
        for (BaseFragment fragment : getVisibleActivityFragments()) {
            fragment.applyNotification(remoteMessage, notificationKey);
        }
    }

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // The fragment is looked up by the class name of the selected tab; if it does not exist
        // yet or is not a BaseFragment, the list stays empty.
        Fragment fragment = mAdapter.getFragment(mTabs.get(mSelectedTab).getName());
        if (fragment instanceof BaseFragment) {
            fragments.add((BaseFragment) fragment);
        }
        return fragments;
    }
}
