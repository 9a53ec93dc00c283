/*
 * Keeps the four price strings shown after a courier order succeeds and passes them to the
 * attached view. One shared instance holds the prices between calls, so showContent stores the
 * values it is given and resumeContent can redraw them later without new input. continueAction
 * only forwards to the view.
 */
package ro.cylavel.courier.presenters;

import ro.cylavel.courier.contracts.AddSuccessCourierOrderContract;
import ro.cylavel.utilities.presenters.BasePresenter;

public class AddSuccessCourierOrderPresenter extends BasePresenter<AddSuccessCourierOrderContract.View> implements AddSuccessCourierOrderContract.ViewActions {
    /**
     * Implement singleton behaviour for the presenter
     */
    private static AddSuccessCourierOrderPresenter mInstance = null;
    /**
     * All four prices start as empty strings, so calling resumeContent before any showContent
     * draws empty text rather than nulls.
     */
    private String mPriceSeller = "";
    private String mPriceTransport = "";
    private String mPriceReturn = "";
    private String mPriceBuyer = "";

    /**
     * Get the current instance of the presenter
     *
     * @return instance
     */
    public static AddSuccessCourierOrderPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new AddSuccessCourierOrderPresenter();
        }

        return mInstance;
    }

    /**
     * Private constructor for singleton class
     */
    private AddSuccessCourierOrderPresenter() {
        // default constructor
    }

    @Override
    public void showContent(String priceSeller, String priceTransport, String priceReturn, String priceBuyer) {
        // A null argument keeps the stored price. For example, after showContent("10", "5", "2",
        // "17"), a call to showContent(null, "6", null, null) draws "10", "6", "2", "17".
        if (priceSeller != null) {
            mPriceSeller = priceSeller;
        }

        if (priceTransport != null) {
            mPriceTransport = priceTransport;
        }

        if (priceReturn != null) {
            mPriceReturn = priceReturn;
        }

        if (priceBuyer != null) {
            mPriceBuyer = priceBuyer;
        }

        // The prices are stored even when no view is attached, so resumeContent can show them once
        // a view returns.
        if(isViewAttached()) {
            getView().showContent(mPriceSeller, mPriceTransport, mPriceReturn, mPriceBuyer);
        }
    }

    @Override
    public void resumeContent() {
        if(isViewAttached()) {
            getView().showContent(mPriceSeller, mPriceTransport, mPriceReturn, mPriceBuyer);
        }
    }

    @Override
    public void continueAction() {
        if(isViewAttached()) {
            getView().showContinue();
        }
    }
}
