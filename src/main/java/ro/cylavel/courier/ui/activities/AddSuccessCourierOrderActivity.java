/*
 * Courier host screen that supplies the success fragment and the shared courier title.
 */
package ro.cylavel.courier.ui.activities;

import ro.cylavel.R;
import ro.cylavel.courier.ui.fragments.AddSuccessCourierOrderFragment;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * Shown after an order is placed, with the prices passed as extras.
 */
public class AddSuccessCourierOrderActivity extends CourierHostActivity {

    @Override
    protected BaseFragment createFragment() {
        // A fresh fragment each call.
        return new AddSuccessCourierOrderFragment();
    }

    @Override
    protected int getTitleRes() {
        // Same title string as the other courier screens.
        return R.string.courier;
    }
}
