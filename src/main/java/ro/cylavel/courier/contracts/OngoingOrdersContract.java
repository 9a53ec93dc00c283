/*
 * Declares the ongoing orders list: paged loading plus per-order tracking, AWB, details and a
 * delete dialog, each action passing the Order object itself.
 */
package ro.cylavel.courier.contracts;

import java.util.ArrayList;

import ro.cylavel.courier.data.models.Order;
import ro.cylavel.utilities.interfaces.BaseView;

public class OngoingOrdersContract {

    public interface View extends BaseView {
        void showOrders(ArrayList<Order> orders);

        void showEmpty();

        void showError(String error);

        void onRefreshDone();

        void showTrackOrder(Order order);

        void showAWB(Order order);

        void showOrderDetails(Order order);

        void showMessage(String message);

        void showDeleteDialog(Order order);
    }

    public interface ViewActions {
        void loadOrders();

        /**
         * No page argument is passed; the page position lives with the implementer.
         */
        void loadMoreOrders();

        void openTrackOrder(Order order);

        void openAWB(Order order);

        void openOrderDetails(Order order);

        void deleteOrder(Order order);

        void resumeData();

        /**
         * Named openDeleteDialog here, where the finished list uses openOpenDeleteDialog and
         * showDeleteOrderDialog.
         */
        void openDeleteDialog(Order order);
    }
}
