/*
 * Shows an editable form for one person's delivery details (name, phone, email, address, company
 * name, postal code and a county/locality location) and acts as the passive view of the shared
 * PersonDetailsPresenter singleton. The fragment attaches itself to the presenter in onAttach and
 * detaches in onDetach, so presenter calls reach it only between those callbacks. The save button
 * and onSaveInstanceState gather the text fields into a map for the presenter. Tapping the
 * location field makes the presenter call showLocations, which opens a picker whose result returns
 * through onActivityResult. The presenter pushes values, titles and per-field validation messages
 * back through the contract methods, and a successful save hands the details to the host activity
 * and finishes it.
 */
package ro.cylavel.courier.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.R;
import ro.cylavel.courier.contracts.PersonDetailsContract;
import ro.cylavel.courier.data.models.PersonDetails;
import ro.cylavel.courier.presenters.PersonDetailsPresenter;
import ro.cylavel.courier.ui.listeners.OnTitleChangeListener;
import ro.cylavel.location.data.models.City;
import ro.cylavel.location.data.models.County;
import ro.cylavel.location.data.repository.CityRepository;
import ro.cylavel.location.data.repository.CountyRepository;
import ro.cylavel.location.ui.activities.LocationActivity;
import ro.cylavel.utilities.fragments.BaseFragment;

public class PersonDetailsFragment extends BaseFragment implements PersonDetailsContract.View {

    public static final String TAG = "person_details_fragment";
    /**
     * Both repositories are used only in onActivityResult, to turn the ids returned by the
     * location picker into City and County objects.
     */
    protected CountyRepository countyRepository = CountyRepository.CountyRepositoryFactory.Companion.builder().build();
    protected CityRepository cityRepository = CityRepository.CityRepositoryFactory.Companion.builder().build();
    /**
     * Set from outside through setOnTitleChangeListener; while it is null, title changes from
     * updatePersonDetails are dropped.
     */
    private OnTitleChangeListener onTitleChangeListener;
    /**
     * The scroll container moved by scrollToView when a validation error asks for focus.
     */
    private ScrollView mWrapper;
    /**
     * Each wrapper is the null guard for its field's error methods and the scroll target when
     * focus is requested; the error TextViews themselves are not null-checked, so they are
     * expected to come from the same layout as their wrapper.
     */
    private LinearLayout mNameWrapper;
    private LinearLayout mPhoneWrapper;
    private LinearLayout mEmailWrapper;
    private LinearLayout mAddressWrapper;
    private LinearLayout mCompanyWrapper;
    private LinearLayout mPostalCodeWrapper;
    private LinearLayout mLocationWrapper;
    private EditText mNameInput;
    private EditText mCompanyNameInput;
    private EditText mPhoneInput;
    private EditText mEmailInput;
    private EditText mAddressInput;
    private EditText mPostalCodeInput;
    private TextView mLocationInput;
    private TextView mLocationLabel;
    private Button mSaveDetailsButton;
    private TextView nameInputError;
    private TextView phoneInputError;
    private TextView emailInputError;
    private TextView addressInputError;
    private TextView companyNameInputError;
    private TextView postalCodeInputError;
    private TextView locationError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is inflated, so init never runs and every view field stays
        // null; the null checks in the other methods cover that case.
        if (null == container) {
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_person_details, container, false);

        init(view, savedInstanceState);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching here, before onCreateView, means the presenter calls made from init already
        // have this fragment as their view.
        PersonDetailsPresenter.getInstance().attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PersonDetailsPresenter.getInstance().detachView();
    }

    public void init(View rootView, Bundle savedInstanceState) {
        mWrapper = rootView.findViewById(R.id.person_details_wrapper);
        mNameWrapper = rootView.findViewById(R.id.person_name_wrapper);
        mNameInput = rootView.findViewById(R.id.person_name_input);
        nameInputError = rootView.findViewById(R.id.person_name_error);
        mPhoneWrapper = rootView.findViewById(R.id.person_phone_wrapper);
        mPhoneInput = rootView.findViewById(R.id.person_phone_input);
        phoneInputError = rootView.findViewById(R.id.person_phone_error);
        mEmailWrapper = rootView.findViewById(R.id.person_email_wrapper);
        mEmailInput = rootView.findViewById(R.id.person_email_input);
        emailInputError = rootView.findViewById(R.id.person_email_error);
        mAddressWrapper = rootView.findViewById(R.id.person_address_wrapper);
        mAddressInput = rootView.findViewById(R.id.person_address_input);
        addressInputError = rootView.findViewById(R.id.person_address_error);
        mCompanyWrapper = rootView.findViewById(R.id.person_company_name_wrapper);
        mCompanyNameInput = rootView.findViewById(R.id.person_company_name_input);
        companyNameInputError = rootView.findViewById(R.id.person_company_name_error);
        mPostalCodeWrapper = rootView.findViewById(R.id.person_postal_code_wrapper);
        mPostalCodeInput = rootView.findViewById(R.id.person_postal_code_input);
        postalCodeInputError = rootView.findViewById(R.id.person_postal_code_error);
        mLocationWrapper = rootView.findViewById(R.id.person_location_wrapper);
        mLocationLabel = rootView.findViewById(R.id.location_label);
        mLocationInput = rootView.findViewById(R.id.location);
        locationError = rootView.findViewById(R.id.location_error);
        mSaveDetailsButton = rootView.findViewById(R.id.save_person_details_button);

        // On first creation the details come from the arguments; on recreation the presenter is
        // asked to repaint instead, so the original arguments do not overwrite edits that
        // onSaveInstanceState handed to the presenter.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                PersonDetails personDetails = getArguments().getParcelable("person_details");
                if (personDetails != null) {
                    // Excluded cities are loaded before the details, and both calls are skipped
                    // when no "person_details" parcel was passed.
                    PersonDetailsPresenter.getInstance().loadExcludedCities();
                    PersonDetailsPresenter.getInstance().loadPersonDetails(personDetails);
                }
            }
        } else {
            PersonDetailsPresenter.getInstance().updateViews();
        }

        // Unlike the details, the "errors" argument is read on every init, including after
        // recreation, so those errors are shown again each time the view is rebuilt.
        if (getArguments() != null) {
            // Unchecked cast: the extra must have been stored as a HashMap of String to String.
            HashMap<String, String> errors = (HashMap<String, String>) getArguments().getSerializable("errors");
            if (errors != null && !errors.isEmpty()) {
                PersonDetailsPresenter.getInstance().showErrors(errors);
            }
        }

        setClickListeners();
    }

    /**
     * Keys are "name", "phone", "email", "address", "company_name" and "postal_code"; the location
     * is not part of the map because it is chosen through the picker and handed over with
     * setLocations. A null field leaves its key out rather than adding an empty string.
     */
    private HashMap<String, String> getInputsValues() {
        HashMap<String, String> inputs = new HashMap<>();

        if (mNameInput != null)
            inputs.put("name", mNameInput.getText().toString());
        if (mPhoneInput != null)
            inputs.put("phone", mPhoneInput.getText().toString());
        if (mEmailInput != null)
            inputs.put("email", mEmailInput.getText().toString());
        if (mAddressInput != null)
            inputs.put("address", mAddressInput.getText().toString());
        if (mCompanyNameInput != null)
            inputs.put("company_name", mCompanyNameInput.getText().toString());
        if (mPostalCodeInput != null)
            inputs.put("postal_code", mPostalCodeInput.getText().toString());

        return inputs;
    }

    private void setClickListeners() {
        if (mSaveDetailsButton != null) {
            // The inputs are read when the button is tapped, so the presenter always gets the text
            // as it is at that moment.
            mSaveDetailsButton.setOnClickListener(view ->
                    PersonDetailsPresenter.getInstance().savePersonDetails(this.getInputsValues()));
        }

        if (mLocationInput != null) {
            // The location is a plain TextView; a tap goes through the presenter, which answers
            // with showLocations.
            mLocationInput.setOnClickListener(view ->
                    PersonDetailsPresenter.getInstance().openLocations());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the fragment resumes, including after the location picker closes;
        // onActivityResult runs before onResume, so a location passed to setLocations is already
        // in the presenter when this repaint happens.
        PersonDetailsPresenter.getInstance().updateViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The current text is handed to the presenter instead of being written to outState, so
        // restoring it on recreation depends on the presenter singleton outliving the fragment.
        PersonDetailsPresenter.getInstance().setInputs(getInputsValues());
    }

    public void setOnTitleChangeListener(OnTitleChangeListener onTitleChangeListener) {
        this.onTitleChangeListener = onTitleChangeListener;
    }

    @Override
    public void updatePersonDetails(PersonDetails personDetails) {
        // Stays as the generic title when the type matches neither case; the save button then
        // keeps its layout text.
        String title = getString(R.string.courier);

        // type 0 is the sender, type 1 the receiver
        switch (personDetails.getType()) {
            case PersonDetails.TYPE_SENDER:
                title = getString(R.string.sender_details_title);
                if (mSaveDetailsButton != null) {
                    mSaveDetailsButton.setText(getString(R.string.save_sender_button));
                }
                break;
            case PersonDetails.TYPE_RECEIVER:
                title = getString(R.string.receiver_details_title);
                if (mSaveDetailsButton != null) {
                    mSaveDetailsButton.setText(getString(R.string.save_receiver_button));
                }
                break;
        }

        if (onTitleChangeListener != null) {
            onTitleChangeListener.onTitleChange(title);
        }

        if (mNameInput != null)
            mNameInput.setText(personDetails.getName());
        if (mPhoneInput != null)
            mPhoneInput.setText(personDetails.getPhoneNumber());
        if (mEmailInput != null)
            mEmailInput.setText(personDetails.getEmail());
        if (mAddressInput != null)
            mAddressInput.setText(personDetails.getAddress());
        if (mPostalCodeInput != null)
            mPostalCodeInput.setText(personDetails.getPostalCode());
        if (mCompanyNameInput != null)
            mCompanyNameInput.setText(personDetails.getCompanyName());

        // The location is not taken from personDetails here; the presenter is asked for it
        // separately, and it reaches the screen through updateLocationView.
        PersonDetailsPresenter.getInstance().showCurrentLocation();
    }

    @Override
    public void showAfterSaveDetails(PersonDetails personDetails) {
        if (getActivity() != null) {
            // The result carries the saved details under "person_details", the same key init reads
            // from the arguments. Finishing closes the whole host activity, not just this
            // fragment; with no activity attached nothing happens.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("person_details", personDetails);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void updateLocationView(String county, String locality) {
        // mLocationLabel is only part of the guard; nothing in this method changes it.
        if (mLocationInput != null && mLocationLabel != null) {
            // Both parts must be non-empty, in locality-then-county order: locality "Voluntari"
            // and county "Ilfov" give "Voluntari, Ilfov", while an empty county clears the field.
            if (county != null && !county.isEmpty() && locality != null && !locality.isEmpty()) {
                mLocationInput.setText(
                        locality.concat(", ")
                                .concat(county)
                );
            } else {
                mLocationInput.setText("");
            }
        }
    }

    @Override
    public void showLocations(ArrayList<String> excludedCities) {
        if (getActivity() != null) {
            // The picker receives "origin_screen" set to "isFromAdd" and the list of cities it
            // should leave out.
            Intent intent = new Intent(getActivity(), LocationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("origin_screen", "isFromAdd");
            bundle.putStringArrayList("excluded_citites", excludedCities);
            intent.putExtras(bundle);
            // Started from the fragment so the result is delivered to this fragment's
            // onActivityResult, where request code 11 is matched.
            startActivityForResult(intent, 11);
        }
    }

    private void scrollToView(final View view) {
        if (mWrapper != null) {
            // Posting defers the scroll until pending layout passes finish, so getBottom reports
            // the target's laid-out position rather than a stale or zero value.
            mWrapper.post(new Runnable() {
                @Override
                public void run() {
                    mWrapper.scrollTo(0, view.getBottom());
                }
            });
        }
    }

    @Override
    public void nameInputEmpty(boolean focus) {
        // The error methods for every field follow one pattern: the wrapper is the guard, the
        // message is shown either way, and scrolling happens only when focus is true.
        if (mNameWrapper != null) {
            nameInputError.setVisibility(View.VISIBLE);
            nameInputError.setText(getString(R.string.name_validation_empty));
            if (focus) {
                scrollToView(mNameWrapper);
            }
        }
    }

    @Override
    public void nameInputInvalid(boolean focus) {
        if (mNameWrapper != null) {
            nameInputError.setVisibility(View.VISIBLE);
            nameInputError.setText(getString(R.string.name_validation_invalid));
            if (focus) {
                scrollToView(mNameWrapper);
            }
        }
    }

    /**
     * GONE, unlike INVISIBLE, also removes the label's space, so the form closes up once the field
     * is valid.
     */
    @Override
    public void nameInputValid() {
        if (mNameWrapper != null) {
            nameInputError.setVisibility(View.GONE);
            nameInputError.setText("");
        }
    }

    /**
     * Overload that shows a message supplied by the presenter instead of a fixed string resource.
     */
    @Override
    public void nameInputInvalid(String error, boolean focus) {
        if (mNameWrapper != null) {
            nameInputError.setVisibility(View.VISIBLE);
            nameInputError.setText(error);
            if (focus) {
                scrollToView(mNameWrapper);
            }
        }
    }

    @Override
    public void phoneInputEmpty(boolean focus) {
        if (mPhoneWrapper != null) {
            phoneInputError.setVisibility(View.VISIBLE);
            phoneInputError.setText(getString(R.string.phone_validation_empty));
            if (focus) {
                scrollToView(mPhoneWrapper);
            }
        }
    }

    @Override
    public void phoneInputInvalid(boolean focus) {
        if (mPhoneWrapper != null) {
            phoneInputError.setVisibility(View.VISIBLE);
            phoneInputError.setText(getString(R.string.phone_validation_invalid));
            if (focus) {
                scrollToView(mPhoneWrapper);
            }
        }
    }

    @Override
    public void phoneInputValid() {
        if (mPhoneWrapper != null) {
            phoneInputError.setVisibility(View.GONE);
            // Clears with null where the other fields use an empty string; TextView shows null as
            // empty text, so the result on screen is the same.
            phoneInputError.setText(null);
        }
    }

    @Override
    public void phoneInputInvalid(String error, boolean focus) {
        if (mPhoneWrapper != null) {
            phoneInputError.setVisibility(View.VISIBLE);
            phoneInputError.setText(error);
            if (focus) {
                scrollToView(mPhoneWrapper);
            }
        }
    }

    @Override
    public void emailInputEmpty(boolean focus) {
        if (mEmailWrapper != null) {
            emailInputError.setVisibility(View.VISIBLE);
            emailInputError.setText(getString(R.string.email_validation_empty));
            if (focus) {
                scrollToView(mEmailWrapper);
            }
        }
    }

    @Override
    public void emailInputInvalid(boolean focus) {
        if (mEmailWrapper != null) {
            emailInputError.setVisibility(View.VISIBLE);
            emailInputError.setText(getString(R.string.email_validation_invalid));
            if (focus) {
                scrollToView(mEmailWrapper);
            }
        }
    }

    @Override
    public void emailInputValid() {
        if (mEmailWrapper != null) {
            emailInputError.setVisibility(View.GONE);
            emailInputError.setText("");
        }
    }

    @Override
    public void emailInputInvalid(String error, boolean focus) {
        if (mEmailWrapper != null) {
            emailInputError.setVisibility(View.VISIBLE);
            emailInputError.setText(error);
            if (focus) {
                scrollToView(mEmailWrapper);
            }
        }
    }

    /**
     * The location error targets the picker row, since the location has no text input of its own.
     */
    @Override
    public void locationInputEmpty(boolean focus) {
        if (mLocationWrapper != null) {
            locationError.setVisibility(View.VISIBLE);
            locationError.setText(getString(R.string.location_validation_empty));
            if (focus) {
                scrollToView(mLocationWrapper);
            }
        }
    }

    @Override
    public void locationInputInvalid(boolean focus) {
        if (mLocationWrapper != null) {
            locationError.setVisibility(View.VISIBLE);
            locationError.setText(getString(R.string.location_validation_invalid));
            if (focus) {
                scrollToView(mLocationWrapper);
            }
        }
    }

    @Override
    public void locationInputValid() {
        if (mLocationWrapper != null) {
            locationError.setVisibility(View.GONE);
            locationError.setText("");
        }
    }

    @Override
    public void locationInputInvalid(String error, boolean focus) {
        if (mLocationWrapper != null) {
            locationError.setVisibility(View.VISIBLE);
            locationError.setText(error);
            if (focus) {
                scrollToView(mLocationWrapper);
            }
        }
    }

    /**
     * Address offers empty, valid and message-carrying invalid forms only, with no fixed-message
     * invalid variant; the postal code methods below follow the same set.
     */
    @Override
    public void addressInputEmpty(boolean focus) {
        if (mAddressWrapper != null) {
            addressInputError.setVisibility(View.VISIBLE);
            addressInputError.setText(getString(R.string.address_validation_empty));
            if (focus) {
                scrollToView(mAddressWrapper);
            }
        }
    }

    @Override
    public void addressInputValid() {
        if (mAddressWrapper != null) {
            addressInputError.setVisibility(View.GONE);
            addressInputError.setText("");
        }
    }

    @Override
    public void addressInputInvalid(String error, boolean focus) {
        if (mAddressWrapper != null) {
            addressInputError.setVisibility(View.VISIBLE);
            addressInputError.setText(error);
            if (focus) {
                scrollToView(mAddressWrapper);
            }
        }
    }

    @Override
    public void postalCodeInputEmpty(boolean focus) {
        if (mPostalCodeWrapper != null) {
            postalCodeInputError.setVisibility(View.VISIBLE);
            postalCodeInputError.setText(getString(R.string.postal_code_validation_empty));
            if (focus) {
                scrollToView(mPostalCodeWrapper);
            }
        }
    }

    @Override
    public void postalCodeInputValid() {
        if (mPostalCodeWrapper != null) {
            postalCodeInputError.setVisibility(View.GONE);
            postalCodeInputError.setText("");
        }
    }

    @Override
    public void postalCodeInvalid(String error, boolean focus) {
        if (mPostalCodeWrapper != null) {
            postalCodeInputError.setVisibility(View.VISIBLE);
            postalCodeInputError.setText(error);
            if (focus) {
                scrollToView(mPostalCodeWrapper);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, a different request code or a result without extras leaves the
        // current location untouched.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {

                // getInt yields 0 when the key is absent, and that id is still passed to the
                // repository lookup.
                int cityId = data.getExtras().getInt("city_id");
                City city = cityRepository.getWhereId(cityId);

                int countyId = data.getExtras().getInt("county_id");
                County county = countyRepository.getWhereId(countyId);

                // The presenter receives whatever the lookups returned.
                PersonDetailsPresenter.getInstance().setLocations(city, county);
            }
        }
    }

    /**
     * This screen ignores push messages of every type.
     */
    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationType) {
        // do nothing
    }

}
