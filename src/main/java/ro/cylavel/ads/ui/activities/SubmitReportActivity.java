/*
 * Second report screen. It hosts a SubmitReportFragment under its TAG with the same
 * report_ad_title title as ReportAdActivity, and the intent extras become the fragment's
 * arguments.
 */
package ro.cylavel.ads.ui.activities;

import androidx.fragment.app.Fragment;

import ro.cylavel.R;
import ro.cylavel.ads.ui.fragments.SubmitReportFragment;

/**
 * Report an ad: email and details for the chosen reason (extras reason, ad_id).
 */
public class SubmitReportActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new SubmitReportFragment();
    }

    @Override
    protected String getFragmentTag() {
        return SubmitReportFragment.TAG;
    }

    @Override
    protected int getTitleRes() {
        return R.string.report_ad_title;
    }
}
