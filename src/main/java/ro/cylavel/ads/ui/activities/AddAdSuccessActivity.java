/*
 * Full-screen host for a single success fragment. On first creation it builds the fragment with
 * the launching intent's extras and adds it to the wrapper. After recreation it gets the same
 * instance back from the bundle where onSaveInstanceState stored it under "add_success_fragment".
 */
package ro.cylavel.ads.ui.activities;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ro.cylavel.R;
import ro.cylavel.ads.ui.fragments.AddAdSuccessFragment;

public class AddAdSuccessActivity extends AppCompatActivity {

    private AddAdSuccessFragment mAddSuccessFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_success);
        init(savedInstanceState);

    }

    private void init(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The key used here must match the one in onSaveInstanceState; the transaction tag
            // "fragment_container" is a separate name.
            mAddSuccessFragment = (AddAdSuccessFragment) getSupportFragmentManager().getFragment(savedInstanceState, "add_success_fragment");
            mAddSuccessFragment.onSaveInstanceState(savedInstanceState);
        } else {
            mAddSuccessFragment = new AddAdSuccessFragment();
            // The intent's extras become the fragment's arguments, so it sees the same data the
            // activity was started with.
            mAddSuccessFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.ad_add_success_wrapper, mAddSuccessFragment, "fragment_container").commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAddSuccessFragment != null) {
            getSupportFragmentManager().putFragment(outState, "add_success_fragment", mAddSuccessFragment);
        }
    }

}
