/*
 * Declares the success screen's two sides: both carry the same four price strings, and the View
 * also gets a call to move on.
 */
package ro.cylavel.courier.contracts;

import ro.cylavel.utilities.interfaces.BaseView;

public class AddSuccessCourierOrderContract {

    public interface View extends BaseView {
        void showContent(String priceSeller, String priceTransport, String priceReturn, String priceBuyer);

        void showContinue();
    }

    public interface ViewActions {
        void showContent(String priceSeller, String priceTransport, String priceReturn, String priceBuyer);

        void resumeContent();

        void continueAction();
    }
}
