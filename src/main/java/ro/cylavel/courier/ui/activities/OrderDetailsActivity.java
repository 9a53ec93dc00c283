/*
 * Supplies OrderDetailsFragment and the order details title through the createFragment and
 * getTitleRes overrides that the CourierHostActivity base uses to build the screen.
 */
package ro.cylavel.courier.ui.activities;

import ro.cylavel.R;
import ro.cylavel.courier.ui.fragments.OrderDetailsFragment;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * The read-only details of the Parcelable extra "order".
 */
public class OrderDetailsActivity extends CourierHostActivity {

    @Override
    protected BaseFragment createFragment() {
        return new OrderDetailsFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.order_details_title;
    }
}
