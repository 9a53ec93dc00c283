/*
 * Hosts a PromotionSuccessFragment full screen without a title bar. On first creation it builds
 * the fragment, hands it the intent extras as arguments and adds it; after recreation it takes
 * back the instance the fragment manager saved under the key written in onSaveInstanceState.
 */
package ro.cylavel.promotion.ui.activities;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ro.cylavel.R;
import ro.cylavel.promotion.ui.fragments.PromotionSuccessFragment;

public class PromotionSuccessActivity extends AppCompatActivity
{
    private PromotionSuccessFragment mPromotionSuccessFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_promotion_success);

        init(savedInstanceState);
    }

    private void init(Bundle state)
    {
        if(state != null)
        {
            mPromotionSuccessFragment = (PromotionSuccessFragment) getSupportFragmentManager().getFragment(state, "promotion_success_fragment");
            mPromotionSuccessFragment.onSaveInstanceState(state);
            // The fragment manager has already restored the fragment, so adding a new one here
            // would duplicate it.
            return;
        }

        mPromotionSuccessFragment = new PromotionSuccessFragment();
        mPromotionSuccessFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction().add(R.id.promotion_success__fragment_wrapper, mPromotionSuccessFragment, "fragment_container").commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The saved reference stays null only if init never ran.
        if (mPromotionSuccessFragment != null)
            getSupportFragmentManager().putFragment(outState, "promotion_success_fragment", mPromotionSuccessFragment);
    }
}
