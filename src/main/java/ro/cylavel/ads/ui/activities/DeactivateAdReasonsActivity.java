/*
 * Hosts DeactivateAdReasonsFragment through the platform fragment manager and passes the launching
 * intent's extras on unchanged as its arguments. The toolbar's back arrow acts like the back key.
 * This screen ignores push notifications and exposes no fragments to BaseActivity.
 */
package ro.cylavel.ads.ui.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.ads.ui.fragments.DeactivateAdReasonsFragment;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * Deactivate an ad with a reason (extra deactivate_ad_id); the fragment is a framework one.
 */
public class DeactivateAdReasonsActivity extends BaseActivity {

    private static final String TAG = "deactivate_ad_reasons_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.deactivate_ad_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The tag lookup prevents adding a second fragment when the activity is recreated, because
        // the fragment manager restores the first one itself.
        if (getFragmentManager().findFragmentByTag(TAG) == null) {
            DeactivateAdReasonsFragment fragment = new DeactivateAdReasonsFragment();
            // All extras are passed on as they are, so the fragment reads deactivate_ad_id itself.
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, TAG).commit();
        }
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationKey) {
    }

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        return new ArrayList<>();
    }
}
