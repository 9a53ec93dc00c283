/*
 * Hosts PaymentsHistoryFragment under the payments history title, giving the FragmentHostActivity
 * base the fragment, its tag and the title resource.
 */
package ro.cylavel.credit.ui.activities;

import androidx.fragment.app.Fragment;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.FragmentHostActivity;
import ro.cylavel.credit.ui.fragments.PaymentsHistoryFragment;

/**
 * Account credit: the payments history with its invoices.
 */
public class CreditActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new PaymentsHistoryFragment();
    }

    @Override
    protected String getFragmentTag() {
        return PaymentsHistoryFragment.TAG;
    }

    @Override
    protected int getTitleRes() {
        return R.string.payments_history;
    }
}
