/*
 * Lazily created shared presenter that stores the ad being reported and, once a reason is picked,
 * asks the attached view to open the submit screen with that reason and ad id. setAdId should run
 * first, or the id passed on is the empty default.
 */
package ro.cylavel.ads.presenter;

import ro.cylavel.ads.contract.ChooseReasonContract;
import ro.cylavel.utilities.presenters.BasePresenter;

public class ChooseReasonPresenter extends BasePresenter<ChooseReasonContract.View> implements
        ChooseReasonContract.ViewActions {
    private static ChooseReasonPresenter mInstance;
    private String adId = "";

    public static ChooseReasonPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new ChooseReasonPresenter();
        }
        return mInstance;
    }

    private ChooseReasonPresenter() {

    }

    @Override
    public void setAdId(String adId) {
        this.adId = adId;
    }

    @Override
    public void openSubmitScreen(int reason) {
        // A reason of -1 counts as nothing chosen, so no screen opens.
        if (isViewAttached() && reason != -1) {
            getView().showSubmitScreen(reason, adId);
        }
    }
}
