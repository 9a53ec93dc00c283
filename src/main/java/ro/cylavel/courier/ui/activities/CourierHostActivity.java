/*
 * Gives every courier host screen the same fragment tag, leaving the fragment and title to
 * subclasses.
 */
package ro.cylavel.courier.ui.activities;

import ro.cylavel.ads.ui.activities.FragmentHostActivity;

/**
 * A courier screen made of one fragment that gets the intent extras as its arguments.
 */
public abstract class CourierHostActivity extends FragmentHostActivity {

    @Override
    protected String getFragmentTag() {
        return "courier_fragment";
    }
}
