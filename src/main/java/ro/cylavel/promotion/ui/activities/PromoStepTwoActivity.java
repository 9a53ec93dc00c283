/*
 * Hosts the promotion step-two fragment for an ad. On first creation it builds the fragment's
 * arguments from the intent extras, copying the intent action in as "action" when no such extra
 * exists. After recreation it reuses the fragment the fragment manager restored, found by its tag.
 * Back presses go to that fragment, and it is the only fragment the activity reports as visible.
 */
package ro.cylavel.promotion.ui.activities;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.promotion.ui.fragments.PromoStepTwoFragment;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * Choosing and paying a promotion for an ad. The intent extras (and action) reach
 * PromoStepTwoFragment as its arguments. Sibling apps start this class by name, so it stays here.
 */
public class PromoStepTwoActivity extends BaseActivity {

    private PromoStepTwoFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_step_two);

        // The tag lookup finds the fragment restored after recreation, so a second copy is never
        // added on top of it.
        mFragment = (PromoStepTwoFragment) getSupportFragmentManager().findFragmentByTag(PromoStepTwoFragment.TAG);
        if (mFragment == null) {
            // When the intent has no extras, an empty Bundle is used, so the fragment always
            // receives arguments.
            Bundle arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            // The action may come only as the intent action (e.g. from a sibling app).
            if (arguments.getString("action") == null && getIntent().getAction() != null) {
                arguments.putString("action", getIntent().getAction());
            }
            mFragment = new PromoStepTwoFragment();
            mFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.promo_step_two_wrapper, mFragment, PromoStepTwoFragment.TAG).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // While a fragment is held, the default back handling is skipped entirely and the
        // fragment's onBackPressed runs instead.
        if (mFragment != null) {
            mFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Notifications delivered to this screen are ignored.
     */
    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationKey) {
    }

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        // The list holds the one fragment, or is empty if none is held.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        if (mFragment != null) {
            fragments.add(mFragment);
        }
        return fragments;
    }
}
