/*
 * Hands an order to the details view; the single shared instance holds no state of its own.
 */
package ro.cylavel.courier.presenters;

import ro.cylavel.courier.contracts.OrderDetailsContract;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.utilities.presenters.BasePresenter;

public class OrderDetailsPresenter extends BasePresenter<OrderDetailsContract.View> implements
				OrderDetailsContract.ViewActions {
	private static OrderDetailsPresenter mInstance;

	public static OrderDetailsPresenter getInstance() {
		if (mInstance == null) {
			mInstance = new OrderDetailsPresenter();
		}
		return mInstance;
	}

	private OrderDetailsPresenter() {
	}

	/**
	 * Does nothing for a null order or while no view is attached.
	 */
	@Override
	public void loadOrder(final Order order) {
		if (order != null && isViewAttached()) {
			getView().showOrder(order);
		}
	}
}
