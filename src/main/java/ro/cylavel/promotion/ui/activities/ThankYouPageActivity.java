/*
 * Shows the post-promotion result screen full screen and without a title bar. On first creation it
 * adds AddAdSuccessFragment with the intent extras as its arguments.
 */
package ro.cylavel.promotion.ui.activities;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ro.cylavel.R;
import ro.cylavel.ads.ui.fragments.AddAdSuccessFragment;

/**
 * The thank-you page after a promotion step. AddAdSuccessFragment reads the same extras (action,
 * ad_details, payed, has_paywall, paywall_app_title, message) and picks its texts from them.
 */
public class ThankYouPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, which is why this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_success);

        // After recreation the fragment manager restores the fragment by itself.
        if (savedInstanceState == null) {
            AddAdSuccessFragment fragment = new AddAdSuccessFragment();
            // The extras are handed over as they are, so the fragment receives whatever keys the
            // caller put on the intent.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.ad_add_success_wrapper, fragment, "fragment_container").commit();
        }
    }
}
