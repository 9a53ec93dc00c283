/*
 * Declares the finished orders list: paged loading, order details, and deletion with a separate
 * dialog call; every action takes the Order object itself rather than an id.
 */
package ro.cylavel.courier.contracts;

import java.util.ArrayList;

import ro.cylavel.courier.data.models.Order;
import ro.cylavel.utilities.interfaces.BaseView;

public class FinishedOrdersContract {

    public interface View extends BaseView {
        void showOrders(ArrayList<Order> orders);

        void showEmpty();

        void onRefreshDone();

        void showError(String error);

        void showOrderDetails(Order order);

        void showDeleteOrderDialog(Order order);

        void showMessage(String message);
    }

    public interface ViewActions {
        void loadOrders();

        /**
         * No page argument is passed; the page position lives with the implementer.
         */
        void loadMoreOrders();

        void openOrderDetails(Order order);

        void openOpenDeleteDialog(Order order);

        void deleteOrder(Order order);

        void resumeData();
    }
}
