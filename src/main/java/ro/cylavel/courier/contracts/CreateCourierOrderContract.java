/*
 * Declares the courier order form. The ViewActions side receives raw field text, person details,
 * pick indexes and the final submit; the View side gets lists to pick from, one validate call per
 * field and the results to show. Sender and receiver details travel with a map of field errors in
 * both directions.
 */
package ro.cylavel.courier.contracts;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.courier.data.models.CourierDate;
import ro.cylavel.courier.data.models.Order;
import ro.cylavel.courier.data.models.PersonDetails;
import ro.cylavel.utilities.interfaces.BaseView;

public class CreateCourierOrderContract {

    public interface View extends BaseView {
        void showLoading();

        void showEmpty();

        void showError(String errorMsg);

        void showInit(Order order);

        /**
         * Restores the whole form at once, the three picks given as ints alongside the lists they
         * choose from.
         */
        void resumeFields(Order order, PersonDetails sender, PersonDetails receiver, ArrayList<CourierDate> dates,
                          ArrayList<String> startHours, ArrayList<String> endHours, int selectedDateId,
                          int selectedStartHourId, int selectedEndHourId);

        /**
         * Sizes come back as floats, while setLength, setWidth and setHeight hand them in as text.
         */
        void updateMetricsSizes(float length, float width, float height);

        void selectPackageType(String pkgType);

        void openSenderDetails(PersonDetails details, HashMap<String, String> errors);

        void updateSenderDetails(PersonDetails details);

        void openReceiverDetails(PersonDetails details, HashMap<String, String> errors);

        void updateReceiverDetails(PersonDetails details);

        void selectPrintType(String type);

        void showDate(ArrayList<CourierDate> dates);

        void showHours(ArrayList<String> startHours, ArrayList<String> endHours);

        void setSelectedDate(int selectedDatePos);

        void setSelectedStartHour(int selectedStartHour);

        void setSelectedEndHour(int selectedEndHour);

        void selectReturnType(String type);

        void showTransportPrice(String sellerPrice, String transportPrice, String returnPrice, String buyerPrice);

        /**
         * Each field check gets an error text and a scroll flag, one method per field.
         */
        void validatePackageType(String error, boolean scroll);

        void validateWeight(String error, boolean scroll);

        void validateReturnPrice(String error, boolean scroll);

        void validatePackageContent(String error, boolean scroll);

        void validatePackagesNumber(String error, boolean scroll);

        void validateIban(String error, boolean scroll);

        void validateLength(String error, boolean scroll);

        void validateWidth(String error, boolean scroll);

        void validateHeight(String error, boolean scroll);

        void validateDate(String error, boolean scroll);

        void validateStartHour(String error, boolean scroll);

        void validateEndHour(String error, boolean scroll);

        void validateAssurancePackageAmount(String error, boolean scroll);

        void validateReturnType(String error, boolean scroll);

        void validateTerms(String error, boolean scroll);

        /**
         * Person checks differ: a map of field errors plus a validity flag instead of one text.
         */
        void validateSenderPerson(HashMap<String, String> errors, boolean valid);

        void validateReceiverPerson(HashMap<String, String> errors, boolean valid);

        void showAfterSubmit(Order order);

        void disableReturnTypeAccount();

        void enableReturnTypeAccount();
    }

    public interface ViewActions {
        void loadInit(int adId);

        void resumeFields();

        void loadCitiesExcluded();

        void selectPackageType(String type);

        void openSenderDetails(HashMap<String, String> errors);

        void updateSenderDetails(PersonDetails senderPersonDetails);

        void openReceiverDetails(HashMap<String, String> errors);

        void updateReceiverDetails(PersonDetails receiverPersonDetails);

        void selectPrintType(String type);

        /**
         * Takes the print type as text, the same kind of value selectPrintType gets.
         */
        void loadDate(String print);

        /**
         * Picks arrive as int indexes, while loadHours takes its date as a String.
         */
        void selectDate(int index);

        void selectStartHour(int index);

        void selectEndHour(int index);

        void loadHours(String date);

        void selectReturnType(String type);

        void setTransportPrice();

        /**
         * The only action given a Context.
         */
        void submitOrder(Context context);

        /**
         * Field setters take the raw text; any parsing belongs to the implementer.
         */
        void setWeight(String value);

        void setReturnPrice(String value);

        void setPackagesNumber(String value);

        void setPackageDetails(String value);

        void setLength(String value);

        void setWidth(String value);

        void setHeight(String value);

        /**
         * Takes a map of String parameters, the same form PersonDetailsContract uses for its
         * inputs.
         */
        void setNewOrderParameters(HashMap<String, String> map);

        void setTermCond(boolean check);

        void setAssuranceAmount(String value);

        void setVerifyPackage(boolean verifyPackage);
    }
}
