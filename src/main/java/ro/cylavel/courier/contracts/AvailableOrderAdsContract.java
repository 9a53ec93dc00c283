/*
 * Declares the paged list of ads a courier can be ordered for: first and further pages arrive
 * through separate View calls, and order actions take the ad's int id.
 */
package ro.cylavel.courier.contracts;

import java.util.ArrayList;

import ro.cylavel.courier.data.models.AvailableOrderAd;
import ro.cylavel.utilities.interfaces.BaseView;

public class AvailableOrderAdsContract {

    public interface View extends BaseView {
        void showLoading();

        void showAvailableOrderList(ArrayList<AvailableOrderAd> availableOrderAds);

        void showLoadMoreAvailableOrderList(ArrayList<AvailableOrderAd> availableOrderAds);

        void showEmpty();

        void showError(String error);

        void onRefreshDone();

        /**
         * Carries only the ad id, as makeCourierOrder and openCourierOrderAction do.
         */
        void showOpenCourierOrderAction(int availableOrderAdId);
    }

    public interface ViewActions {
        void loadInitialAvailableOrderAs();

        void loadMoreAvailableOrderAds();

        void makeCourierOrder(int availableOrderAdId);

        void openCourierOrderAction(int availableOrderAdId);

        void onRefresh();

        void resumeData();
    }
}
