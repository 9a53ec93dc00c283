/*
 * Supplies FragmentHostActivity with the promotion picker: a new PromotionFragment, the tag to
 * find it by, and the screen title.
 */
package ro.cylavel.promotion.ui.activities;

import androidx.fragment.app.Fragment;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.FragmentHostActivity;
import ro.cylavel.promotion.ui.fragments.PromotionFragment;

/**
 * The promotion picker of the add-ad form. PromotionFragment gets the extras ("promotion") and
 * returns the chosen Promotion as the result.
 */
public class PromotionsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new PromotionFragment();
    }

    @Override
    protected String getFragmentTag() {
        // The fragment's own TAG is used, so the host can look up the same fragment again.
        return PromotionFragment.TAG;
    }

    @Override
    protected int getTitleRes() {
        return R.string.promoteAd;
    }
}
