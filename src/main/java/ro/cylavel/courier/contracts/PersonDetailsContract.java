/*
 * Declares the person details form. Inputs travel as a String map; each field has its own result
 * calls on the View, and the location arrives as City and County objects but goes back to the View
 * as two strings.
 */
package ro.cylavel.courier.contracts;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.courier.data.models.PersonDetails;
import ro.cylavel.location.data.models.City;
import ro.cylavel.location.data.models.County;
import ro.cylavel.utilities.interfaces.BaseView;

public class PersonDetailsContract {

    public interface View extends BaseView {
        void updatePersonDetails(PersonDetails personDetails);

        void showAfterSaveDetails(PersonDetails personDetails);

        void updateLocationView(String county, String locality);

        void showLocations(ArrayList<String> excludedCities);

        void nameInputEmpty(boolean focus);

        void nameInputInvalid(boolean focus);

        void nameInputValid();

        /**
         * Overloaded with the focus-only variant above; this one also passes an error text.
         */
        void nameInputInvalid(String error, boolean focus);

        void phoneInputEmpty(boolean focus);

        void phoneInputInvalid(boolean focus);

        void phoneInputValid();

        void phoneInputInvalid(String error, boolean focus);

        void emailInputEmpty(boolean focus);

        void emailInputInvalid(boolean focus);

        void emailInputValid();

        void emailInputInvalid(String error, boolean focus);

        void locationInputEmpty(boolean focus);

        void locationInputInvalid(boolean focus);

        void locationInputValid();

        void locationInputInvalid(String error, boolean focus);

        /**
         * Address has no focus-only invalid call, only empty, valid and the text variant.
         */
        void addressInputEmpty(boolean focus);

        void addressInputValid();

        void addressInputInvalid(String error, boolean focus);

        void postalCodeInputEmpty(boolean focus);

        void postalCodeInputValid();

        /**
         * Named postalCodeInvalid, without Input, unlike the other fields.
         */
        void postalCodeInvalid(String error, boolean focus);
    }

    public interface ViewActions {
        void loadPersonDetails(PersonDetails personDetails);

        void updateViews();

        void setInputs(HashMap<String, String> inputs);

        /**
         * The only action that returns a result.
         */
        boolean validateInputs();

        void savePersonDetails(HashMap<String, String> inputs);

        void openLocations();

        /**
         * Location comes in as objects; updateLocationView receives county and locality as
         * strings.
         */
        void setLocations(City city, County county);

        void loadExcludedCities();

        void showErrors(HashMap<String, String> errors);

        void showCurrentLocation();
    }
}
