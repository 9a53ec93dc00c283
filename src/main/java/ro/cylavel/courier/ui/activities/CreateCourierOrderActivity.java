/*
 * Courier host screen that supplies the order form fragment and the courier title.
 */
package ro.cylavel.courier.ui.activities;

import ro.cylavel.R;
import ro.cylavel.courier.ui.fragments.CreateCourierOrderFragment;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * The courier order form for the ad given by the int extra "ad_id".
 */
public class CreateCourierOrderActivity extends CourierHostActivity {

    @Override
    protected BaseFragment createFragment() {
        // A fresh form fragment each call.
        return new CreateCourierOrderFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.courier;
    }
}
