/*
 * Hosts PersonDetailsFragment and lets it rename the screen. After the base onCreate, the activity
 * registers itself as the fragment's title listener, and each onTitleChange replaces the default
 * courier title in the action bar.
 */
package ro.cylavel.courier.ui.activities;

import android.os.Bundle;

import ro.cylavel.R;
import ro.cylavel.courier.ui.fragments.PersonDetailsFragment;
import ro.cylavel.courier.ui.listeners.OnTitleChangeListener;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * The sender or receiver form; the fragment names the screen and sets the result.
 */
public class PersonDetailsActivity extends CourierHostActivity implements OnTitleChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mFragment is read only after the base onCreate has run. The cast relies on
        // createFragment returning a PersonDetailsFragment.
        super.onCreate(savedInstanceState);
        ((PersonDetailsFragment) mFragment).setOnTitleChangeListener(this);
    }

    @Override
    protected BaseFragment createFragment() {
        return new PersonDetailsFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.courier;
    }

    @Override
    public void onTitleChange(String title) {
        // Without an action bar, the title change is dropped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
