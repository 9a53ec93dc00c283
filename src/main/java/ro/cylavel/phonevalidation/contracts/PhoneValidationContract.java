/*
 * Contract between the phone validation input and PhoneValidationPresenter. View is what
 * PhoneValidationView implements to show validity, errors and the number. ViewActions holds the
 * calls the view makes on the presenter, such as phoneChanged, sendCode and
 * validatePhoneNumberWithCode.
 */
package ro.cylavel.phonevalidation.contracts;

import java.util.HashMap;

import ro.cylavel.phonevalidation.ui.interfaces.OnPhoneChangeListener;
import ro.cylavel.utilities.interfaces.BaseView;

public class PhoneValidationContract {

    public interface View extends BaseView {
        /**
         * One of PhoneValidationPresenter's VALID_STATUS, INVALID_STATUS, NEED_CODE_STATUS.
         */
        void phoneNumberValidStatus(int status);

        void invalidPhoneNumber(String message);

        void wrongValidationCode(String message);

        void setPhoneNumberInInput(String phoneNumber);
    }

    public interface ViewActions {
        /**
         * Keys are phone numbers, each mapped to true for a validated one, which is the shape that
         * PhoneValidationField.getPhonesAsMap builds.
         */
        void setPhoneNumbers(HashMap<String, Boolean> phoneNumbers);

        void checkPhoneNumberValidation(String phoneNumber);

        void sendCode(String phoneNumber);

        /**
         * The code comes first and the number second, the order in which PhoneValidationView
         * passes them.
         */
        void validatePhoneNumberWithCode(String code, String phoneNumber);

        void setPage(String page);

        void setPhoneNumberInInput(String phoneNumber);

        void phoneChanged(String phone);

        void setOnPhoneChangeListener(OnPhoneChangeListener phoneChangeListener);

        void unsetOnPhoneChangeListener();

        void setError(String message);
    }
}
