/*
 * Hosts a ModifyAdFragment under the tag modify_ad_fragment, with the modifyClassified title. The
 * host hands the intent extras to the fragment as its arguments.
 */
package ro.cylavel.ads.ui.activities;

import androidx.fragment.app.Fragment;

import ro.cylavel.R;
import ro.cylavel.ads.ui.fragments.ModifyAdFragment;

/**
 * Modify (or, with is_for_edit, edit a pending) ad: extras id, is_for_edit.
 */
public class ModifyAdActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new ModifyAdFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "modify_ad_fragment";
    }

    @Override
    protected int getTitleRes() {
        return R.string.modifyClassified;
    }
}
