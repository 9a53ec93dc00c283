/*
 * One call in each direction, both taking the whole Order rather than an id.
 */
package ro.cylavel.courier.contracts;

import ro.cylavel.courier.data.models.Order;
import ro.cylavel.utilities.interfaces.BaseView;

public class OrderDetailsContract {

    public interface View extends BaseView {
        void showOrder(Order order);
    }

    public interface ViewActions {
        void loadOrder(Order order);
    }
}
