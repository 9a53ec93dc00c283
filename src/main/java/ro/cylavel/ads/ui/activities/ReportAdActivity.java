/*
 * Hosts a ReportAdFragment under its own TAG, with the report_ad_title title. The intent extras
 * reach the fragment as its arguments.
 */
package ro.cylavel.ads.ui.activities;

import androidx.fragment.app.Fragment;

import ro.cylavel.R;
import ro.cylavel.ads.ui.fragments.ReportAdFragment;

/**
 * Report an ad: choose the reason (extra ad_id).
 */
public class ReportAdActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new ReportAdFragment();
    }

    @Override
    protected String getFragmentTag() {
        return ReportAdFragment.TAG;
    }

    @Override
    protected int getTitleRes() {
        return R.string.report_ad_title;
    }
}
