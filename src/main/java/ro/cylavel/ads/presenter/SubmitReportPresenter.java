/*
 * Validates a report form and sends it to the API for one ad. setAdId and setReason store state on
 * the single shared instance, and submit depends on that state. submit runs canSubmit, which
 * pushes per-field error codes to the view, then builds the request map and hands it to reportAd.
 * The response callback shows any server message, then either signals completion or routes server
 * errors by key to the email, additional-info or general displays. A transport failure shows a
 * generic error with code -1.
 */
package ro.cylavel.ads.presenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.ads.contract.SubmitReportContract;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.errors.Error;
import ro.cylavel.utilities.errors.ErrorParser;
import ro.cylavel.utilities.presenters.BasePresenter;

public class SubmitReportPresenter extends BasePresenter<SubmitReportContract.View> implements
        SubmitReportContract.ViewActions {
    private static SubmitReportPresenter mInstance;
    private String adId;
    /**
     * -1 means no reason set; submit sends it as "-1" if setReason was never called.
     */
    private int mReason = -1;

    public static SubmitReportPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new SubmitReportPresenter();
        }
        return mInstance;
    }

    private SubmitReportPresenter() {

    }

    @Override
    public void setReason(int reason) {
        this.mReason = reason;
    }

    @Override
    public boolean canSubmit(String email, String additionalInfo) {
        if (!isViewAttached()) {
            return false;
        }
        // The code passed to invalidEmail is 0 for a valid address, 1 for an empty one and 2 for a
        // malformed one, and the view is told in every case, including 0.
        boolean canSubmit = true;
        int error = 0;
        if (email.isEmpty()) {
            error = 1;
            canSubmit = false;
        } else if (!Utils.isEmailValid(email)) {
            error = 2;
            canSubmit = false;
        }
        getView().invalidEmail(error);
        // Reset is needed because the check below assigns only on failure, so without it an email
        // code such as 2 would be passed to invalidAdditionalInfo.
        error = 0;
        // Additional info is required only for reason 6: reason 6 with "" gives code 1 and false,
        // while reason 3 with "" passes.
        if (mReason == 6 && additionalInfo.isEmpty()) {
            canSubmit = false;
            error = 1;
        }
        getView().invalidAdditionalInfo(error);
        return canSubmit;
    }

    @Override
    public void submit(String email, String additionalInfo) {
        // canSubmit also refreshes the field errors on the view, so a blocked submit still shows
        // them; with no view attached it returns false and nothing is sent.
        if (canSubmit(email, additionalInfo)) {
            GenericCallback callback = new GenericCallback<String>() {
                @Override
                public void success(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);

                        // A missing status counts as "error", so such a body goes to the errors
                        // branch.
                        String status = responseJson.optString("status", "error");
                        String message = responseJson.optString("message", "");
                        // The message is shown before branching, so it appears for both success
                        // and error responses.
                        if (!message.isEmpty() && isViewAttached()) {
                            getView().showMessage(message);
                        }
                        if (status.equals("success")) {
                            if (isViewAttached()) {
                                getView().submitDone();
                            }
                        } else {
                            // getJSONArray throws JSONException when "errors" is absent; the catch
                            // below only logs it and the view gets no feedback.
                            JSONArray errors = responseJson.getJSONArray("errors");

                            ArrayList<Error> parsedErrors = ErrorParser.parseErrors(errors);
                            if (isViewAttached() && !parsedErrors.isEmpty()) {
                                for (int i = 0; i < parsedErrors.size(); i++) {
                                    // Keys other than these three are ignored, and each error with
                                    // a matching key calls the view in turn.
                                    switch (parsedErrors.get(i).getKey()) {
                                        case "email":
                                            getView().invalidEmail(parsedErrors.get(i).getMessage());
                                            break;
                                        case "additional_info":
                                            getView().invalidAdditionalInfo(parsedErrors.get(i).getMessage());
                                            break;
                                        case "general":
                                            getView().showError(parsedErrors.get(i).getMessage());
                                            break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void failure(Exception e) {
                    e.printStackTrace();
                    if (isViewAttached()) {
                        // -1 goes to the numeric showError for transport failures, while server
                        // errors use the message overload.
                        getView().showError(-1);
                    }
                }
            };
            // All values are sent as strings; adId has no default here, so it is null if setAdId
            // was never called.
            HashMap<String, String> params = new HashMap<>();
            params.put("reason", String.valueOf(mReason));
            params.put("ad_id", adId);
            params.put("email", email);
            params.put("additional_info", additionalInfo);
            App.mApiInstance.reportAd(params, callback);
        }
    }

    @Override
    public void setAdId(String adId) {
        this.adId = adId;
    }
}
