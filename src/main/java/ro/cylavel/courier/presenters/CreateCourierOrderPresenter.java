/*
 * Drives a courier order form as one shared presenter that holds the order being built, the sender
 * and receiver details, the pickup dates and hour lists with the chosen index in each, and pushes
 * them to whichever view is attached. loadInit resets this state and requests the starting order,
 * whose reply chains into loadDate; choosing a date chains into loadHours. Package and weight
 * changes feed setTransportPrice, which asks the server for a price only once canShowPrice accepts
 * the local state. submitOrder runs validateFields, posts the merged order, sender and receiver
 * parameters, and sends server field errors through apiValidation to the view. mNewOrder is only
 * assigned in loadInit, and most methods dereference it without a null check, so loadInit must run
 * first.
 */
package ro.cylavel.courier.presenters;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.courier.contracts.CreateCourierOrderContract;
import ro.cylavel.courier.data.models.CourierDate;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.data.models.PersonDetails;
import ro.cylavel.courier.data.parsers.CourierJsonParser;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.presenters.BasePresenter;

/**
 * Only one instance exists, because the constructor is private and getInstance hands out the
 * static mInstance. The form state therefore outlives any single view, and resumeFields can replay
 * it onto a newly attached one.
 */
public class CreateCourierOrderPresenter extends BasePresenter<CreateCourierOrderContract.View> implements CreateCourierOrderContract.ViewActions {

    /**
     * Created lazily by getInstance and never cleared, so the order state below lasts until
     * loadInit replaces it.
     */
    private static CreateCourierOrderPresenter mInstance;

    /**
     * Sender details. loadInit replaces them with the server's parsed init data, and
     * updateSenderDetails replaces them with a PersonDetails built from the one passed in.
     */
    private PersonDetails mSenderDetails;
    private PersonDetails mReceiverDetails;
    /**
     * Start and end hour lists for the chosen date. They stay null until the first loadHours reply
     * succeeds, and loadInit does not reset them.
     */
    private ArrayList<String> mStartHours;
    private ArrayList<String> mEndHours;
    /**
     * Pickup dates from the last successful loadDate reply. loadInit sets this to an empty list so
     * selectDate rejects every index until dates arrive.
     */
    private ArrayList<CourierDate> mDates;
    private Order mNewOrder;

    /**
     * Index into mDates of the chosen date. The select methods store -1 for an invalid index, and
     * loadDate stores -1 whenever a new list arrives.
     */
    private int mSelectedDateIndex;
    /**
     * Index into mStartHours. loadHours resets it to -1 together with mSelectedEndHourIndex,
     * because the old positions do not apply to the new lists.
     */
    private int mSelectedStartHourIndex;
    private int mSelectedEndHourIndex;

    /**
     * Set just before the submit request is posted and cleared in both callbacks, so a second
     * submitOrder call during that request returns at once.
     */
    private boolean mSubmitLoading = false;


    /**
     * Returns the shared presenter, creating it on the first call. Later calls return the same
     * object.
     */
    public static CreateCourierOrderPresenter getInstance() {

        if (mInstance == null) {

            mInstance = new CreateCourierOrderPresenter();
        }

        return mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the presenter.
     */
    private CreateCourierOrderPresenter () {

    }

    /**
     * Starts a new order for the ad id. It resets the local state, then posts the id; a successful
     * reply fills the order and sender details and goes on to load pickup dates.
     */
    @Override
    public void loadInit(int adId) {

        // The fields get fresh objects before the request is sent, so while the reply is pending
        // the other methods see an empty order rather than the previous one.
        mNewOrder = new Order();
        mDates = new ArrayList<>();
        mReceiverDetails = new PersonDetails(PersonDetails.TYPE_RECEIVER);
        mSenderDetails = new PersonDetails(PersonDetails.TYPE_SENDER);

        GenericCallback localGenericCallback = new GenericCallback<String>() {

            @Override
            public void success(String result) {

                try {

                    JSONObject localJSONObject = new JSONObject(result);

                    // optBoolean treats a missing flag as false, so a reply without "success"
                    // takes the error branch. There getString throws if "message" is also missing,
                    // and the catch shows the generic error instead.
                    if (localJSONObject.optBoolean("success", false)) {

                        mNewOrder = CourierJsonParser.parseNewCourierOrder(localJSONObject);
                        // getJSONObject throws when "init" is absent. mNewOrder has already been
                        // replaced by then, and the catch block shows the generic error.
                        JSONObject localJSONInit  = localJSONObject.getJSONObject("init");
                        mSenderDetails = CourierJsonParser.parseSenderPersonDetails(localJSONInit);

                        if (isViewAttached()) {

                            getView().showInit(mNewOrder);
                            // updateSenderDetails stores the parsed details again and sends them
                            // to the view.
                            updateSenderDetails(mSenderDetails);
                        }

                        // Sits outside the view check, so dates are requested even with no view
                        // attached. It uses the printing option that came with the server's order.
                        loadDate(mNewOrder.getAWBPrintingOption());

                    } else {

                        String message = localJSONObject.getString("message");

                        if (isViewAttached()) {

                            getView().showError(message);
                        }
                    }

                } catch (JSONException ex) {

                    ex.printStackTrace();

                    if (isViewAttached()) {

                        getView().showError(App.getAppContext().getString(R.string.error));
                    }
                }
            }

            @Override
            public void failure(Exception error) {

                error.printStackTrace();

                if (isViewAttached()) {

                    getView().showError(App.getAppContext().getString(R.string.error));
                }
            }
        };

        HashMap<String, String> localParams = new HashMap<>();
        localParams.put("ad_id", String.valueOf(adId));

        // The reply arrives through the callback above. Only the ad id is sent.
        App.mApiInstance.postLoadNewOrder(localParams, localGenericCallback);
    }

    /**
     * Replays every stored value and index to the view, for example after the view is recreated.
     * The lists and indices may still be null or -1 if they were never loaded or chosen.
     */
    @Override
    public void resumeFields() {

        if (isViewAttached()) {

            getView().resumeFields(mNewOrder, mSenderDetails, mReceiverDetails, mDates, mStartHours, mEndHours, mSelectedDateIndex, mSelectedStartHourIndex, mSelectedEndHourIndex);
        }
    }
    @Override
    public void loadCitiesExcluded() {

    }

    /**
     * Records the package type, updates the view and recomputes the price. It does nothing while
     * no order exists.
     */
    @Override
    public void selectPackageType(String type) {

        if(mNewOrder!=null) {

            mNewOrder.setPackageType(type);

            // type must not be null. "small" clears all three dimensions; for example, a 40 by 30
            // by 20 package switched to small sends 0, 0, 0 to updateMetricsSizes.
            if(type.equals("small")){

                mNewOrder.setPackageHeight(0);
                mNewOrder.setPackageLength(0);
                mNewOrder.setPackageWidth(0);

            }

            if(isViewAttached()) {

                getView().updateMetricsSizes(mNewOrder.getPackageLength(), mNewOrder.getPackageWidth(), mNewOrder.getPackageHeight());
                getView().selectPackageType(type);
            }

            // getInstance returns this same presenter, so this recomputes the price from the order
            // just changed.
            getInstance().setTransportPrice();
        }
    }

    /**
     * Creates empty sender details if none exist yet, so the view always receives an object. The
     * errors map goes to the view unchanged.
     */
    @Override
    public void openSenderDetails(HashMap<String, String> errors) {

        if(mSenderDetails==null){

            mSenderDetails = new PersonDetails(PersonDetails.TYPE_SENDER);
        }

        if(isViewAttached()) {

            getView().openSenderDetails(mSenderDetails, errors);
        }

    }

    /**
     * A null argument keeps the current details but still resends them to the view. Otherwise the
     * stored value becomes a new PersonDetails built from the argument.
     */
    @Override
    public void updateSenderDetails(PersonDetails senderPersonDetails) {

        if(senderPersonDetails!=null){

            mSenderDetails = new PersonDetails(senderPersonDetails);
        }

        if(isViewAttached()) {

            getView().updateSenderDetails(mSenderDetails);
        }

    }

    /**
     * Mirrors openSenderDetails for the receiver, with TYPE_RECEIVER as the default.
     */
    @Override
    public void openReceiverDetails(HashMap<String, String> errors) {

        if(mReceiverDetails==null){

            mReceiverDetails = new PersonDetails(PersonDetails.TYPE_RECEIVER);
        }

        if(isViewAttached()) {

            getView().openReceiverDetails(mReceiverDetails, errors);
        }

    }

    /**
     * Mirrors updateSenderDetails for the receiver.
     */
    @Override
    public void updateReceiverDetails(PersonDetails receiverPersonDetails) {

        if(receiverPersonDetails!=null){

            mReceiverDetails = new PersonDetails(receiverPersonDetails);
        }

        if(isViewAttached()) {

            getView().updateReceiverDetails(mReceiverDetails);
        }

    }

    /**
     * The printing option is stored, and the dates reloaded, only while a view is attached.
     * Without a view the call changes nothing.
     */
    @Override
    public void selectPrintType(String type) {

        if(isViewAttached()) {

            mNewOrder.setAWBPrintingOption(type);
            loadDate(type);
            getView().selectPrintType(type);
        }
    }

    /**
     * Requests the pickup dates for a printing option and replaces mDates when the reply succeeds.
     */
    @Override
    public void loadDate(String print) {

        GenericCallback localGenericCallback = new GenericCallback<String>() {

            @Override
            public void success(String result) {

                try {

                    JSONObject localJSONObject = new JSONObject(result);

                    // getBoolean throws when "success" is missing, and the catch only logs it. A
                    // false flag or a failed request leaves the previous dates and selection in
                    // place.
                    if (localJSONObject.getBoolean("success")) {

                        JSONArray localJSONArray = localJSONObject.getJSONArray("dates");
                        mDates = CourierJsonParser.parseCourierDates(localJSONArray);

                        // The old index would point into the replaced list, so the selection is
                        // cleared until selectDate runs again.
                        mSelectedDateIndex = -1;

                        if (isViewAttached()) {

                            getView().showDate(mDates);
                        }
                    }

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            @Override
            public void failure(Exception error) {

            }
        };

        HashMap<String, String> localParams = new HashMap<>();
        localParams.put("print", print);

        App.mApiInstance.postCourierDates(localParams, localGenericCallback);
    }

    /**
     * Stores a valid date choice and requests the hours for that date's tag.
     */
    @Override
    public void selectDate(int index) {

        // With three dates, index 2 is accepted, while 3 or -1 sets the index to -1 and leaves the
        // order's pickup date as it was.
        if(mDates!=null && index < mDates.size() && index>=0) {

            mSelectedDateIndex = index;
            mNewOrder.setPickupPackageDate(mDates.get(index).getTag());
            // The hour lists and hour indices stay as they were until this reply arrives.
            loadHours(mDates.get(index).getTag());

        } else {

            mSelectedDateIndex = -1;
        }
    }

    /**
     * Accepts only an index inside the current start-hour list. For example, with four hours,
     * index 4 stores -1 and leaves the order's start time unchanged.
     */
    @Override
    public void selectStartHour(int index) {

        if(mStartHours!=null && !mStartHours.isEmpty() && index>=0 && index<mStartHours.size()) {

            mSelectedStartHourIndex = index;
            mNewOrder.setPickupStartTime(mStartHours.get(index));

        } else {

            mSelectedStartHourIndex = -1;
        }
    }

    /**
     * Same bounds rule as selectStartHour, applied to the end-hour list.
     */
    @Override
    public void selectEndHour(int index) {

        if(mEndHours!=null && !mEndHours.isEmpty() && index>=0 && index<mEndHours.size()) {

            mSelectedEndHourIndex = index;
            mNewOrder.setPickupEndTime(mEndHours.get(index));

        } else {

            mSelectedEndHourIndex = -1;
        }
    }

    /**
     * Requests the start and end hours for a date tag. A successful reply replaces both lists.
     */
    @Override
    public void loadHours(String date) {

        GenericCallback localGenericCallback = new GenericCallback<String>() {

            @Override
            public void success(String result) {

                try {

                    JSONObject localJSONObject = new JSONObject(result);

                    // A missing "hours" object or a missing array throws; the catch only logs it,
                    // and the old lists stay. Request failures are ignored as well.
                    if (localJSONObject.getBoolean("success")) {

                        JSONObject localJSONHours = localJSONObject.getJSONObject("hours");
                        mStartHours = CourierJsonParser.parseCourierHours(localJSONHours.getJSONArray("start_times"));
                        mEndHours = CourierJsonParser.parseCourierHours(localJSONHours.getJSONArray("end_times"));

                        mSelectedEndHourIndex = -1;
                        mSelectedStartHourIndex = -1;

                        if (isViewAttached()) {

                            getView().showHours(mStartHours, mEndHours);
                        }
                    }

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            @Override
            public void failure(Exception error) {

            }
        };

        HashMap<String, String> localParams = new HashMap<>();
        localParams.put("date", date);

        App.mApiInstance.postCourierHours(localParams, localGenericCallback);
    }

    /**
     * Like selectPrintType, the return type is stored only while a view is attached.
     */
    @Override
    public void selectReturnType(String type) {

        if(isViewAttached() && getView()!=null) {

            mNewOrder.setReturnType(type);
            getView().selectReturnType(type);
        }
    }

    /**
     * Asks the server for prices when canShowPrice accepts the order. Otherwise it shows "?" for
     * all four prices.
     */
    @Override
    public void setTransportPrice() {

        if (canShowPrice()){

            // The view is sent prices only when the reply's success flag is true and a view is
            // attached, because both are checked in one condition.
            GenericCallback localGenericCallback = new GenericCallback<String>() {

                @Override
                public void success(String result) {

                    try {

                        JSONObject localJSONObject = new JSONObject(result);

                        if (localJSONObject.getBoolean("success") && isViewAttached()) {

                            // Each price falls back to "?" when its key is missing or holds the
                            // text "false". For example, {"total":"false"} shows "?" as the total.
                            String totalPrice = (localJSONObject.has("total") && !localJSONObject.getString("total").equals("false")) ? localJSONObject.getString("total") : "?";
                            String transportPrice = (localJSONObject.has("transport") && !localJSONObject.getString("transport").equals("false")) ? localJSONObject.getString("transport") : "?";
                            String envelopePrice = (localJSONObject.has("ramburs_transport_price") && !localJSONObject.getString("ramburs_transport_price").equals("false")) ? localJSONObject.getString("ramburs_transport_price") : "?";
                            String productPrice = (localJSONObject.has("product") && !localJSONObject.getString("product").equals("false")) ? localJSONObject.getString("product") : "?";

                            if(mNewOrder!=null) {

                                try {

                                    // A comma decimal becomes a dot, so "12,50" is stored as 12.5.
                                    // "?" fails to parse; the catch logs it and the order keeps
                                    // its earlier value. Each price has its own try, so one bad
                                    // value does not block the others.
                                    productPrice = productPrice.replace(",", ".");
                                    mNewOrder.setReturnPrice(Float.parseFloat(productPrice));

                                } catch (NumberFormatException localNumberFormatException) {

                                    localNumberFormatException.printStackTrace();
                                }

                                try {

                                    transportPrice = transportPrice.replace(",", ".");
                                    mNewOrder.setTransportPrice(Float.parseFloat(transportPrice));

                                } catch (NumberFormatException localNumberFormatException) {

                                    localNumberFormatException.printStackTrace();
                                }

                                try {

                                    envelopePrice = envelopePrice.replace(",", ".");
                                    mNewOrder.setReturnEnvelopePrice(Float.parseFloat(envelopePrice));

                                } catch (NumberFormatException localNumberFormatException) {

                                    localNumberFormatException.printStackTrace();
                                }
                            }

                            if(getView()!=null) {

                                // The view receives the dot-normalised strings, so "12,50" is
                                // shown as "12.50".
                                getView().showTransportPrice(totalPrice, transportPrice, envelopePrice, productPrice);
                            }
                        }

                    } catch (JSONException localJSONException) {

                        localJSONException.printStackTrace();
                    }
                }

                @Override
                public void failure(Exception error) {

                }
            };

            // The order's price parameters are extended with both city ids. canShowPrice has
            // already checked that neither id is null or empty.
            HashMap<String, String> localParams = mNewOrder.getTransportPriceParams();
            localParams.put("sender_location_city_id", mSenderDetails.getCityId());
            localParams.put("receiver_location_city_id", mReceiverDetails.getCityId());

            App.mApiInstance.postCourierTransportPrice(localParams, localGenericCallback);

        } else {

            getView().showTransportPrice("?", "?", "?", "?");
        }
    }

    /**
     * Runs every check without stopping early, clearing the flag for each failure. It dereferences
     * mNewOrder and both detail objects, so all three must exist.
     */
    private boolean canShowPrice () {

        boolean canShowPrice = mNewOrder.isAWBEmptyValid();

        if(mSenderDetails.getCityId()==null || mSenderDetails.getCityId().isEmpty()) {

            canShowPrice = false;
        }

        if(mReceiverDetails.getCityId()==null || mReceiverDetails.getCityId().isEmpty()) {

            canShowPrice = false;
        }

        if(!mNewOrder.isPackagesNumberMinValid()) {

            canShowPrice = false;
        }

        if(!mNewOrder.isWeightMinValid() || !mNewOrder.isWeightMaxValid()) {

            canShowPrice = false;
        }

        if(!mNewOrder.isReturnPriceMaxValid()) {

            canShowPrice = false;
        }

        if(mNewOrder.getReturnType()==null || mNewOrder.getReturnType().isEmpty()){

            canShowPrice = false;
        }

        // Length, width and height limits apply only when the order reports that extra size is
        // required. Otherwise the dimensions do not affect the result.
        if(mNewOrder.isExtraSizeRequiredValid()) {

            if(!mNewOrder.isLengthMaxValid() || !mNewOrder.isLengthMinValid()) {

                canShowPrice = false;
            }

            if(!mNewOrder.isWidthMaxValid() || !mNewOrder.isWidthMinValid()) {

                canShowPrice = false;
            }

            if(!mNewOrder.isHeightMaxValid() || !mNewOrder.isHeightMinValid()) {

                canShowPrice = false;
            }
        }

        return canShowPrice;
    }

    /**
     * Maps the server's per-field error messages onto the view's validate methods, then gathers
     * sender and receiver errors by key prefix.
     */
    private void apiValidation (JSONObject errors) {

        if(errors!=null && isViewAttached() && getView()!=null) {

            // show is true only for the first field error reported in the order below; each
            // handled error clears it. For example, errors on weight and date pass true to
            // validateWeight and false to validateDate.
            boolean show = true;

            if(errors.has("package_type")) {

                try {

                    getView().validatePackageType(errors.getString("package_type"), true);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                    // If package_type cannot be read as a string, show stays true and the next
                    // field error gets it instead.
                    show = true;
                }
            }

            if(errors.has("weight")) {

                try {

                    getView().validateWeight(errors.getString("weight"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("ramburs")) {

                try {

                    getView().validateReturnPrice(errors.getString("ramburs"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("nr_packages")) {

                try {

                    getView().validatePackagesNumber(errors.getString("nr_packages"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("package_content")) {

                try {

                    getView().validatePackageContent(errors.getString("package_content"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("package_length")) {

                try {

                    getView().validateLength(errors.getString("package_length"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("package_width")) {

                try {

                    getView().validateWidth(errors.getString("package_width"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("package_height")) {

                try {

                    getView().validateHeight(errors.getString("package_height"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("date")) {

                try {

                    getView().validateDate(errors.getString("date"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("time_start")) {

                try {

                    getView().validateStartHour(errors.getString("time_start"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("time_end")) {

                try {

                    getView().validateEndHour(errors.getString("time_end"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("payment_type")) {

                try {

                    getView().validateReturnType(errors.getString("payment_type"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("iban")) {

                try {

                    getView().validateIban(errors.getString("iban"), show);
                    show = false;

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            // declared_value and terms_and_conditions receive the current show value but do not
            // clear it.
            if(errors.has("declared_value")) {

                try {

                    getView().validateAssurancePackageAmount(errors.getString("declared_value"), show);

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            if(errors.has("terms_and_conditions")) {

                try {

                    getView().validateTerms(errors.getString("terms_and_conditions"), show);

                } catch (JSONException localJSONException) {

                    localJSONException.printStackTrace();
                }
            }

            // Person errors always pass true, however many field errors came before them. The view
            // call is skipped when no key matches.
            HashMap<String, String> senderValidation = validateApiPerson("sender_", errors);

            if(!senderValidation.isEmpty()) {

                getView().validateSenderPerson(senderValidation, true);
            }

            HashMap<String, String> receiverValidation = validateApiPerson("receiver_", errors);

            if(!receiverValidation.isEmpty()) {

                getView().validateReceiverPerson(receiverValidation, true);
            }
        }
    }

    /**
     * Collects every error key that contains the prefix anywhere, not only at the start, together
     * with its message read through optString. The result is empty when nothing matches.
     */
    private HashMap<String, String> validateApiPerson (String localPrefix, JSONObject errors) {

        HashMap<String, String> localValidation = new HashMap<>();

        for (Iterator<String> it = errors.keys(); it.hasNext();) {

            String key = it.next();

            if (key.contains(localPrefix)){

                localValidation.put(key, errors.optString(key));
            }
        }

        return localValidation;
    }

    /**
     * Validates locally and, only if that passes, posts the whole order. The reply leads to
     * showAfterSubmit, field errors or a message.
     */
    @Override
    public void submitOrder(Context context) {

        // Ignores repeat calls while a submit request is still pending.
        if(mSubmitLoading) return;

        if (validateFields(context)) {

            GenericCallback localGenericCallback = new GenericCallback<String>() {

                @Override
                public void success(String result) {

                    try {

                        JSONObject localJSONObject = new JSONObject(result);

                        if(localJSONObject.getBoolean("success")) {

                            if(isViewAttached()) {

                                getView().showAfterSubmit(mNewOrder);
                            }

                        } else {

                            // A failed reply with an "errors" object goes to per-field validation.
                            // Without one, optString yields an empty message when "message" is
                            // also missing.
                            JSONObject errors = localJSONObject.optJSONObject("errors");

                            if(errors!=null) {

                                apiValidation(errors);

                            } else {

                                String message = localJSONObject.optString("message");

                                if(isViewAttached()) {

                                    getView().showError(message);
                                }
                            }
                        }

                    } catch (JSONException localJSONException) {

                        localJSONException.printStackTrace();
                    }

                    // Outside the try, so the guard is cleared even when the reply cannot be
                    // parsed.
                    mSubmitLoading = false;
                }

                @Override
                public void failure(Exception error) {

                    error.printStackTrace();

                    if(isViewAttached()) {

                        getView().showError(App.getAppContext().getString(R.string.error));
                    }

                    mSubmitLoading = false;
                }
            };

            // putAll overwrites equal keys, so sender parameters win over order ones and receiver
            // parameters win over both.
            HashMap<String,String> localParams = mNewOrder.getParams();
            localParams.putAll(mSenderDetails.getParams());
            localParams.putAll(mReceiverDetails.getParams());

            // Set before posting, so a submitOrder call made while the request runs is rejected.
            mSubmitLoading = true;
            App.mApiInstance.postSubmitCourier(localParams, localGenericCallback);
        }
    }

    /**
     * Checks the order field by field, showing a message for each failure and clearing fields that
     * pass. It returns whether every check held.
     */
    private boolean validateFields (Context context) {

        if(!isViewAttached()) {

            // Without a view no checks run, and the submit goes ahead.
            return true;
        }

        // localCheck is the overall result and also marks whether the next error is the first one;
        // localFieldCheck tracks whether the current field passed, to clear its error
        boolean localCheck = true;
        boolean localFieldCheck = true;

        if(!mNewOrder.isWeightMinValid()){

            getView().validateWeight(context.getString(R.string.weight_min_length_validation), true);
            localCheck = false;
            localFieldCheck = false;
        }

        if(!mNewOrder.isWeightMaxValid()){

            // If both weight checks fail, the min message is sent with true and the max message
            // with false, because localCheck is already false by then.
            getView().validateWeight(context.getString(R.string.weight_max_length_validation), localCheck);
            localCheck = false;
            localFieldCheck = false;
        }

        if(localFieldCheck){

            getView().validateWeight(null, false);
        }

        localFieldCheck = true;

        if(!mNewOrder.isReturnPriceMaxValid()){

            getView().validateReturnPrice(context.getString(R.string.package_return_price_max_validation), localCheck);
            localCheck = false;
            localFieldCheck = false;
        }

        if(!mNewOrder.isReturnPriceMinValid()){

            getView().validateReturnPrice(context.getString(R.string.package_return_price_min_validation), localCheck);
            localCheck = false;
            localFieldCheck = false;
        }

        if(localFieldCheck){

            getView().validateReturnPrice(null, false);
        }

        // An empty package type fails validation without showing any message.
        if(!mNewOrder.isPackageTypeEmptyValid()){

            localCheck = false;
        }

        localFieldCheck = true;

        if(!mNewOrder.isPackagesNumberMinValid()){

            getView().validatePackagesNumber(context.getString(R.string.packages_number_min_validation), localCheck);
            localCheck = false;
            localFieldCheck = false;
        }

        if(localFieldCheck){

            getView().validatePackagesNumber(null,false);
        }

        localFieldCheck = true;

        if(!mNewOrder.isPackageContentMaxValid()){

            getView().validatePackageContent(context.getString(R.string.packages_content_max_validation), localCheck);
            localCheck = false;
            localFieldCheck = false;
        }

        if(!mNewOrder.isPackageContentEmptyValid()){

            getView().validatePackageContent(context.getString(R.string.packages_content_empty_validation), localCheck);
            localCheck = false;
            localFieldCheck = false;
        }

        if(localFieldCheck){

            getView().validatePackageContent(null,false);
        }
        // Cleared unconditionally, because no local rule exists for the insured amount.
        getView().validateAssurancePackageAmount(null, false);

        if(mNewOrder.isExtraSizeRequiredValid()) {

            localFieldCheck = true;

            // else-if gives the max message priority, so each dimension shows at most one message.
            if (!mNewOrder.isLengthMaxValid()) {

                getView().validateLength(context.getString(R.string.package_length_max_validation), localCheck);
                localCheck = false;
                localFieldCheck = false;

            } else if (!mNewOrder.isLengthMinValid()) {

                getView().validateLength(context.getString(R.string.package_length_min_validation), localCheck);
                localCheck = false;
                localFieldCheck = false;
            }

            if (localFieldCheck) {

                getView().validateLength(null, false);
            }

            localFieldCheck = true;

            if (!mNewOrder.isWidthMaxValid()) {

                getView().validateWidth(context.getString(R.string.package_width_max_validation), localCheck);
                localCheck = false;
                localFieldCheck = false;

            } else if (!mNewOrder.isWidthMinValid()) {

                getView().validateWidth(context.getString(R.string.package_width_min_validation), localCheck);
                localCheck = false;
                localFieldCheck = false;
            }

            if (localFieldCheck) {

                getView().validateWidth(null, false);
            }

            localFieldCheck = true;

            if (!mNewOrder.isHeightMaxValid()) {

                getView().validateHeight(context.getString(R.string.package_heigth_max_validation), localCheck);
                localCheck = false;
                localFieldCheck = false;

            } else if (!mNewOrder.isHeightMinValid()) {

                getView().validateHeight(context.getString(R.string.package_heigth_min_validation), localCheck);
                localCheck = false;
                localFieldCheck = false;
            }

            if (localFieldCheck) {

                getView().validateHeight(null, false);
            }
        }

        // A return type that is not set skips the IBAN check.
        if ("fan_account".equals(mNewOrder.getReturnType())) {

            localFieldCheck = true;

            if (!mNewOrder.isIbanEmptyValid()) {

                getView().validateIban(context.getString(R.string.iban_empty_validation), localCheck);

                localCheck = false;
                localFieldCheck = false;
            }

            if (localFieldCheck) {

                getView().validateIban(null, false);
            }
        }

        if (!mNewOrder.isTermsCheck()) {

            // Always passes true, even when an earlier field failed. It takes its text from the
            // application context rather than the context argument.
            getView().validateTerms(App.getAppContext().getString(R.string.terms_validation_checked),true);
            localCheck = false;

        } else {

            getView().validateTerms(null, false);
        }

        return localCheck;
    }

    /**
     * Returns true when Float.parseFloat accepts the text and false on NumberFormatException; for
     * example, "12.5" passes and "12,5" fails. Callers parse the value a second time to use it.
     */
    private boolean isFloatValid(String value) {

        try {

            Float.parseFloat(value);
            return true;

        } catch (NumberFormatException localNumberFormatException) {

            localNumberFormatException.printStackTrace();
            return false;
        }
    }

    /**
     * Parses and stores the weight, picks the package type from it and clears or sets the weight
     * error. On a parse failure the stored weight is left unchanged.
     */
    @Override
    public void setWeight(String value) {

        if (value != null) {

            value = value.replace("\\.", "");
        }

        if (isFloatValid(value)) {

            float localWeight = Float.parseFloat(value);
            mNewOrder.setPackageWeight(localWeight);

            // 10 or more selects "big". A smaller weight such as 9.5 selects "small", which also
            // zeroes the dimensions. Either choice also recomputes the price.
            if(localWeight>=10) {

                CreateCourierOrderPresenter.getInstance().selectPackageType("big");
            } else {

                CreateCourierOrderPresenter.getInstance().selectPackageType("small");
            }

            if(isViewAttached()) {

                getView().validateWeight(null, false);
            }

        } else {

            if(isViewAttached()){

                getView().validateWeight(App.getAppContext().getString(R.string.incorrect_value), false);
            }
        }
    }

    /**
     * Stores the return price only with a view attached. A zero price enables the account return
     * type; any other value, such as 25.5, disables it.
     */
    @Override
    public void setReturnPrice(String value) {

        if(isViewAttached() && getView()!=null) {

            if (isFloatValid(value)) {

                mNewOrder.setReturnPrice(Float.parseFloat(value));

                if(mNewOrder.getReturnPrice()==0) {

                    getView().enableReturnTypeAccount();
                } else {

                    getView().disableReturnTypeAccount();
                }

                getView().validateReturnPrice(null, false);

            } else {

                getView().validateReturnPrice(App.getAppContext().getString(R.string.incorrect_value), false);
            }

        }
    }

    /**
     * Removes dots before parsing as an integer, so "1.000" is stored as 1000. A null value leaves
     * the count unchanged.
     */
    @Override
    public void setPackagesNumber(String value) {

        if (value != null) {

            value = value.replace(".", "");
        }

        if (value != null) {

            mNewOrder.setPackagesNumber(Integer.parseInt(value));
        }
    }

    /**
     * Stored as given, without validation. validateFields checks its length and emptiness later.
     */
    @Override
    public void setPackageDetails(String value) {

        mNewOrder.setPackageContent(value);
    }

    /**
     * The length is stored only while a view is attached. A value that fails isFloatValid shows
     * the incorrect-value message and keeps the old length.
     */
    @Override
    public void setLength(String value) {

        if (value != null) {

            value = value.replace("\\.", "");
        }

        if(isViewAttached() && getView()!=null) {

            if (isFloatValid(value)) {

                mNewOrder.setPackageLength(Float.parseFloat(value));
                getView().validateLength(null, false);

            } else {

            getView().validateLength(App.getAppContext().getString(R.string.incorrect_value), false);
            }
        }
    }

    /**
     * Same rules as setLength, applied to the width.
     */
    @Override
    public void setWidth(String value) {

        if (value != null) {

            value = value.replace("\\.", "");
        }

        if(isViewAttached() && getView()!=null) {

            if (isFloatValid(value)) {

                mNewOrder.setPackageWidth(Float.parseFloat(value));
               getView().validateWidth(null, false);

            } else if(isViewAttached()){

                getView().validateWidth(App.getAppContext().getString(R.string.incorrect_value), false);
            }
        }
    }

    /**
     * Same rules as setLength, applied to the height.
     */
    @Override
    public void setHeight(String value) {

        if (value != null) {

            value = value.replace("\\.", "");
        }

        if(isViewAttached() && getView()!=null) {

            if (isFloatValid(value)) {

                mNewOrder.setPackageHeight(Float.parseFloat(value));
                getView().validateHeight(null, false);

            } else {

                getView().validateHeight(App.getAppContext().getString(R.string.incorrect_value), false);

            }
        }
    }

    /**
     * Applies form values by key, ignoring keys not listed below. For each key it handles, the
     * value must not be null.
     */
    @Override
    public void setNewOrderParameters(HashMap<String, String> map) {

        Set localSet = map.keySet();

        for (Iterator it = localSet.iterator(); it.hasNext();) {

            String key = (String)it.next();

            switch(key) {

                case "print":

                    mNewOrder.setAWBPrintingOption(map.get(key));

                    break;

                case "iban":

                    mNewOrder.setIBAN(map.get(key));

                    break;

                case "weight":

                    // An empty or unparsable number is stored as -1 rather than kept. For example,
                    // "abc" for weight stores -1, which the later range checks can then reject.
                    if(!map.get(key).isEmpty() && isFloatValid(map.get(key))) {

                        mNewOrder.setPackageWeight(Float.valueOf(map.get(key)));
                    }else{
                        mNewOrder.setPackageWeight(-1);
                    }

                    break;

                case "ramburs_price":

                    if(!map.get(key).isEmpty() && isFloatValid(map.get(key))) {

                        mNewOrder.setReturnPrice(Float.valueOf(map.get(key)));

                    }else{
                        mNewOrder.setReturnPrice(-1);
                    }

                    break;

                case "nr_packages":

                    // The packages count is not checked with isFloatValid first; only an empty
                    // value maps to -1.
                    if(!map.get(key).isEmpty() ) {

                        mNewOrder.setPackagesNumber(Integer.valueOf(map.get(key)));

                    }else{
                        mNewOrder.setPackagesNumber(-1);
                    }

                    break;

                case "package_content":

                    mNewOrder.setPackageContent(map.get(key));

                    break;

                case "package_length":

                    if(!map.get(key).isEmpty() && isFloatValid(map.get(key))) {

                    mNewOrder.setPackageLength(Float.valueOf(map.get(key)));

                    }else{
                    mNewOrder.setPackageLength(-1);
                }

                    break;

                case "package_width":

                    if(!map.get(key).isEmpty() && isFloatValid(map.get(key))) {

                    mNewOrder.setPackageWidth(Float.valueOf(map.get(key)));

                    }else{
                    mNewOrder.setPackageWidth(-1);
                }

                    break;

                case "package_height":

                    if(!map.get(key).isEmpty() && isFloatValid(map.get(key))) {

                    mNewOrder.setPackageHeight(Float.valueOf(map.get(key)));

                    }else{
                    mNewOrder.setPackageHeight(-1);
                }

                    break;

                case "date":

                    mNewOrder.setPickupPackageDate(map.get(key));

                    break;

                case "time_start":

                    mNewOrder.setPickupStartTime(map.get(key));

                    break;

                case "time_end":

                    mNewOrder.setPickupEndTime(map.get(key));

                    break;

                case "payment_type":

                    mNewOrder.setReturnType(map.get(key));

                    break;

                case "terms_and_conditions":

                    // Boolean.valueOf gives true only for "true", ignoring case. Any other
                    // non-empty text, like an empty one, stores false.
                    if(!map.get(key).isEmpty() ) {

                        mNewOrder.setTermsCheck(Boolean.valueOf(map.get(key)));

                    }else{
                        mNewOrder.setTermsCheck(false);
                    }

                    break;

                case "package_type":

                    mNewOrder.setPackageType(map.get(key));

                    break;
            }
        }
    }

    /**
     * Does nothing before loadInit has created an order.
     */
    @Override
    public void setTermCond(boolean check) {

        if(mNewOrder!=null) {

            mNewOrder.setTermsCheck(check);
        }
    }

    /**
     * Stores the original text once it parses as a float, not a parsed number. Nothing is stored
     * without a view.
     */
    @Override
    public void setAssuranceAmount(String value) {

        if(isViewAttached() && getView()!=null) {

            if (isFloatValid(value)) {

                mNewOrder.setAssurancePackageAmount(value);

                getView().validateAssurancePackageAmount(null, false);

            } else {

                getView().validateAssurancePackageAmount(App.getAppContext().getString(R.string.incorrect_value), false);
            }
        }
    }

    /**
     * Passes the flag straight to the order; mNewOrder must already exist.
     */
    @Override
    public void setVerifyPackage(boolean verifyPackage) {

        mNewOrder.setVerifyPackageState(verifyPackage);
    }
}
