/*
 * Lets a signed-in user edit their profile name, avatar and company billing details. onCreateView
 * binds the views and, on a fresh start, loads the user from the network to fill the name, phone
 * presenter, avatar and company section; after a state restore it reads the avatar state and user
 * type from the bundle instead. An avatar picked from the gallery or taken with the camera is
 * shown and uploaded at once, and deleting it needs a confirmation dialog. The done action
 * validates the name plus the subclass's extra fields, then sends one update with the extras,
 * name, type and company fields, but only when mUpdateOthers is set. Subclasses bind the company
 * views and supply the extra fields through the abstract hooks.
 */
package ro.cylavel.profile.ui.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.michaelbel.bottomsheet.BottomSheet;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.location.data.repository.CityRepository;
import ro.cylavel.location.data.repository.CountyRepository;
import ro.cylavel.media.utils.PictureFromGallery;
import ro.cylavel.phonevalidation.presenters.PhoneValidationPresenter;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.settings.ui.factories.AvatarBottomChooserCommandFactory;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.utilities.tracker.Tracker;

public abstract class FlavourBaseEditUserFragment extends BaseFragment {

    public static final String TAG = "edit_users_fragment";
    /**
     * Read only by setAvatarIcon, where a non-null value replaces mAvatarBitmap, and kept in the
     * bundle under "avatar_uri".
     */
    protected Uri mAvatarUri;
    /**
     * Current avatar image: shown by setAvatarIcon, uploaded by saveAvatar and saved in the
     * bundle.
     */
    protected Bitmap mAvatarBitmap;
    private String mUserType;
    protected TextInputLayout mNameWrapper;
    protected TextView mUserEmail;
    protected EditText mNameEditText;
    protected CircleImageView mAvatarIcon;
    /**
     * Set by the name watcher and reset to false after the loaded profile is written into the
     * inputs; submitForm sends nothing while it is false.
     */
    protected boolean mUpdateOthers = false;
    /**
     * Chooses which avatar menu the bottom sheet shows; set from the loaded image URL, cleared by
     * a successful delete and set by a successful upload.
     */
    protected boolean mHasUserAvatar;
    protected String mUserImageURL;
    /**
     * Bundle keys for the avatar state; "avatar_uri" and "user_type" are used as literals
     * elsewhere.
     */
    protected static final String USER_IMAGE_URL = "user_image_url";
    protected static final String USER_IMAGE_BITMAP = "user_image_bitmap";
    protected static final String HAS_USER_AVATAR = "has_user_avatar";
    protected TextInputEditText mCompanyNameInput;
    protected TextInputEditText mCompanyNrInput;
    protected TextInputEditText mCompanyUniqueCodeInput;
    protected TextInputEditText mCompanyCountryInput;
    protected TextInputEditText mCompanyReceiptAddressInput;
    protected TextInputEditText mCompanyBankAccountInput;
    protected TextInputEditText mCompanyBankNameInput;
    protected TextInputLayout mCompanyNameInputWrapper;
    protected TextInputLayout mCompanyNrInputWrapper;
    protected TextInputLayout mCompanyUniqueCodeInputWrapper;
    protected TextInputLayout mCompanyCountryInputWrapper;
    protected TextInputLayout mCompanyReceiptAddressInputWrapper;
    protected TextInputLayout mCompanyBankAccountInputWrapper;
    protected TextInputLayout mCompanyBankNameInputWrapper;
    protected SwitchCompat mReceiptDownloadSwitch;
    /**
     * Cached company values, filled from the server in fetchCompanyInfo and carried through the
     * bundle under the same keys the server uses.
     */
    protected boolean receiptDownload = false;
    protected String companyName = "";
    protected String companyNr = "";
    protected String companyCui = "";
    protected String companyCountry = "";
    protected String companyReceiptAddress = "";
    protected String companyBankAccount = "";
    protected String companyBankName = "";
    /**
     * No method of this class assigns the company views or wrapper; they stay null unless
     * initCompanyInputs binds them, which the null checks in setCompanyContent, removeInputsErrors
     * and setCompanyInputsIntoParams allow for.
     */
    protected CityRepository cityRepository;
    protected CountyRepository countyRepository;
    protected LinearLayout mCompanyWrapper;
    protected ScrollView scrollListItems;

    /**
     * Incoming push messages are ignored by this screen.
     */
    @Override
    public void applyNotification(RemoteMessage remoteMessage, String intentName) {

    }

    {
        // The instance initializer builds both repositories when the fragment object is
        // constructed, before any lifecycle callback runs.
        cityRepository = CityRepository.CityRepositoryFactory.Companion.builder().build();
        countyRepository = CountyRepository.CountyRepositoryFactory.Companion.builder().build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView;
        // Without a parent there is no view to inflate, so no view is returned.
        if (container == null) {
            return null;
        }

        fragmentView = inflater.inflate(R.layout.fragment_edit_user, container, false);

        hideKeyboardWhenClickOutside(fragmentView);

        scrollListItems = fragmentView.findViewById(R.id.scroll_list_inputs);

        // When not authenticated the inflated layout is returned with no views bound and no data
        // loaded.
        if (UserUtils.isAuthenticated()) {

            mNameWrapper = fragmentView.findViewById(R.id.name_wrapper);
            mNameEditText = fragmentView.findViewById(R.id.name);
            mAvatarIcon = fragmentView.findViewById(R.id.changeImage);
            mUserEmail = fragmentView.findViewById(R.id.user_email);

            mNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {

                    mUpdateOthers = true;
                    // to remove error when user starts typing
                    mNameWrapper.setError(null);
                }
            });

            if (mUserEmail != null) {
                mUserEmail.setText(UserUtils.getUserEmail());
            }

            // On a fresh instance mAvatarUri and mAvatarBitmap are both null, so this call changes
            // nothing; it matters only when one was already set.
            setAvatarIcon();

            mAvatarIcon.setOnClickListener(view -> showPicker());

            // Must run before the load below, because setCompanyContent and updateCompanyInputs
            // use the company views this hook binds.
            initCompanyInputs(fragmentView);

            // A fresh start loads the user from the network; a restore reads the bundle written in
            // onSaveInstanceState and makes no request.
            if (savedInstanceState == null) {
                App.getLoggedInUserFromNetwork(new GenericCallback<User>() {
                    @Override
                    public void success(User data) {

                        mUserType = data.getType();
                        // setText fires the name watcher, which sets mUpdateOthers; the reset at
                        // the end of this callback undoes that so loading alone never counts as an
                        // edit.
                        mNameEditText.setText(data.getName());

                        // set phone parameters
                        setPhone(data);

                        // An empty image string counts as no avatar, so the bottom sheet offers
                        // the menu without delete.
                        mHasUserAvatar = data.getImage() != null && !data.getImage().isEmpty();

                        mUserImageURL = data.getImage();
                        if (mUserImageURL != null && !mUserImageURL.isEmpty()) {
                            ImageLoaderUtils.INSTANCE.loadImage(FlavourBaseEditUserFragment.this.getContext(), mUserImageURL, mAvatarIcon, true, null, null, R.drawable.ic_account_circle, null);
                        } else {
                            mAvatarIcon.setImageResource(R.drawable.ic_account_circle);
                        }

                        setCompanyContent(data);
                        // Must come after every setText above, since each of them fires the
                        // watcher that sets the flag.
                        mUpdateOthers = false;

                    }

                    @Override
                    public void failure(Exception e) {
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                        if (getActivity() != null) {
                            // The screen closes when the profile cannot be loaded.
                            getActivity().onBackPressed();
                        }
                    }

                });
            } else {
                mUserImageURL = savedInstanceState.getString(USER_IMAGE_URL);
                mAvatarBitmap = savedInstanceState.getParcelable(USER_IMAGE_BITMAP);
                mHasUserAvatar = savedInstanceState.getBoolean(HAS_USER_AVATAR);
                // The user type must be restored here, because submitForm sends it and no network
                // load runs on this path.
                mUserType = savedInstanceState.getString("user_type");
                // A locally chosen bitmap takes priority over the URL, so an avatar picked before
                // the restore stays on screen; R.drawable.account is the placeholder on this path.
                if (mAvatarBitmap != null) {
                    setAvatarIcon();
                } else {
                    ImageLoaderUtils.INSTANCE.loadImage(getContext(), mUserImageURL, mAvatarIcon, true, null, null, R.drawable.account, null);
                }
            }
        }

        return fragmentView;
    }

    private void setCompanyContent(final User data) {

        // Skips the section when the subclass has not bound the switch or wrapper.
        if (data == null || mReceiptDownloadSwitch == null || mCompanyWrapper == null)
            return;

        // Posting to the main looper lets the view changes run on the UI thread whatever thread
        // the callback arrives on; the switch runs after the current message, not inline.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Type "2" enables the switch and wires it to show or hide the company inputs; "1"
                // disables and hides them. Any other value leaves the views untouched.
                switch (data.getType()) {
                    case "2":

                        mReceiptDownloadSwitch.setEnabled(true);
                        mReceiptDownloadSwitch.setChecked(false);

                        mReceiptDownloadSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            if (isChecked) {
                                mCompanyWrapper.setVisibility(View.VISIBLE);

                            } else {
                                mCompanyWrapper.setVisibility(View.GONE);
                            }
                        });

                        // Fetched only after the listener is set, so when updateCompanyInputs
                        // checks the switch the wrapper visibility follows.
                        fetchCompanyInfo();

                        break;
                    case "1":
                        mReceiptDownloadSwitch.setEnabled(false);
                        mReceiptDownloadSwitch.setChecked(false);
                        mCompanyWrapper.setVisibility(View.GONE);
                        mReceiptDownloadSwitch.setOnCheckedChangeListener(null);
                        break;
                }

            }
        };
        handler.sendEmptyMessage(0);

    }

    private void fetchCompanyInfo() {

        GenericCallback callback = new GenericCallback<String>() {
            @Override
            public void success(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.optString("message");
                    // A missing key in data throws JSONException, so the caught branch shows the
                    // generic toast and no field is updated.
                    if (status.equals("success")) {
                        JSONObject companyData = object.getJSONObject("data");

                        receiptDownload = companyData.getBoolean("requireBill");
                        companyName = companyData.getString("company_name");
                        companyNr = companyData.getString("reg_nr");
                        companyCui = companyData.getString("cui");
                        companyCountry = companyData.getString("country");
                        companyReceiptAddress = companyData.getString("address");
                        companyBankAccount = companyData.getString("bank_account");
                        companyBankName = companyData.getString("bank_name");

                        updateCompanyInputs();

                    } else {
                        // optString gives the text "null" when the field holds JSON null, so that
                        // value is filtered out along with an empty message.
                        if (getContext() != null && message != null && !message.isEmpty() && !message.equals("null")) {

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "A intervenit o problema!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(Exception e) {
                e.printStackTrace();
            }
        };

        HashMap<String, String> params = new HashMap<>();
        App.mApiInstance.getCompanyInfo(params, callback);
    }

    /**
     * Needs every company input bound, since none is null-checked here; setting the switch also
     * fires its listener and so shows or hides the wrapper.
     */
    private void updateCompanyInputs() {

        mReceiptDownloadSwitch.setChecked(receiptDownload);
        mCompanyNameInput.setText(companyName);
        mCompanyNrInput.setText(companyNr);
        mCompanyUniqueCodeInput.setText(companyCui);
        mCompanyCountryInput.setText(companyCountry);
        mCompanyReceiptAddressInput.setText(companyReceiptAddress);
        mCompanyBankAccountInput.setText(companyBankAccount);
        mCompanyBankNameInput.setText(companyBankName);

    }

    protected abstract void initCompanyInputs(View fragmentView);

    /**
     * Builds a set of valid numbers as map keys with value true; a duplicate number collapses into
     * one entry.
     */
    private void setPhone(User data) {

        HashMap<String, Boolean> map = new HashMap<>();
        for (int i = 0; i < data.getValidPhones().size(); i++) {
            map.put(data.getValidPhones().get(i), true);
        }

        // The numbers and page are set on the shared presenter before the current phone is put
        // into the input and checked.
        PhoneValidationPresenter.getInstance().setPhoneNumbers(map);
        PhoneValidationPresenter.getInstance().setPage("settings");
        PhoneValidationPresenter.getInstance().setPhoneNumberInInput(data.getPhone());
        PhoneValidationPresenter.getInstance().checkPhoneNumberValidation(data.getPhone());
        PhoneValidationPresenter.getInstance().setOnPhoneChangeListener(st -> {
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        Tracker.getTracker().trackPage(getActivity(), "Profil - Editeaza profil");
    }

    private void showPicker() {

        if (getActivity() == null) {
            return;
        }

        DialogInterface.OnClickListener listener = (dialog, item) -> {
            switch (item) {
                case R.id.action_pick_gallery:
                    getFromGallery();
                    break;
                case R.id.action_take_photo:
                    getFromCapture();
                    break;
                case R.id.action_delete_photo:
                    openDeleteDialog();
                    break;
            }
        };

        // With an existing avatar the menu that includes delete is used; the listener maps each
        // item id to its action.
        int menuId = mHasUserAvatar ? R.menu.menu_avatar_delete : R.menu.menu_avatar;

        new BottomSheet.Builder(getActivity())
                .setTitle(getResources().getString(R.string.avatar_icon))
                .setMenu(menuId, AvatarBottomChooserCommandFactory.INSTANCE.createChooserCommand(menuId, listener))
                .setFullWidth(true)
                .show();
    }

    private void openDeleteDialog() {

        if (getContext() == null) {
            return;
        }

        new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.delete_photo))
                .setMessage(getString(R.string.delete_photo_confirmation_message))
                .setPositiveButton("Da", (dialog, which) -> {

                    // The dialog is dismissed right after the request is sent, without waiting for
                    // the reply.
                    deleteImage();

                    dialog.dismiss();
                })
                .setNegativeButton("Nu", (dialog, which) -> dialog.dismiss()).show();
    }

    private void deleteImage() {

        GenericCallback callback = new GenericCallback<String>() {
            @Override
            public void success(String data) {
                try {
                    JSONObject response = new JSONObject(data);
                    // A missing status defaults to "error", so only an explicit success changes
                    // the avatar state.
                    String status = response.optString("status", "error");

                    if (status.equals("success")) {

                        String message = response.getString("message");

                        if (getContext() != null) {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                        mHasUserAvatar = false;

                        // The placeholder drawable becomes the current bitmap, so setAvatarIcon
                        // shows it and clears mUserImageURL.
                        BitmapDrawable imageBitmap = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.account, null);
                        if (imageBitmap != null) {
                            mAvatarBitmap = imageBitmap.getBitmap();
                        }

                        setAvatarIcon();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(Exception e) {
                e.printStackTrace();
            }
        };

        HashMap<String, String> params = new HashMap<>();
        App.mApiInstance.deleteUserPhoto(params, callback);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URL and bitmap are written only when present; on restore getString and getParcelable
        // then return null for them.
        outState.putParcelable("avatar_uri", mAvatarUri);
        outState.putBoolean(HAS_USER_AVATAR, mHasUserAvatar);
        outState.putString("user_type", mUserType);
        if (mUserImageURL != null && !mUserImageURL.isEmpty()) {
            outState.putString(USER_IMAGE_URL, mUserImageURL);
        }
        if (mAvatarBitmap != null) {
            outState.putParcelable(USER_IMAGE_BITMAP, mAvatarBitmap);
        }

        // The cached company strings are saved, not the text in the inputs.
        saveCompanyInfoInSavedInstanceState(outState);

    }

    private void saveCompanyInfoInSavedInstanceState(@NonNull Bundle outState) {


        outState.putBoolean("requireBill", receiptDownload);
        outState.putString("company_name", companyName);
        outState.putString("reg_nr", companyNr);
        outState.putString("cui", companyCui);
        outState.putString("country", companyCountry);
        outState.putString("address", companyReceiptAddress);
        outState.putString("bank_account", companyBankAccount);
        outState.putString("bank_name", companyBankName);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {

            // Restores only the cached fields; the company inputs are not refilled from them here.
            receiptDownload = savedInstanceState.getBoolean("requireBill");
            companyName = savedInstanceState.getString("company_name");
            companyNr = savedInstanceState.getString("reg_nr");
            companyCui = savedInstanceState.getString("cui");
            companyCountry = savedInstanceState.getString("country");
            companyReceiptAddress = savedInstanceState.getString("address");
            companyBankAccount = savedInstanceState.getString("bank_account");
            companyBankName = savedInstanceState.getString("bank_name");

        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the restored URI is seen only by later setAvatarIcon calls.
        if (savedInstanceState != null && savedInstanceState.getParcelable("avatar_uri") != null) {
            mAvatarUri = savedInstanceState.getParcelable("avatar_uri");
        }
    }

    /**
     * Clears errors on the company fields only; the name error clears when the user types.
     */
    private void removeInputsErrors() {

        if (mCompanyNameInputWrapper != null) {
            mCompanyNameInputWrapper.setError(null);
        }

        if (mCompanyNrInputWrapper != null) {
            mCompanyNrInputWrapper.setError(null);
        }

        if (mCompanyUniqueCodeInputWrapper != null) {
            mCompanyUniqueCodeInputWrapper.setError(null);
        }

        if (mCompanyCountryInputWrapper != null) {
            mCompanyCountryInputWrapper.setError(null);
        }

        if (mCompanyReceiptAddressInputWrapper != null) {
            mCompanyReceiptAddressInputWrapper.setError(null);
        }

        if (mCompanyBankAccountInputWrapper != null) {
            mCompanyBankAccountInputWrapper.setError(null);
        }

        if (mCompanyBankNameInputWrapper != null) {
            mCompanyBankNameInputWrapper.setError(null);
        }

    }

    protected abstract boolean validateExtraFields();

    protected abstract HashMap<String, String> getExtraFields();

    private void submitForm() {

        // Rules for the name: empty gives a required error, more than 60 characters a maximum
        // error, 1 to 2 characters a minimum error. For example "Al" has length 2, which is above
        // 0 and below 3, so the minimum error is shown.
        String mName = mNameEditText.getText().toString();

        boolean isValid = !mName.isEmpty();

        final int minLength = 3;

        // Subclass validation always runs, even when the name is already invalid, so its errors
        // show in the same pass.
        boolean extraFields = validateExtraFields();
        if (!extraFields) {
            isValid = false;
        }

        if (mName.length() == 0) {

            final String nameField = getString(R.string.nameField);

            mNameWrapper.setError(getString(R.string.requiredField, nameField));
            isValid = false;
        }

        if (mName.length() > 60) {

            final String nameField = getString(R.string.nameField);

            mNameWrapper.setError(getString(R.string.maxCharsField, nameField, "60"));
            isValid = false;
        }

        if (mName.length() > 0 && mName.length() < minLength) {
            final String nameField = getString(R.string.nameField);
            mNameWrapper.setError(getString(R.string.min_chars_field_validation, nameField, String.valueOf(minLength)));
            isValid = false;
        }

        if (isValid) {

            // Starts from a copy of the extras; name, type and the company fields written after it
            // override extras with the same keys.
            HashMap<String, String> params = new HashMap<>(getExtraFields());
            params.put("name", mName);
            // mUserType is null when the profile load has not finished or failed, since it is set
            // in the network success callback; it is kept in the bundle across a state restore.
            params.put("type", mUserType);
            setCompanyInputsIntoParams(params);

            // Company errors are cleared only after validation has passed and before the request
            // is sent.
            removeInputsErrors();

            // The update is sent only if the name (or, in the subclass, a company field) was
            // edited after loading.
            if (!params.isEmpty() && mUpdateOthers) {
                App.mApiInstance.updateSettings(params, "changeProfile", new GenericCallback<String>() {
                    @Override
                    public void success(String data) {
                        onUpdateSuccessful(data);
                    }

                    @Override
                    public void failure(Exception e) {
                        // On network failure the form keeps its state so the user can submit
                        // again.
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Looks the user up by the stored email; the caller decides how to read the reply.
     */
    protected void fetchUserData(GenericCallback<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", UserUtils.getUserEmail());
        App.mApiInstance.getUser(params, callback);
    }

    /**
     * After a successful update this refreshes the locally stored user from the server's "user"
     * object; a reply without that object is only logged.
     */
    private void updateUserLocalData() {

        GenericCallback callback = new GenericCallback<String>() {
            @Override
            public void success(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    JSONObject userData = jsonObject.getJSONObject("user");

                    UserUtils.updateUserData(userData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(Exception e) {
                e.printStackTrace();
            }
        };

        fetchUserData(callback);
    }

    private void setCompanyInputsIntoParams(HashMap<String, String> params) {

        if (mReceiptDownloadSwitch != null) {
            // The switch is sent as "1" or "0"; each text field is added only when its input is
            // bound.
            params.put("requireBill", mReceiptDownloadSwitch.isChecked() ? "1" : "0");
        }
        if (mCompanyNameInput != null) {
            params.put("company_name", mCompanyNameInput.getText().toString());
        }

        if (mCompanyNrInput != null) {
            params.put("reg_nr", mCompanyNrInput.getText().toString());
        }

        if (mCompanyUniqueCodeInput != null) {
            params.put("cui", mCompanyUniqueCodeInput.getText().toString());
        }

        if (mCompanyCountryInput != null) {
            params.put("country", mCompanyCountryInput.getText().toString());
        }

        if (mCompanyReceiptAddressInput != null) {
            params.put("address", mCompanyReceiptAddressInput.getText().toString());
        }

        if (mCompanyBankAccountInput != null) {
            params.put("bank_account", mCompanyBankAccountInput.getText().toString());
        }

        if (mCompanyBankNameInput != null) {
            params.put("bank_name", mCompanyBankNameInput.getText().toString());
        }

    }

    private void saveAvatar() {

        // With no bitmap nothing is uploaded.
        if (mAvatarBitmap != null) {
            HashMap<String, String> params = new HashMap<>();
            App.mApiInstance.changeProfileIcon(mAvatarBitmap, params, new GenericCallback<String>() {

                @Override
                public void success(String data) {
                    try {
                        JSONObject response = new JSONObject(data);
                        String status = response.optString("status", "error");

                        if (status.equals("success")) {

                            final String message = response.getString("message");

                            // Toasts go through the main looper because this callback may run off
                            // the UI thread.
                            new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
                                }
                            }.sendEmptyMessage(0);

                            // Set outside the handler, so the next bottom sheet offers delete once
                            // the upload has succeeded.
                            mHasUserAvatar = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(Exception e) {
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                        }
                    }.sendEmptyMessage(0);
                }
            });
        }
    }

    private void onUpdateSuccessful(String data) {

        if (getActivity() == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(data);

            String message = json.optString("status");
            JSONObject errors = json.optJSONObject("errors");

            // Either "done" or "success" counts as success: local data is refreshed in the
            // background and the screen closes.
            if (message.contentEquals("done") || message.contentEquals("success")) {
                updateUserLocalData();

                Toast.makeText(App.getAppContext(), R.string.successAccountUpdated, Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();

            } else {
                // Each error key is matched to a view whose tag equals the key, and only the first
                // message in its array is shown. For example {"name":["too short"]} puts "too
                // short" on the view tagged "name"; keys with no matching view are skipped.
                if (errors != null) {

                    Iterator<String> iter = errors.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (getView() != null) {
                            View view = getView().findViewWithTag(key);
                            if (view != null) {
                                // TextInputEditText is an EditText, so it takes the first branch;
                                // a TextInputLayout shows the error below its field.
                                if (view instanceof EditText) {
                                    ((EditText) view).setError(errors.getJSONArray(key).get(0).toString());
                                } else if (view instanceof TextInputLayout) {
                                    ((TextInputLayout) view).setError(errors.getJSONArray(key).get(0).toString());
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // This also catches an error value that is not an array.
            Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    protected void getFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 12 is matched in onActivityResult.
        startActivityForResult(galleryIntent, 12);
    }

    protected void getFromCapture() {
        // Launches the camera only when the permission is already held; otherwise the result for
        // request 19 in onRequestPermissionsResult retries this call.
        if (Utils.checkPermissions(this, 19, new String[]{Manifest.permission.CAMERA})) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 8);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8:
                if (resultCode == RESULT_OK && data != null) {
                    // The camera intent is started without an output URI, so the result holds a
                    // small bitmap under the "data" extra.
                    mAvatarBitmap = (Bitmap) data.getExtras().get("data");
                    setAvatarIcon();
                    // Both branches show the new image and upload it at once, separately from the
                    // done button.
                    saveAvatar();
                }
                break;
            case 12:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    // The picked image is decoded through PictureFromGallery, called with 200,
                    // 200.
                    mAvatarBitmap = new PictureFromGallery(data.getData()).getBitmap(200, 200);
                    setAvatarIcon();
                    saveAvatar();
                }
                break;
        }
    }

    private void setAvatarIcon() {
        // A stored URI overrides any bitmap already set, including the placeholder set by
        // deleteImage.
        if (mAvatarUri != null) {
            mAvatarBitmap = new PictureFromGallery(mAvatarUri).getBitmap(200, 200);
        }
        if (mAvatarBitmap != null) {
            mAvatarIcon.setImageBitmap(mAvatarBitmap);
            // Clearing the URL keeps onSaveInstanceState from saving it, so a restore uses the
            // local bitmap.
            mUserImageURL = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // The item is consumed even without a connection; only a toast is shown then.
            if (Utils.checkInternetConnection()) {
                submitForm();
            } else {
                Toast.makeText(App.getAppContext(), R.string.errorInternet, Toast.LENGTH_LONG).show();
            }
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 19) {
            boolean permissionsAccepted = true;

            // Every result must be granted. With empty arrays the flag stays true and capture is
            // tried again, and getFromCapture then checks the permission itself.
            for (int index = 0; index < permissions.length; index++) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    permissionsAccepted = false;
                }
            }

            if (permissionsAccepted) {
                getFromCapture();
            }
        }
    }
}
