/*
 * Hosts the add-ad form inside the shared fragment host and saves the form's inputs when the user
 * presses back.
 */
package ro.cylavel.ads.ui.activities;

import androidx.fragment.app.Fragment;

import ro.cylavel.R;
import ro.cylavel.ads.ui.fragments.AddAdFragment;

/**
 * Post a new ad. Leaving the form keeps its inputs as a draft, offered again on the next visit.
 */
public class CreateNewAdActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new AddAdFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "add_ad_fragment";
    }

    @Override
    protected int getTitleRes() {
        return R.string.add_ad_title;
    }

    @Override
    public void onBackPressed() {
        // The inputs are saved before super runs, while the fragment is still attached and its
        // views still hold the values.
        if (mFragment instanceof AddAdFragment) {
            ((AddAdFragment) mFragment).saveAdInputs();
        }
        super.onBackPressed();
    }
}
