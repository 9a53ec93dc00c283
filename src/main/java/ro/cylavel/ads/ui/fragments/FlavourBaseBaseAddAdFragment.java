/*
 * Backs the form for posting or editing an ad, with concrete subclasses supplying currency,
 * validation, colours and vertical-specific fields through the abstract hooks. Plain values are
 * kept as strings in mParams, dynamic field values in mExtraParams, and objects and media
 * bookkeeping (next_media, imgs_media, replace_position, last_uri, city and county objects) in
 * mSpecialFields. onCreateView runs init to bind views and create empty containers, then either
 * restores saved state or calls initValuesCustom. Taps start other screens with numeric request
 * codes, and onActivityResult folds each result back into the maps and views. Picked or captured
 * media go through imageOrVideoChanges, addImage and a background upload, and a failed upload
 * removes the thumbnail again.
 */
package ro.cylavel.ads.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.michaelbel.bottomsheet.BottomSheet;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity;
import ro.cylavel.categories.data.repository.CategoryRepository;
import ro.cylavel.categories.data.utils.CategoryViewUtils;
import ro.cylavel.fields.data.models.Field;
import ro.cylavel.fields.data.models.Value;
import ro.cylavel.fields.ui.activities.ExtraListActivity;
import ro.cylavel.location.data.models.City;
import ro.cylavel.location.data.models.Coordinate;
import ro.cylavel.location.data.models.County;
import ro.cylavel.location.data.models.Mark;
import ro.cylavel.location.data.models.Pin;
import ro.cylavel.location.data.models.PolyArea;
import ro.cylavel.location.data.models.RoundArea;
import ro.cylavel.location.data.repository.CityRepository;
import ro.cylavel.location.data.repository.CountyRepository;
import ro.cylavel.location.data.tasks.LoadCityCountyTask;
import ro.cylavel.location.ui.activities.LocationActivity;
import ro.cylavel.location.ui.activities.MapActivity;
import ro.cylavel.media.ui.factories.MediaBottomChooserCommandFactory;
import ro.cylavel.media.utils.PictureFromGallery;
import ro.cylavel.phonevalidation.data.models.PhoneValidationField;
import ro.cylavel.phonevalidation.presenters.PhoneValidationPresenter;
import ro.cylavel.phonevalidation.ui.views.PhoneValidationView;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.data.utils.PromotionUtils;
import ro.cylavel.promotion.ui.activities.PromotionsActivity;
import ro.cylavel.promotion.ui.views.SelectedPromotionView;
import ro.cylavel.search.data.helper.VoiceInputHelper;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.inputs.data.ErrorTag;
import ro.cylavel.utilities.inputs.views.MaterialCheckboxInputView;
import ro.cylavel.utilities.inputs.views.MaterialSelectInputView;
import ro.cylavel.utilities.inputs.views.MaterialStringValueInputView;
import ro.cylavel.utilities.inputs.views.MaterialTextInputView;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.utilities.parsers.ParseJson;
import ro.cylavel.utilities.permissions.PermissionManager;
import ro.cylavel.utilities.permissions.Permissions;
import ro.cylavel.utilities.views.CustomScrollView;
import ro.cylavel.utilities.views.transforms.CurvedTransform;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;

public abstract class FlavourBaseBaseAddAdFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Permission request codes matched in onRequestPermissionsResult: a grant under code 1 calls
     * capturePhoto, a grant under code 2 calls captureVideo, and code 3 opens the map whether or
     * not it was granted.
     */
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE_REQUEST = 1;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE_VIDEO_REQUEST = 2;
    public static final int PERMISSION_GET_LOCATION_REQUEST = 3;
    /**
     * Cap on images per ad, checked before appending in showCameraMenu, used for the free-slot
     * count in startImagePicker, and passed as the limit to the multi-picker contract.
     */
    public static final int mMaxImagesNumber = 18;
    public static final int mMaxVideoNumber = 1;
    /**
     * Static, so it is shared by every instance of the class. It is set to true just before the
     * second upload pass of a video starts and back to false when that pass gets a media name.
     */
    protected static boolean mIsVideoLoading = false;
    /**
     * String values posted with the ad, keyed by request parameter name, e.g. currency, city_id,
     * county_id, location, terms, nl, title, description, price, plus whatever the selected map
     * mark and the promotion write. It is created in initData and replaced by resumeValues on
     * restore.
     */
    protected HashMap<String, String> mParams

    ;
    /**
     * Values of the dynamic extra fields, keyed by field name. Checkboxes store "1", multi-value
     * fields store each selected value as its own key with "1", and text and select fields store
     * the entered or chosen value.
     */
    protected HashMap<String, String> mExtraParams;
    /**
     * Bottom and optional-bottom field lists; createEditTextView checks mExtraBottomFields for a
     * same-named field to prefill its input.
     */
    protected ArrayList<Field> mExtraBottomFields;
    protected ArrayList<Field> mOptionalBottomFields;
    /**
     * Object-valued state that is not posted as is: City and County objects, the next_media
     * counter, the comma-separated imgs_media list, the pending replace_position, the last camera
     * uri and the optionalFieldsShown flag. It is saved and restored with the instance state.
     */
    protected HashMap<String, Object> mSpecialFields;
    /**
     * One parameter map per thumbnail, in the same order as the children of mImagesScrollLayout.
     * removeImage uses the index of a map here as the index of the view to remove, so both must
     * change together.
     */
    protected ArrayList<HashMap<String, Object>> mImagesArray;
    /**
     * Required fields are kept in mExtraFields and non-required ones in mOptionalFields;
     * updateExtraField and the select click handlers pick the list from Field.isRequired.
     */
    protected ArrayList<Field> mExtraFields;
    protected ArrayList<Field> mOptionalFields;
    /**
     * Selected promotion; initData creates an empty one when none exists, and the promotions
     * screen result replaces it.
     */
    protected Promotion mPromotion;
    /**
     * Initial scroll target applied in initViews; mScrollX starts at 1 and mScrollY at 0.
     */
    protected int mScrollY;
    protected int mScrollX = 1;
    /**
     * Cleared when the user picks the default location in the location-service dialog instead of
     * opening the system settings.
     */
    protected boolean mShowLocationServiceAlertDialog = true;
    protected boolean mLoadingLocation = false;
    /**
     * When true, checkSharedLocationPermission returns false at once without checking or
     * requesting anything.
     */
    protected boolean mLocationChecked = false;
    protected int mImagesNumber = 0;
    protected int mVideoNumber = 0;
    /**
     * While true, the add button shows a progress spinner and onClick ignores taps on it; it is
     * saved under "loading" and read back in onCreateView.
     */
    protected boolean mLoadingAdding = false;
    /**
     * Kind of mSelectedMark as the map screen reports it: 1 is Pin, 2 is RoundArea, 3 is PolyArea,
     * per the switches in onActivityResult and resumeValues.
     */
    protected int mMarkType;
    /**
     * Map selection whose coordinates are written into mParams by addToParams; resetMapPoint
     * replaces it with a city-centred Pin whenever the city changes.
     */
    protected Mark mSelectedMark;
    protected CustomScrollView mScrollView;
    protected EditText titleInput;
    protected TextView titleLabel;
    protected TextView titleError;
    protected TextView categoryInput;
    protected ImageView categoryIcon;
    protected TextView categoryLabel;
    protected TextView categoryError;
    protected TextView locationInput;
    protected TextView locationLabel;
    protected TextView locationError;
    protected EditText descriptionInput;
    protected TextView descriptionLabel;
    protected TextView descriptionError;
    protected TextView titleCount;
    protected TextView descriptionCount;
    protected EditText priceInput;
    protected TextView priceLabel;
    protected TextView priceError;
    protected ConstraintLayout priceWrapper;
    protected LinearLayout currencyInput;
    /**
     * Builder configured in initViews; its positive button opens the system location settings with
     * request code 23, and its negative button opens the map directly.
     */
    protected AlertDialog.Builder mLocationServiceAlertDialog;
    protected SwitchCompat mTermsSwitch;
    protected TextView termsError;
    protected SwitchCompat mNewsletterSwitch;
    protected ConstraintLayout mNewsLetterLayout;
    protected ConstraintLayout imagesEmptyLayout;
    protected LinearLayout imagesLayout;
    protected LinearLayout mImagesScrollLayout;
    protected HorizontalScrollView mImagesScrollView;
    protected TextView mImagesAddedTextView;
    protected TextView mVideoAddedTextView;
    protected LinearLayout mExtraFieldsLayout;
    protected LinearLayout mOptionalFieldsLayout;
    protected TextView mShowOptionalFields;
    protected LinearLayout mBottomExtraFieldsLayout;
    protected LinearLayout mOptionalBottomExtraFieldsLayout;
    protected SelectedPromotionView mPromotionView;
    /**
     * Set when a checkbox field named "duplicate" is created, so a promotion result can switch it
     * on.
     */
    protected MaterialCheckboxInputView mDuplicateSwitchView;
    protected ImageView audioTitle;
    protected ImageView audioDescription;
    /**
     * Keys of inputs marked disabled, filled by setDisabledField and applied by disableInputs;
     * startMapActivity also uses it to tell the map whether the location may change.
     */
    protected ArrayList<String> mDisabledFields;
    protected FrameLayout mAddButton;
    protected FrameLayout mAddImageLayout;
    /**
     * Created at field initialisation with this fragment as owner, which lets it register its
     * result handling before the fragment is created.
     */
    private PermissionManager permissionManager = PermissionManager.Companion.from(this);
    /**
     * Repositories resolve ids and codes into City, County and category data for the location and
     * category inputs.
     */
    protected CategoryRepository categoryRepository = CategoryRepository.CategoryRepositoryFactory.Companion.builder().build();
    protected CityRepository cityRepository = CityRepository.CityRepositoryFactory.Companion.builder().build();
    protected CountyRepository countyRepository = CountyRepository.CountyRepositoryFactory.Companion.builder().build();
    /**
     * Single-image picker, launched when exactly one image slot is free. A picked uri is tagged
     * with the current next_media counter and goes through the same path as camera and gallery
     * results.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        if (uri != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("uri", uri);
            params.put("next_media", mSpecialFields.get("next_media"));
            imageOrVideoChanges(params);
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    });
    /**
     * The max count is evaluated once, when the field is initialised, while mImagesNumber is still
     * 0, so this contract is built with a limit of 18; the callback keeps only the free slots.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(mMaxImagesNumber - mImagesNumber), uris -> {
        // Free slots are counted again when the result arrives, so a selection larger than the
        // room left is cut. For example, with 15 images already added and 5 picked, freeSlots is 3
        // and only the first 3 uris are added.
        if (!uris.isEmpty()) {
            int freeSlots = mMaxImagesNumber - mImagesNumber;
            for (Uri img : uris.subList(0, Math.min(freeSlots, uris.size()))) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("uri", img);
                params.put("next_media", mSpecialFields.get("next_media"));
                imageOrVideoChanges(params);
            }
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    });

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Verificam daca exista user, doar pentru ADD cu login obligatoriu
        if (!UserUtils.isAuthenticated()) {
            // Opens the authentication chooser flagged as coming from the add flow with login
            // required, under request code 7. Fragment creation is not stopped, so the form is
            // still built behind it.
            Intent intent = new Intent(getActivity(), ChooseAuthenticationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromAdd", true);
            bundle.putBoolean("require_login", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, 7);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The phone validation presenter is a singleton holding a listener that writes into this
        // fragment's mExtraParams; unsetting it here drops that reference when the fragment goes
        // away.
        PhoneValidationPresenter.getInstance().unsetOnPhoneChangeListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is inflated and nothing is initialised.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_add, container, false);

        // init runs first in both branches, so the views exist and the maps hold defaults before
        // saved state replaces them.
        init(view, savedInstanceState);
        // On restore, resumeValues swaps in the saved maps and lists and resumeData, defined by
        // the subclass, redraws from them; a fresh screen instead gets its starting values from
        // initValuesCustom.
        if (savedInstanceState != null) {
            mLoadingAdding = savedInstanceState.getBoolean("loading");
            resumeValues(savedInstanceState);
            resumeData();
        } else {
            initValuesCustom();
        }

        return view;
    }


    /**
     * Switches the add button between its label and an indeterminate spinner according to
     * mLoadingAdding; it does nothing until mAddButton and both child views exist.
     */
    protected void updateLoadingAddButtonView() {
        if (mAddButton != null) {
            TextView addButtonText = mAddButton.findViewById(R.id.add_button_text);
            ProgressBar addButtonProgressBar = (ProgressBar) mAddButton.findViewById(R.id.add_button_progress);
            if (addButtonText != null && addButtonProgressBar != null) {
                if (mLoadingAdding) {
                    if (addButtonProgressBar.getIndeterminateDrawable() != null) {
                        // The spinner is tinted white with SRC_IN, so it shows on the button
                        // background in place of the hidden label.
                        addButtonProgressBar.getIndeterminateDrawable().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.white, null), PorterDuff.Mode.SRC_IN);
                    }

                    addButtonText.setVisibility(View.GONE);
                    addButtonProgressBar.setVisibility(View.VISIBLE);
                } else {
                    addButtonText.setVisibility(View.VISIBLE);
                    addButtonProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addBtn:
                // Ignoring taps while a submission runs keeps validateFields from starting a
                // second add.
                if (!mLoadingAdding) {
                    validateFields();
                }
                break;
            case R.id.addImage:
            case R.id.images_empty_wrapper:
                // Position -1 means append a new media item rather than replace an existing
                // thumbnail.
                showCameraMenu(-1, false);
                break;
            case R.id.location:
                if (getActivity() != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString("origin_screen", "isFromAdd"); // Trimisi parametrul pt origin screen
                    Intent intent = new Intent(getActivity(), LocationActivity.class);
                    intent.putExtras(bundle);
                    // The result comes back in onActivityResult under request code 11 with the
                    // chosen city_id and county_id.
                    startActivityForResult(intent, 11);

                }
                break;
            case R.id.promotion_select_view:
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromAdd", true);
                    bundle.putParcelable("promotion", mPromotion);
                    Intent intent = new Intent(getActivity(), PromotionsActivity.class);
                    intent.putExtras(bundle);
                    // The current promotion is passed in so the screen opens with its selection;
                    // the chosen one returns under request code 16.
                    startActivityForResult(intent, 16);

                }
                break;
            case R.id.showOptionalFields:
                // Toggles the optional fields block and keeps its state as the optionalFieldsShown
                // key in mSpecialFields, which is saved with the instance state.
                if (mOptionalFieldsLayout.getVisibility() == View.VISIBLE) {
                    mOptionalFieldsLayout.setVisibility(View.GONE);
                    mShowOptionalFields.setText(R.string.moreFields);
                    mSpecialFields.remove("optionalFieldsShown");
                } else {
                    mOptionalFieldsLayout.setVisibility(View.VISIBLE);
                    mShowOptionalFields.setText(R.string.hideFields);
                    mSpecialFields.put("optionalFieldsShown", true);
                }
                break;


            default:
                break;
        }
    }

    protected void init(View view, Bundle savedInstanceState) {
        // The order matters: views are bound first, then initData creates the containers and
        // default currency, then the subclass vertical features are set up, and only then are the
        // button state and currency chips drawn from that data.
        hideKeyboardWhenClickOutside(view);
        initViews(view);
        initData();
        initExtraVerticalFeatures(view);
        updateLoadingAddButtonView();
        // At this point mParams holds the default currency from initData, so the chip shown is the
        // default one even when saved state is restored afterwards.
        updateCurrencyWithParamValue();
    }

    protected void updateCurrencyWithParamValue() {
        // Does nothing when no currency is stored.
        String currencyLabel = mParams.get("currency");
        if (currencyLabel != null) updateCurrencyInput(currencyLabel);
    }

    /**
     * Prefills location from the signed-in user's city, but only when neither city_id nor
     * county_id is already set, so a location the user picked is not overwritten.
     */
    protected void initLocationFromUser() {
        // Check if user is logged in
        if (UserUtils.isAuthenticated()) {
            // Check if city already selected
            if (mParams != null && (mParams.get("city_id") == null || mParams.get("city_id").isEmpty())
                    && (mParams.get("county_id") == null || mParams.get("county_id").isEmpty())) {
                // The stored user city is parsed as an integer id; a non-numeric value throws
                // NumberFormatException, which is caught, leaving city null so nothing is filled
                // in.
                String userCityID = UserUtils.getCity();

                // Intializam City si County
                City city = null;
                County county = null;

                // The county is looked up by the city's county code, and the location is written
                // only when both objects resolve.
                try {
                    city = cityRepository.getWhereId(Integer.parseInt(userCityID));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (city != null) {
                    try {
                        county = countyRepository.getWhereCode(city.getCountyCode());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Fills ids, the "Label, CODE" location text, the objects in mSpecialFields
                    // and the input, then clears any area choice tied to the old city and centres
                    // a fresh pin on the new one.
                    if (county != null) {
                        mParams.put("county_id", String.valueOf(county.getId()));
                        mParams.put("city_id", String.valueOf(city.getId()));
                        String label = city.getLabel() + ", " + county.getCode();
                        mParams.put("location", label);
                        mSpecialFields.put("county_id", county);
                        mSpecialFields.put("city_id", city);
                        locationInput.setText(label);

                        // Set MapPoint with user city location
                        resetExtraField("area");
                        resetMapPoint(city);
                    }
                }
            }
        }
    }

    /**
     * Opens the map centred on the current mark when there is one, otherwise with no coordinate.
     */
    protected void startMapLocation() {
        if (mSelectedMark != null) {
            startMapActivity(mSelectedMark.getCenterCoordinate());
        } else {
            startMapActivity(null);
        }
    }

    /**
     * Builds the map screen request, which returns under request code 22.
     */
    public void startMapActivity(Coordinate coord) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), MapActivity.class);

        // With no disabled-field list the extra is omitted and the map screen uses its own
        // default.
        if (mDisabledFields != null) {
            intent.putExtra("is_location_changeable", !mDisabledFields.contains("location"));
        }

        intent.putExtra("request_for", 22);

        // With no coordinate and no mark the map starts at (0.0, 0.0); the separate centre point
        // extra is sent only when a coordinate is given.
        if (coord == null) {
            if (mSelectedMark == null) {
                intent.putExtra("location_start", new Coordinate(0.0, 0.0));
            } else {
                intent.putExtra("location_start", mSelectedMark.getCenterCoordinate());
            }
        } else {
            intent.putExtra("location_start", coord);
            intent.putExtra("location_center_point", new Coordinate(coord.getLatValue(), coord.getLongValue()));
        }
        if (mSelectedMark != null) {
            intent.putExtra("markerType", mMarkType);
            intent.putExtra("mark", (Parcelable) mSelectedMark);
        }

        // county_id is passed only alongside a non-null city_id.
        if (mParams.containsKey("city_id")) {
            String city_id = mParams.get("city_id");
            if (city_id != null) {
                intent.putExtra("city_id", city_id);

                if (mParams.containsKey("county_id")) {
                    intent.putExtra("county_id", mParams.get("county_id"));
                }
            }

        }
        startActivityForResult(intent, 22);
    }

    /**
     * Returns true only when the check has not already been done and coarse location is granted.
     * Otherwise it returns false, and when permission is missing it requests it under requestCode
     * so the answer arrives in onRequestPermissionsResult.
     */
    protected boolean checkSharedLocationPermission(int requestCode) {
        if (mLocationChecked) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Ask for permission
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Redraws the input of a field from its current Field state; the input is found by the field
     * name used as its tag.
     */
    protected void setExtraField(Field field) {
        if (getView() == null) {
            return;
        }

        // A field with no matching view yields null, which resumeExtraField tolerates for the view
        // update.
        MaterialStringValueInputView view = getView().findViewWithTag(field.getName());
        resumeExtraField(view, field);
    }

    /**
     * Tints the category icon: the colour comes from the parent category when parentId is non-zero
     * and from the category itself otherwise, while the icon always comes from catId. For example,
     * sub-category 15 under parent 3 gets the icon of 15 in the colour of 3.
     */
    protected void setCategoryIconInput(int catId, int parentId) {
        if (categoryIcon == null) {
            return;
        }

        int color = CategoryViewUtils.INSTANCE.getCategoryColorResource(categoryIcon.getContext(), parentId == 0 ? catId : parentId);
        int icon = CategoryViewUtils.INSTANCE.getCategoryIconResource(categoryIcon.getContext(), catId);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), icon, null);

        if (drawable == null) {
            return;
        }
        drawable.setColorFilter(ResourcesCompat.getColor(getResources(), color, null), PorterDuff.Mode.SRC_IN);
        categoryIcon.setImageDrawable(drawable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // Camera photo result.
            case 8: // Photo

                if (resultCode == Activity.RESULT_OK) {
                    HashMap<String, Object> params = new HashMap<>();
                    // With an output uri set, the camera result often carries no data, so the uri
                    // saved in last_uri by capturePhoto is used instead.
                    params.put("uri", (data != null && data.getData() != null) ? data.getData().toString() : mSpecialFields.get("last_uri"));
                    params.put("next_media", mSpecialFields.get("next_media"));
                    imageOrVideoChanges(params);
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }

                break;

            case 9: // Video

                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {

                        // A uri is treated as a local file when the part before its first ':' is
                        // "file"; only those have their length checked, other uris pass without a
                        // check.
                        boolean localFile = data.getData() != null && data.getData().toString().split(":")[0].equals("file");
                        // videoIsInRange accepts at most 10 whole seconds, matching the limit
                        // given to the camera in captureVideo.
                        boolean isVideoValid = localFile ? videoIsInRange(data.getData()) : true;

                        if (isVideoValid) {
                            HashMap<String, Object> params = new HashMap<>();
                            if (localFile) {
                                params.put("uri", (data.getData() != null) ? data.getData().getPath() : mSpecialFields.get("last_uri").toString());
                            } else {
                                // Content uris are turned into a file path with
                                // Utils.getRealPathFromUri; file uris use their path directly.
                                params.put("uri", (data.getData() != null) ? Utils.getRealPathFromUri(App.getAppContext(), data.getData()) : mSpecialFields.get("last_uri").toString());
                            }
                            params.put("isVideo", true);
                            params.put("next_media", mSpecialFields.get("next_media"));
                            imageOrVideoChanges(params);
                        } else {
                            Toast.makeText(App.getAppContext(), R.string.error_video_length, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }

                break;
            // Location screen result: only the city and county are taken here, and the map pin is
            // moved to the city's coordinates through resetMapPoint.
            case 11:
                if (resultCode == Activity.RESULT_OK) {

                    City city = null;
                    County county = null;

                    // Seteaza doar orasul si judetul selectat, map marker-ul primeste locatia orasului din CityRepository
                    if (data != null && data.getExtras() != null) {
                        // Missing int extras read as 0, which leaves the lookups to decide whether
                        // anything matches.
                        city = cityRepository.getWhereId(data.getExtras().getInt("city_id"));
                        county = countyRepository.getWhereId(data.getExtras().getInt("county_id"));
                    }

                    // Both must resolve before anything changes, so a partial result leaves the
                    // previous location in place.
                    if (county != null && city != null) {
                        // Store county
                        mParams.put("county_id", String.valueOf(county.getId()));
                        mParams.put("city_id", String.valueOf(city.getId()));
                        mSpecialFields.put("county_id", county);
                        mSpecialFields.put("city_id", city);
                        setLocationLabel(city, county);
                        // Reset area
                        resetExtraField("area");
                        resetMapPoint(city);

                        clearAreaText();
                    }

                    // Show the map button only when a location is set
                    TextView mapView = mExtraFieldsLayout.findViewWithTag("map_input");
                    // The map button stays hidden until a city or county is set, because the map
                    // needs a location to start from.
                    if (mParams != null && (mParams.containsKey("county_id") || mParams.containsKey("city_id"))) {
                        if (mapView != null) {
                            mapView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mapView != null) {
                            mapView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Result of the image picker library used before Android R; each returned file path
            // becomes a file uri and goes through the normal add path.
            case 12:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
                    for (Image img : images) {
                        File imageFile = new File(img.getPath());
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("uri", Uri.fromFile(imageFile));
                        params.put("next_media", mSpecialFields.get("next_media"));
                        imageOrVideoChanges(params);
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
                break;
            case 13:

                // Results of this select screen that carry no item or no selected value are
                // ignored.
                if (data == null || data.getExtras() == null) {

                    return;
                }

                Field field = (Field) data.getExtras().getSerializable("item");

                if (field == null || field.getSelectedValue() == null) {

                    return;
                }

                // Stores the parent value, then either stores the child value or removes a stale
                // child value so a changed parent does not keep its old child.
                mExtraParams.put(field.getName(), field.getValue());
                if (field.getCallback() != null && field.getChild() != null && field.getChild().getValue() != null) {
                    mExtraParams.put(field.getChild().getName(), field.getChild().getValue());
                } else if (field.getChild() != null) {
                    mExtraParams.remove(field.getChild().getName());
                }

                // Add field to link the extraParam
                updateExtraField(field);

                // The input is redrawn from the returned field, which also writes any selected
                // child values into mExtraParams.
                if (getView() != null) {
                    MaterialStringValueInputView view = getView().findViewWithTag(field.getName());
                    resumeExtraField(view, field);
                }
                break;
            case 16: // Promotions

                // Promotion screen result; PromotionUtils.setParams writes the chosen promotion
                // into mParams.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    mPromotion = data.getExtras().getParcelable("promotion");

                    if (mPromotion != null) {
                        PromotionUtils.setParams(mPromotion, mParams);
                        if (mPromotion == null) {
                            mPromotionView.setVisibility(View.GONE);
                        } else {
                            mPromotionView.setContent(mPromotion);
                            mPromotionView.setVisibility(View.VISIBLE);
                        }

                        // If any package has a selected child marked as common, the duplicate
                        // checkbox is switched on.
                        if (mPromotion != null && mDuplicateSwitchView != null) {
                            boolean mustBeChecked = false;

                            for (PromotionPackage item : mPromotion.getPromotionPackages()) {
                                if (item.isChildSelected() && item.isCommonChecked()) {
                                    mustBeChecked = true;
                                }
                            }

                            if (mustBeChecked) {
                                mDuplicateSwitchView.setValue(true);
                            }
                        }
                    }
                }

                break;
            // Request code 30 re-enables the add button for any result code.
            case 30:
                enableAddButton(true);
                break;
            case 31:

                // Multi-value field result; only successful results carrying an item are used.
                if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {

                    return;
                }

                field = (Field) data.getExtras().getSerializable("item");

                if (field != null) {
                    updateExtraField(field);

                    // Each option's value is used as its own key: selected options are set to "1"
                    // and unselected ones removed. For example, options "a" and "b" with only "a"
                    // selected give a=1 and drop b.
                    if (field.getDefaultValues() != null) {
                        for (Value value : field.getDefaultValues()) {
                            if (value.isSelected()) {
                                mExtraParams.put(value.getValue(), "1");
                            } else {
                                mExtraParams.remove(value.getValue());
                            }
                        }
                        setExtraField(field);
                    }
                }

                break;
            case 27:
            case 29:

                if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {

                    return;
                }

                // Result of a select or multi-select list screen (request codes 27 and 29).
                field = (Field) data.getExtras().getSerializable("item");

                if (field != null) {
                    Field currentField = field;

                    // Walks the parent-to-child chain, storing each level's selected value under
                    // that level's name and stopping at the first level with no selection. For
                    // example, a parent with value "7" and a child with value "42" store both; an
                    // unselected child stops the walk after the parent.
                    while (currentField != null && currentField.getSelectedValue() != null) {

                        mExtraParams.put(currentField.getName(), currentField.getSelectedValue().getValue());

                        // The top-level field is stored and redrawn on each pass, so the input
                        // ends up showing the whole chosen chain.
                        updateExtraField(field);
                        setExtraField(field);
                        currentField = currentField.getChild();
                    }
                }
                break;
            case 22:
                if (resultCode == Activity.RESULT_OK) {

                    // The marker type decides which class the returned mark is read as; any other
                    // value leaves mSelectedMark as it was.
                    mMarkType = data.getIntExtra("markerType", -1);
                    switch (mMarkType) {
                        case 2:

                            mSelectedMark = (RoundArea) data.getParcelableExtra("mark");
                            break;
                        case 1:

                            mSelectedMark = (Pin) data.getParcelableExtra("mark");
                            break;
                        case 3:

                            mSelectedMark = (PolyArea) data.getParcelableExtra("mark");
                            break;
                    }

                    // The mark writes its own coordinates into mParams, and the map button label
                    // changes to the change-location text with a pin icon.
                    if (mSelectedMark != null) {
                        mSelectedMark.addToParams(mParams);
                        TextView view = mExtraFieldsLayout.findViewWithTag("map_input");
                        if (view != null) {
                            view.setText(getString(R.string.maps_change_location_label));
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_pin, 0, 0, 0);
                        }
                    }

                    // The map may also report a different city or county, which is applied
                    // asynchronously.
                    updateLocationFromPin(data);
                }
                break;

            case 23:
                // Returning from the system location settings opens the map, whatever the user did
                // there.
                startMapLocation();
                break;
            case 49:
                // Spoken text replaces the whole title.
                String titleText = VoiceInputHelper.INSTANCE.getSpeechText(data);
                titleInput.setText(titleText);
                break;
            case 50:
                String descriptionText = VoiceInputHelper.INSTANCE.getSpeechText(data);
                String descriptionContent = descriptionInput.getText().toString();
                // Dictated text is appended to the description with a single separating space,
                // e.g. "Red bike" plus "cheap" gives "Red bike cheap", while "Red bike " gets no
                // extra space.
                if (!descriptionContent.endsWith(" ")) {
                    descriptionContent += " " + descriptionText;
                } else {
                    descriptionContent += descriptionText;
                }
                descriptionInput.setText(descriptionContent);
                break;
        }
    }

    /**
     * Loads the city and county picked on the map and updates the location params with them.
     *
     * @param data result of the map screen
     */
    protected void updateLocationFromPin(Intent data) {

        // Missing extras read as 0.
        int cityId = data.getIntExtra("city_id", 0);
        int countyId = data.getIntExtra("county_id", 0);

        // City or County unchanged
        if (String.valueOf(cityId).equals(mParams.get("city_id")) && String.valueOf(countyId).equals(mParams.get
                ("county_id"))) {
            // If both ids match the stored strings, e.g. 120 against "120", nothing changes and no
            // lookup is made.
            return;
        }

        // The task resolves both ids into objects and hands them to the callback, which updates
        // ids, objects, label and area.
        LoadCityCountyTask task = new LoadCityCountyTask();
        // setLocationLabel and clearAreaText post their view work to the main looper, so they can
        // be called from this callback.
        task.execute(new LoadCityCountyTask.LoadCityCountyTaskParams(cityId, countyId, (city, county) -> {
            // New City and County needs to be sent to EndPoint
            mParams.put("county_id", String.valueOf(county.getId()));
            mParams.put("city_id", String.valueOf(city.getId()));
            mSpecialFields.put("county_id", county);
            mSpecialFields.put("city_id", city);

            // Change label
            setLocationLabel(city, county);

            // Reset any extra field that may be on the list
            resetExtraField("area");

            clearAreaText();
        }));
    }

    /**
     * Method that removes entries with a null or empty value
     *
     * @param params Hashmap to remove from
     */
    protected void removeEmptyValues(HashMap<String, String> params) {
        // Construct array list
        ArrayList<String> emptyKeys = new ArrayList<>();
        // Keys are collected first and removed afterwards, because removing from a HashMap while
        // iterating its keySet throws ConcurrentModificationException. For example, {a:"", b:"x",
        // c:null} becomes {b:"x"}.
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                emptyKeys.add(key);
            }
        }

        // Remove all empty keys and values
        for (String key : emptyKeys) {
            // Each key collected above is removed only after the iteration has finished.
            params.remove(key);
        }
    }

    /**
     * Clears the area input and hides the label view placed just before it; the work is posted to
     * the main looper so it can be called from any thread.
     */
    private void clearAreaText() {

        new Handler(Looper.getMainLooper()).post(() -> {
            if (getView() != null && mExtraFields != null) {
                MaterialSelectInputView areaInput = getView().findViewWithTag("area");
                // showExtraFields adds a field's group label right before its input, so the
                // previous sibling is taken as that label. If the area input is not a child of
                // mExtraFieldsLayout, indexOfChild returns -1, getChildAt(-2) returns null and no
                // label is hidden.
                View labelView = mExtraFieldsLayout.getChildAt(mExtraFieldsLayout.indexOfChild(areaInput) - 1);
                if (labelView != null) {
                    labelView.setVisibility(View.GONE);
                }
                if (areaInput != null) {
                    areaInput.setValue(null);
                }
            }
        });
    }

    /**
     * Posts to the main looper because it touches locationInput and may be called from a
     * background callback.
     */
    private void setLocationLabel(final City c, final County e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The label is the city label, a comma and a space, and the county code, e.g. "Label,
            // CODE"; it is stored under location and shown in the input.
            String label = c.getLabel() + ", " + e.getCode();
            mParams.put("location", label);
            locationInput.setText(label);
        });
    }

    /**
     * Replaces any previous mark with a Pin at the city's coordinates and default zoom, and marks
     * the map button as having a location.
     */
    protected void resetMapPoint(City c) {
        mSelectedMark = new Pin();
        mMarkType = 1;
        // removeFromParams is called on the new Pin and addToParams afterwards, so mParams ends up
        // holding the city-centred pin's values.
        mSelectedMark.removeFromParams(mParams);
        mMarkType = 1;
        mSelectedMark.setCenterCoordinate(new Coordinate(c.getLat(), c.getLng()));
        mSelectedMark.setDefaultZoom();
        TextView view = mExtraFieldsLayout.findViewWithTag("map_input");
        if (view != null) {
            view.setText(getString(R.string.maps_change_location_label));
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_pin, 0, 0, 0);
        }
        mSelectedMark.addToParams(mParams);
    }

    protected void enableAddButton(boolean enabled) {
        mAddButton.setEnabled(enabled);
    }

    /**
     * Reads the duration metadata in milliseconds and converts it to whole seconds, rounding down.
     * For example, 10900 ms gives 10 s and passes, while 11000 ms gives 11 s and fails.
     */
    protected boolean videoIsInRange(Uri uri) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(App.getAppContext(), uri);
        long timeInMilliseconds = Long.parseLong(
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds);

        return (seconds <= 10) ? true : false;
    }

    /**
     * Each saved entry replaces the current one only when present, so missing keys keep the
     * defaults that initData created.
     */
    protected void resumeValues(Bundle b) {
        if (b == null) {
            return;
        }

        if (b.getSerializable("params") != null) {
            mParams = (HashMap<String, String>) b.getSerializable("params");
        }

        if (b.getSerializable("extraParams") != null) {
            mExtraParams = (HashMap<String, String>) b.getSerializable("extraParams");
        }

        if (b.getSerializable("specialFields") != null) {
            mSpecialFields = (HashMap<String, Object>) b.getSerializable("specialFields");
        }

        if (b.getSerializable("extraFields") != null) {
            mExtraFields = (ArrayList<Field>) b.getSerializable("extraFields");
        }

        if (b.getSerializable("optionalFields") != null) {
            mOptionalFields = (ArrayList<Field>) b.getSerializable("optionalFields");
        }

        if (b.getSerializable("bottomExtraFields") != null) {
            mExtraBottomFields = (ArrayList<Field>) b.getSerializable("bottomExtraFields");
        }

        if (b.getSerializable("optionalBottomExtraFields") != null) {
            mOptionalBottomFields = (ArrayList<Field>) b.getSerializable("optionalBottomExtraFields");
        }

        if (b.getSerializable("imagesArray") != null) {
            mImagesArray = (ArrayList<HashMap<String, Object>>) b.getSerializable("imagesArray");
        }

        // The promotion is read without a presence check, so a bundle with no promotion sets
        // mPromotion to null.
        mPromotion = b.getParcelable("promotion");

        if (b.getSerializable("disable_inputs") != null) {
            mDisabledFields = (ArrayList<String>) b.getSerializable("disable_inputs");
        }

        // Marker type defaults to 0 when absent, which matches no case below, so no mark is
        // restored.
        mMarkType = b.getInt("markerType");

        if (b.getSerializable("mark") != null) {
            switch (mMarkType) {
                case 2:

                    mSelectedMark = (RoundArea) b.getSerializable("mark");
                    break;
                case 1:

                    mSelectedMark = (Pin) b.getSerializable("mark");
                    break;
                case 3:

                    mSelectedMark = (PolyArea) b.getSerializable("mark");
                    break;
            }
        }
    }

    protected abstract void resumeData();

    /**
     * Creates each container only if it is still null, so data set earlier is kept. The currency,
     * however, is overwritten with the subclass default on every call.
     */
    protected void initData() {

        if (mParams == null) {
            mParams = new HashMap<>();
        }

        mParams.put("currency", getDefaultCurrencyValue());

        if (mExtraParams == null) {
            mExtraParams = new HashMap<>();
        }

        if (mSpecialFields == null) {
            mSpecialFields = new HashMap<>();
        }
        if (mExtraFields == null) {
            mExtraFields = new ArrayList<>();
        }
        if (mOptionalFields == null) {
            mOptionalFields = new ArrayList<>();
        }
        if (mImagesArray == null) {
            mImagesArray = new ArrayList<>();
        }
        if (mPromotion == null) {
            mPromotion = new Promotion();
        }
        if (mExtraBottomFields == null) {
            mExtraBottomFields = new ArrayList<>();
        }
        if (mOptionalBottomFields == null) {
            mOptionalBottomFields = new ArrayList<>();
        }
    }

    protected void initViews(final View view) {
        mScrollView = view.findViewById(R.id.scrollView);
        // Scrolls to the stored offsets.
        mScrollView.scrollTo(mScrollX, mScrollY);

        mAddButton = view.findViewById(R.id.addBtn);
        mAddButton.setOnClickListener(this);

        // In edit mode the button reads as the modify action instead of add.
        if (isModify()) {
            //Set text view
            ((TextView) mAddButton.findViewById(R.id.add_button_text)).setText(R.string.modifyClassified);
        }

        mAddImageLayout = view.findViewById(R.id.addImage);
        mAddImageLayout.setOnClickListener(this);

        categoryInput = view.findViewById(R.id.category);
        categoryInput.setOnClickListener(this);

        categoryIcon = view.findViewById(R.id.category_icon);
        categoryLabel = view.findViewById(R.id.category_label);
        categoryError = view.findViewById(R.id.category_error);
        categoryError.setTag(getTagError("category"));

        locationInput = view.findViewById(R.id.location);
        locationInput.setOnClickListener(this);
        locationLabel = view.findViewById(R.id.location_label);
        locationError = view.findViewById(R.id.location_error);
        locationError.setTag(getTagError("location"));

        titleInput = view.findViewById(R.id.title);
        titleLabel = view.findViewById(R.id.title_label);
        titleError = view.findViewById(R.id.title_error);
        titleError.setTag(getTagError("title"));

        titleCount = view.findViewById(R.id.title_counter);
        // Title is counted down from 60 characters and description from 5000; both watchers also
        // copy the text into mParams under title and description.
        titleInput.addTextChangedListener(new EditTextCountWatcher("title", titleCount, 60));
        titleCount.setText(String.valueOf(60));

        descriptionInput = view.findViewById(R.id.description);
        descriptionLabel = view.findViewById(R.id.description_label);
        descriptionError = view.findViewById(R.id.description_error);
        descriptionError.setTag(getTagError("description"));
        descriptionCount = view.findViewById(R.id.description_counter);
        descriptionInput.addTextChangedListener(new EditTextCountWatcher("description", descriptionCount, 5000));
        descriptionCount.setText(String.valueOf(5000));

        priceWrapper = view.findViewById(R.id.price_wrapper);
        priceInput = view.findViewById(R.id.price);
        priceLabel = view.findViewById(R.id.price_label);
        priceError = view.findViewById(R.id.price_error);
        priceError.setTag(getTagError("price"));
        // Price is a plain field, so its text goes into mParams under price rather than into the
        // extra params.
        priceInput.addTextChangedListener(new EditTextWatcher("price", false));

        initCurrencyView(view);

        // Hooks for subclasses to set up their currency views; both are empty here.
        initCurrency();

        // Dialog offering either the system location settings or falling back to picking on the
        // map.
        mLocationServiceAlertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        mLocationServiceAlertDialog.setTitle(getString(R.string.set_shared_location_title));
        mLocationServiceAlertDialog.setMessage(getString(R.string.set_shared_location_content));
        mLocationServiceAlertDialog.setCancelable(true);

        // The positive button label is a fixed string; request code 23 brings the user back to the
        // map when they return from settings.
        mLocationServiceAlertDialog.setPositiveButton(
                "Ok",
                (dialogInterface, i) -> startActivityForResult(new Intent(android.provider.Settings
                        .ACTION_LOCATION_SOURCE_SETTINGS), 23));
        // Choosing the default location stops the dialog from being offered again and opens the
        // map directly.
        mLocationServiceAlertDialog.setNegativeButton(
                getString(R.string.default_location_label),
                (dialogInterface, i) -> {
                    mShowLocationServiceAlertDialog = false;
                    dialogInterface.cancel();
                    startMapLocation();
                });

        TextView termsLabel = view.findViewById(R.id.termsLabel);
        // Terms text is HTML; its links are rewritten to open in the in-app web view titled with
        // the terms string.
        setTextViewHTML(termsLabel, getString(R.string.termsText), getString(R.string.terms));
        termsLabel.setLinksClickable(true);
        termsLabel.setMovementMethod(LinkMovementMethod.getInstance());
        termsLabel.setLinkTextColor(ContextCompat.getColor(App.getAppContext(), getElementsColor()));

        mTermsSwitch = view.findViewById(R.id.terms);
        // Accepting the terms is what enables the add button and sets terms to "1"; unchecking
        // disables the button and removes the key.
        mTermsSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            termsError.setText("");
            termsError.setVisibility(View.GONE);
            enableAddButton(isChecked);

            if (isChecked) {
                mParams.put("terms", "1");
            } else {
                mParams.remove("terms");
            }
        });
        termsError = view.findViewById(R.id.terms_error);
        termsError.setTag(new ErrorTag("terms"));

        mNewsLetterLayout = view.findViewById(R.id.nlLayout);
        mNewsletterSwitch = view.findViewById(R.id.nl);
        // Newsletter opt-in is sent as nl "1" and removed when unchecked.
        mNewsletterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mNewsletterSwitch.setError(null);
            if (isChecked) {
                mParams.put("nl", "1");
            } else {
                mParams.remove("nl");
            }
        });

        imagesEmptyLayout = view.findViewById(R.id.images_empty_wrapper);
        imagesEmptyLayout.setOnClickListener(this);
        imagesLayout = view.findViewById(R.id.images_wrapper);
        mImagesScrollView = view.findViewById(R.id.imagesScroll);
        // Each layout change scrolls the thumbnail strip fully right, so the end of the strip
        // stays in view as thumbnails are added.
        mImagesScrollView.addOnLayoutChangeListener((view1, left, top, right, bottom, leftWas, topWas, rightWas, bottomWas) -> {
            mImagesScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        });
        mImagesScrollLayout = view.findViewById(R.id.imagesScrollLayout);
        mImagesAddedTextView = view.findViewById(R.id.imagesLeft);
        // Both counters are posted to the UI thread and only shown if the fragment is attached.
        setImagesNumber();
        mVideoAddedTextView = view.findViewById(R.id.videoLeft);
        setVideoNumber();

        mExtraFieldsLayout = view.findViewById(R.id.extraFields);
        // Dynamic field containers are emptied so rebuilding the form does not stack a second copy
        // of the fields.
        mExtraFieldsLayout.removeAllViews();
        mOptionalFieldsLayout = view.findViewById(R.id.optionalFields);
        mOptionalFieldsLayout.removeAllViews();
        mShowOptionalFields = view.findViewById(R.id.showOptionalFields);
        mShowOptionalFields.setOnClickListener(this);

        mBottomExtraFieldsLayout = view.findViewById(R.id.bottom_extra_fields);
        mBottomExtraFieldsLayout.removeAllViews();

        mOptionalBottomExtraFieldsLayout = view.findViewById(R.id.optional_bottom_extra_fields);
        mOptionalBottomExtraFieldsLayout.removeAllViews();

        mPromotionView = view.findViewById(R.id.promotion_select_view);
        mPromotionView.setOnClickListener(this);

        initAudioSpeechRecButtons(view);
        // Static buttons start disabled until the subclass enables them.
        enableStaticButtons(false);
        setAudioClickListeners();
        // The add button starts disabled and is enabled by the terms switch or request code 30.
        enableAddButton(false);
    }

    /**
     * Voice input icons are shown only when speech recognition is available on the device.
     */
    private void initAudioSpeechRecButtons(View view) {
        audioTitle = view.findViewById(R.id.audio_title);
        audioDescription = view.findViewById(R.id.audio_description);
        if (VoiceInputHelper.INSTANCE.isVoiceRecognitionAvailable()) {
            audioTitle.setVisibility(View.VISIBLE);
            audioDescription.setVisibility(View.VISIBLE);
        } else {
            audioTitle.setVisibility(View.GONE);
            audioDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the chosen currency chip: exactly "eur" selects the euro chip, and any other
     * label selects the ron chip.
     */
    protected void updateCurrencyInput(String label) {
        TextView ron = currencyInput.findViewById(R.id.ron_currency);
        TextView eur = currencyInput.findViewById(R.id.eur_currency);

        if (label.equals("eur")) {
            eur.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.curved_primary_button, null));
            eur.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            ron.setBackground(null);
            ron.setTextColor(ResourcesCompat.getColor(getResources(), R.color.grayText, null));
        } else {
            ron.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.curved_primary_button, null));
            ron.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            eur.setBackground(null);
            eur.setTextColor(ResourcesCompat.getColor(getResources(), R.color.grayText, null));
        }
    }

    /**
     * Clears and hides the fixed error labels and clears the error of every dynamic input in the
     * three field containers.
     */
    protected void resetErrors() {
        titleError.setText(null);
        titleError.setVisibility(View.GONE);
        descriptionError.setText(null);
        descriptionError.setVisibility(View.GONE);
        priceError.setText(null);
        priceError.setVisibility(View.GONE);
        categoryError.setText(null);
        categoryError.setVisibility(View.GONE);
        locationError.setText(null);
        locationError.setVisibility(View.GONE);
        // Only children that are MaterialStringValueInputView instances carry an error to clear;
        // labels and other views are skipped.
        for (int i = 0; i < mExtraFieldsLayout.getChildCount(); i++) {
            View view = mExtraFieldsLayout.getChildAt(i);
            if (view instanceof MaterialStringValueInputView) {
                ((MaterialStringValueInputView) view).setError(null);
            }
        }

        for (int i = 0; i < mBottomExtraFieldsLayout.getChildCount(); i++) {
            View view = mBottomExtraFieldsLayout.getChildAt(i);

            if (view instanceof MaterialStringValueInputView) {
                ((MaterialStringValueInputView) view).setError(null);
            }
        }

        for (int i = 0; i < mOptionalBottomExtraFieldsLayout.getChildCount(); i++) {
            View view = mOptionalBottomExtraFieldsLayout.getChildAt(i);

            if (view instanceof MaterialStringValueInputView) {
                ((MaterialStringValueInputView) view).setError(null);
            }
        }
    }

    /**
     * Subclass hook that fills the price input.
     */
    protected abstract void setPriceInput();

    /**
     * Metoda care seteaza campul 'currency' din EditText-ul de Price
     * cu valoarea default returnata in functie de Banner
     */
    abstract String getDefaultCurrencyValue();

    /**
     * Empty hook for subclasses.
     */
    protected void initCurrency() {
    }

    /**
     * findViewWithTag compares tags with equals, so lookups built from a fresh ErrorTag, as in
     * setErrorsOnFields, match only if ErrorTag compares by value.
     */
    protected ErrorTag getTagError(String tag) {
        return new ErrorTag(tag);
    }

    protected abstract void initValuesCustom();

    /**
     * Empty hook for subclasses.
     */
    protected void initCurrencyView(View view) {
    }

    /**
     * Speech results come back under request code 49 for the title and 50 for the description.
     */
    private void setAudioClickListeners() {
        if (VoiceInputHelper.INSTANCE.isVoiceRecognitionAvailable()) {
            audioTitle.setOnClickListener(view -> {
                VoiceInputHelper.INSTANCE.startSpeechInput(FlavourBaseBaseAddAdFragment.this, 49);
            });
            audioDescription.setOnClickListener(view -> {
                VoiceInputHelper.INSTANCE.startSpeechInput(FlavourBaseBaseAddAdFragment.this, 50);
            });
        }
    }

    /**
     * Proxy function for setting text in input fields
     * using a string with HTML content.
     *
     * @param tv         TextView
     * @param strHTML    String containing HTML content
     * @param span_title Title that will be used for links
     */
    public void setTextViewHTML(TextView tv, String strHTML, String span_title) {
        // Each URLSpan found in the parsed HTML is replaced by a clickable span that opens the
        // link in the in-app web view.
        CharSequence sequence = Html.fromHtml(strHTML);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // The spans are collected before the loop, so replacing them inside it does not change the
        // array being walked.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span, span_title);
        }
        tv.setText(strBuilder);
        tv.setLinkTextColor(this.getElementsColor());
    }

    /**
     * Helper function for setting text view clickable
     * Set span as an URL.
     *
     * @param strBuilder       String Builder argument, HTML text is extracted in this argument as Html.fromHtml(html)
     * @param span             Span contains appropriate span
     * @param span_text_string Title
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final String span_text_string) {
        // The clickable span takes the exact range and flags of the URLSpan it replaces.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", span.getURL());
                bundle.putString("title", span_text_string);
                Intent intent = new Intent(getActivity(), ComplexWebViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        // The URLSpan is removed so a tap runs only the in-app handler instead of also opening the
        // link elsewhere.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    // Update label with images number
    protected void setImagesNumber() {
        // Posted to the UI thread so it can be called from any thread; skipped when the fragment
        // is not attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> mImagesAddedTextView.setText(getString(R.string.imagesLeft, String.valueOf(mImagesNumber))));
        }
    }

    protected void setVideoNumber() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> mVideoAddedTextView.setText(getString(R.string.videoLeft, String.valueOf(mVideoNumber))));
        }
    }


    /**
     * Parameters for one media upload. For example, with id "55", imgs_media "1.jpg" and
     * next_media 4, an append gives media "1.jpg,4", id 55 and is_mobile 1; a replace at 0 also
     * adds replace "0".
     */
    protected HashMap<String, String> getMediaParams(int position) {
        HashMap<String, String> mediaParams = new HashMap<>();
        mediaParams.put("media", getMediaParam());
        mediaParams.put("id", mParams.get("id"));
        mediaParams.put("is_mobile", "1");

        if (position != -1) {
            mediaParams.put("replace", "" + position);
        }

        return mediaParams;
    }

    /**
     * Builds the media list sent to the server as the existing names followed by the number about
     * to be used.
     */
    protected String getMediaParam() {
        String mediaNr;
        String mediaParamName = "";

        if (mSpecialFields.containsKey("imgs_media")) {
            mediaParamName = mSpecialFields.get("imgs_media").toString();
        }

        // next_media defaults to 1 when no counter has been stored yet.
        if (mSpecialFields.containsKey("next_media")) {
            mediaNr = "" + ((int) mSpecialFields.get("next_media"));
        } else {
            mediaNr = "1";
        }

        // With no existing names the result is just the number, e.g. "1"; otherwise the number is
        // appended after a comma, e.g. "1.jpg,2.jpg,3".
        mediaParamName = (mediaParamName.length() > 0) ? (mediaParamName + "," + mediaNr) : mediaNr;

        return mediaParamName;
    }

    /**
     * Common entry for every new or replacement media item: draws the thumbnail, records it and
     * uploads it on a new thread.
     */
    protected void imageOrVideoChanges(final HashMap params) {
        try {
            int position = -1;

            // A pending replace position comes from the last showCameraMenu call; -1 means append.
            if (mSpecialFields.containsKey("replace_position")) {
                position = (int) mSpecialFields.get("replace_position");
            }

            // The stored camera uri has been used once it reaches here, so it is dropped.
            mSpecialFields.remove("last_uri");

            // addImage returns false when no thumbnail could be decoded; then nothing is recorded
            // or uploaded.
            boolean added = addImage(params, position);

            if (added) {
                if (position == -1) {
                    mImagesArray.add(params);
                } else {
                    // A replacement overwrites the map at the same index, keeping mImagesArray in
                    // line with the thumbnail views.
                    mImagesArray.set(position, params);
                }
                setImagesNumber();
                setVideoNumber();
                final int replacePosition = position;

                // Upload runs off the main thread because it decodes and encodes the full image
                // before the network call.
                new Thread(() -> {
                    upload(params, replacePosition);
                }).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The empty placeholder and the strip are toggled even when adding failed.
        updateImagesWrapper();
    }

    /**
     * Shows the media options sheet. position is -1 for a new item, otherwise the index of a
     * tapped thumbnail; replacing a video offers no video option and replacing a photo offers no
     * photo option.
     */
    protected void showCameraMenu(final int position, final boolean isDeletingVideo) {
        if (getActivity() != null) {

            int menu = R.menu.menu_camera;

            if (position != -1) {
                if (isDeletingVideo) {
                    menu = R.menu.menu_camera_delete_no_video;
                } else {
                    menu = R.menu.menu_camera_delete_no_photo;
                }
            }

            // Stored so whichever result arrives next replaces that slot, or appends when it is
            // -1.
            mSpecialFields.put("replace_position", position);
            DialogInterface.OnClickListener photoListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case R.id.action_take_photo:

                            // The image cap is enforced only for appends; replacing a thumbnail is
                            // allowed when the limit is reached.
                            if (mImagesNumber >= mMaxImagesNumber && position == -1) {
                                Toast.makeText(App.getAppContext(), R.string.errorMaxImages, Toast.LENGTH_LONG).show();
                            } else {
                                if (hasCameraSupport()) {
                                    takePhoto();
                                } else {
                                    Toast.makeText(App.getAppContext(), R.string.noCamera, Toast.LENGTH_LONG).show();
                                }
                            }

                            break;

                        case R.id.action_pick_gallery:

                            if (mImagesNumber >= mMaxImagesNumber && position == -1) {
                                Toast.makeText(App.getAppContext(), R.string.errorMaxImages, Toast.LENGTH_LONG).show();
                            } else {
                                getFromGallery();
                            }

                            break;

                        // Delete uses the tapped position to find the item's parameter map.
                        case R.id.action_delete:

                            try {
                                removeImage(mImagesArray.get(position));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                }
            };

            // The menu resource decides which actions appear; the factory turns it into commands
            // that call photoListener with the chosen action id.
            new BottomSheet.Builder(getActivity())
                    .setTitle(getString(R.string.media_options))
                    .setMenu(menu, MediaBottomChooserCommandFactory.INSTANCE.createChooserCommand(menu, photoListener))
                    .setFullWidth(true)
                    .setDividers(true)
                    .show();
        }
    }

    /**
     * Keeps the comma-separated "imgs_media" list in step with the thumbnails. A new image or
     * video is appended when position is -1, and replaces the entry at position otherwise. A
     * delete drops the entry at position and leaves "next_media" alone.
     * Every add or replace raises "next_media" by one. For example, with "imgs_media" =
     * "3.jpg,4.jpg" and "next_media" = 5, adding an image at -1 gives "3.jpg,4.jpg,5.jpg" and sets
     * "next_media" to 6.
     */
    protected void changeMedia(HashMap<String, Object> params, int position, boolean isDelete) {
        int mediaNr;
        String mediaParamName = "";

        if (mSpecialFields.containsKey("next_media")) {
            mediaNr = (int) mSpecialFields.get("next_media");
        } else {
            mediaNr = 1;
        }

        if (mSpecialFields.containsKey("imgs_media")) {
            mediaParamName = mSpecialFields.get("imgs_media").toString();
        }

        // TextUtils.split returns an empty array for an empty string, so a first item starts an
        // empty list.
        String[] media = TextUtils.split(mediaParamName, ",");

        // Position -1 always passes this check; a position beyond the stored names skips the
        // update entirely.
        if (position < media.length) {
            List<String> mediaListBeforeChange = new ArrayList<>(Arrays.asList(media));

            if (isDelete) {
                mediaListBeforeChange.remove(position);
            } else {

                // For a video, the old entry at the position is removed and the new one inserted
                // at the same place, which ends the same as a replace; at -1 it is appended.
                if (params.containsKey("isVideo")) {
                    if (position > -1) {
                        mediaListBeforeChange.remove(position);
                    }
                    mediaListBeforeChange.add(position > -1 ? position : mediaListBeforeChange.size(), mediaNr + ".jpg");
                } else {
                    if (position == -1) {
                        mediaListBeforeChange.add(mediaNr + ".jpg");
                    } else {
                        mediaListBeforeChange.set(position, mediaNr + ".jpg");
                    }
                }

                // The counter advances only on add or replace, so a deleted number is not used
                // again.
                mSpecialFields.put("next_media", mediaNr + 1);
            }

            mSpecialFields.put("imgs_media", TextUtils.join(",", mediaListBeforeChange));
        }
    }

    /**
     * Shows the empty placeholder only when there are no images and no video.
     */
    protected void updateImagesWrapper() {
        if (mImagesNumber <= 0 && mVideoNumber <= 0) {
            imagesEmptyLayout.setVisibility(View.VISIBLE);
            imagesLayout.setVisibility(View.GONE);
        } else {
            imagesEmptyLayout.setVisibility(View.GONE);
            imagesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates one thumbnail view and inserts it into the strip. Returns true when a view was
     * added, and false only when no bitmap could be obtained.
     */
    protected boolean addImage(HashMap<String, Object> params, int position) {
        boolean result;
        boolean isVideo = params.containsKey("isVideo");

        final View view = getActivity().getLayoutInflater().inflate(R.layout.thumb_add_ad, null);
        final ImageView mThumbImageView = (ImageView) view.findViewById(R.id.thumb);
        // The Boolean tag lets the click handler open the menu variant for a video or a photo.
        view.setTag(isVideo);

        // The index is read at click time, so it stays correct after earlier thumbnails have been
        // removed.
        view.setOnClickListener(view1 -> {
            int index = mImagesScrollLayout.indexOfChild(view1);
            boolean isVideo1 = (boolean) view1.getTag();
            showCameraMenu(index, isVideo1);
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first thumbnail also gets a 16dp left margin; removeImage gives it to the new first
        // one when the first is deleted.
        if (mImagesNumber == 0) {
            layoutParams.setMargins(Utils.dpToPx(16), 0, Utils.dpToPx(16), 0);
        } else {
            layoutParams.setMargins(0, 0, Utils.dpToPx(16), 0);
        }
        view.setLayoutParams(layoutParams);

        // A String url means media already on the server; the thumbnail is loaded from it and no
        // local bitmap is needed.
        if (params.get("url") != null && params.get("url") instanceof String) {
            ImageLoaderUtils.INSTANCE.loadImage(getContext(), params.get("url").toString(), mThumbImageView, false, new CurvedTransform(Utils.dpToPx(14), mThumbImageView.getLayoutParams().width), null, null, null);
            mThumbImageView.setElevation(Utils.dpToPx(3));
            view.findViewById(R.id.video).setVisibility((isVideo) ? View.VISIBLE : View.GONE);

            // For a replacement the new view is inserted at the position, which pushes the old one
            // to position + 1, where it is removed; the counters stay the same.
            if (position != -1) {
                mImagesScrollLayout.addView(view, position);
                mImagesScrollLayout.removeViewAt(position + 1);
            } else {
                // New items go before the last child of the strip, or at index 0 when the strip is
                // empty.
                int index = mImagesScrollLayout.getChildCount() - 1;
                index = (index >= 0) ? index : 0;
                mImagesScrollLayout.addView(view, index);
                if (isVideo) {
                    // The video count is set to 1 rather than incremented, since at most one video
                    // is kept.
                    mVideoNumber = 1;
                } else {
                    mImagesNumber++;
                }
            }
            result = true;
        } else {

            Bitmap image;
            // A bitmap already in params is reused; otherwise a video frame or a decoded image
            // scaled to about 100dp is used.
            if (params.get("bitmap") != null) {
                image = (Bitmap) params.get("bitmap");
            } else {
                if (isVideo) {

                    image = getVideoThumb(params.get("uri").toString(), 1);

                    if (image != null) {
                        image = ThumbnailUtils.extractThumbnail(image, Utils.dpToPx(100), Utils.dpToPx(100), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }
                } else {
                    image = new PictureFromGallery(Uri.parse(params.get("uri").toString())).getBitmap(Utils.dpToPx(100), Utils.dpToPx(100));
                }
            }

            if (image != null) {
                // The bitmap is kept in params for reuse; onSaveInstanceState drops it and keeps
                // only the uri and next_media.
                params.put("bitmap", image);
                mThumbImageView.setImageBitmap(new CurvedTransform(Utils.dpToPx(14), mThumbImageView.getLayoutParams().width).transform(image));
                mThumbImageView.setElevation(Utils.dpToPx(3));
                view.findViewById(R.id.video).setVisibility((isVideo) ? View.VISIBLE : View.GONE);

                if (position != -1) {
                    mImagesScrollLayout.addView(view, position);
                    mImagesScrollLayout.removeViewAt(position + 1);
                } else {
                    int index = mImagesScrollLayout.getChildCount() - 1;
                    index = (index >= 0) ? index : 0;
                    mImagesScrollLayout.addView(view, index);

                    if (isVideo) {
                        mVideoNumber = 1;
                    } else {
                        mImagesNumber++;
                    }
                }

                result = true;
            } else {

                // No bitmap means the media could not be read; the caller then neither records nor
                // uploads it.
                result = false;
            }
        }

        return result;
    }

    /**
     * Opens the camera writing into a new MediaStore image entry.
     */
    protected void capturePhoto() {

        if (getContext() == null) {
            return;
        }

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The uri is stored in last_uri so the result handler can use it when the camera returns
        // no data.
        Uri cameraUri = getNewUri(false);
        mSpecialFields.put("last_uri", cameraUri.toString());
        i.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        // If Utils.hasPermissionInManifest passes, the camera opens under request code 8;
        // otherwise CAMERA is requested under code 19, and a grant calls this method again.
        if (Utils.hasPermissionInManifest(getContext(), "android.permission.CAMERA")) {
            startActivityForResult(i, 8);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 19);
        }
    }

    /**
     * Records a video limited to 10 seconds at EXTRA_VIDEO_QUALITY 0, the low-quality setting.
     */
    protected void captureVideo() {
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

        Uri cameraUri = getNewUri(true);
        mSpecialFields.put("last_uri", cameraUri.toString());

        // The output uri is given to the camera only below Android M; from M on the result's own
        // uri is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            i.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }

        // Nothing is launched when no app on the device handles video capture.
        if (i.resolveActivity(App.getAppContext().getPackageManager()) != null) {
            startActivityForResult(i, 9);
        }
    }

    /**
     * Runs on a background thread started by imageOrVideoChanges.
     */
    protected void upload(final HashMap<String, Object> params, final int position) {
        Bitmap image;
        boolean isVideo = params.containsKey("isVideo");

        HashMap<String, String> mediaParams = new HashMap<>();
        // The upload parameters are read before changeMedia advances next_media, so the number
        // sent matches the one just recorded. For example, with next_media 4 the request says 4,
        // and the counter then becomes 5.
        mediaParams.putAll(getMediaParams(position));
        changeMedia(params, position, false);

        // For a video only a thumbnail frame is encoded here; the file itself is sent in a second
        // pass by uploadMediaFile.
        if (isVideo) {
            image = getVideoThumb(params.get("uri").toString(), 2);
        } else {
            image = new PictureFromGallery(Uri.parse(params.get("uri").toString())).getBitmap(1024, 768);
        }

        if (image != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 100; images are first decoded at up to 1024 by 768.
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            // The payload is a file name, the separator "*#*", then a base64 JPEG data URI; it is
            // URL-encoded and sent as images[].
            String imageFile = "image.jpg*#*data:image/jpg;base64," + Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

            try {
                mediaParams.put("images[]", URLEncoder.encode(imageFile, "UTF-8"));
                stream.close();

                uploadMediaFile(false, params, mediaParams);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The bitmap is recycled after the upload call returns, since it is no longer
            // referenced.
            image.recycle();
        }
    }

    /**
     * Sends one media request through App.mApiInstance; the synchronized modifier means only one
     * thread at a time is inside this method on a given fragment.
     */
    protected synchronized void uploadMediaFile(final boolean isVideoLoading, final HashMap<String, Object> params, final HashMap<String, String> mediaParams) {

        // The file path argument is the uri only on the second, video-file pass; the first pass
        // carries just the form parameters.
        App.mApiInstance.uploadFiles(isVideoLoading ? params.get("uri").toString() : null, mediaParams, new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String mediaName = json.optString("media", "");

                    // An empty media name counts as a failed upload: the thumbnail is removed and
                    // an error toast shown on the UI thread.
                    if (mediaName.isEmpty()) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                removeImage(params);
                                Toast.makeText(App.getAppContext(), R.string.errorUpload, Toast.LENGTH_SHORT).show();
                            });
                        }
                    } else {
                        if (isVideoLoading) {
                            mIsVideoLoading = false;
                        }

                        // After the thumbnail of a video succeeds, the same parameters are sent
                        // again with images[] removed and the video uri as the file.
                        if (!isVideoLoading && params.containsKey("isVideo")) {
                            mIsVideoLoading = true;
                            mediaParams.remove("images[]");
                            uploadMediaFile(true, params, mediaParams);
                        }
                    }

                } catch (JSONException e) {
                    // A response that is not JSON is handled like a failed upload.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            removeImage(params);
                            Toast.makeText(App.getAppContext(), R.string.errorUpload, Toast.LENGTH_SHORT).show();
                        });
                    }
                }
            }

            // Network failure removes the thumbnail and its bookkeeping, and shows an error.
            @Override
            public void failure(Exception e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        removeImage(params);
                        Toast.makeText(App.getAppContext(), R.string.errorUpload, Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });

    }

    /**
     * Removes one media item from the list, the strip, the counters and the imgs_media names, all
     * on the UI thread.
     */
    protected void removeImage(final HashMap<String, Object> params) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // The index in mImagesArray is also the index of the view in the strip and of the
                // name in imgs_media.
                int position = mImagesArray.indexOf(params);

                mImagesArray.remove(params);
                if (params.containsKey("isVideo")) {
                    mVideoNumber = 0;
                    setVideoNumber();
                } else {
                    mImagesNumber--;
                    setImagesNumber();
                }

                // The view is removed at the same index the map had in mImagesArray.
                mImagesScrollLayout.removeViewAt(position);

                // When the first thumbnail goes, the new first one gets the 16dp left margin. For
                // example, deleting A from A, B, C makes B first with that margin.
                if (position == 0 && mImagesNumber > 0) {
                    View view2 = mImagesScrollLayout.getChildAt(0);
                    ((ViewGroup.MarginLayoutParams) view2.getLayoutParams()).leftMargin = Utils.dpToPx(16);
                }
                // Passing true deletes the name at that position and leaves next_media unchanged.
                changeMedia(params, position, true);
                updateImagesWrapper();
            });
        }
    }

    /**
     * Resolves a content uri to a file path through the MediaStore DATA column.
     */
    protected String getVideoPath(String uriPath) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};

        try {
            Cursor cursor = App.getAppContext().getContentResolver().query(Uri.parse(uriPath), proj, null, null, null);
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
            cursor.close();
        } catch (Exception e) {
            // Any failure, such as a null cursor or a string that is already a path, returns the
            // input unchanged.
            result = uriPath;
        }

        return result;
    }

    /**
     * Returns a MICRO_KIND video frame, or null if creating it throws.
     */
    protected Bitmap getVideoThumb(String path, int track) {
        Bitmap bitmap;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(getVideoPath(path), MediaStore.Video.Thumbnails.MICRO_KIND);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // An empty result array means the request was interrupted, so nothing is done.
        if (grantResults.length <= 0) {
            return;
        }

        // result is true only when every requested permission was granted.
        boolean result = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                result = false;
            }
        }

        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE_REQUEST:
                if (result) {
                    capturePhoto();
                }
                break;
            case PERMISSION_WRITE_EXTERNAL_STORAGE_VIDEO_REQUEST:
                if (result) {
                    captureVideo();
                }
                break;
            // The map opens whether or not location was granted.
            case PERMISSION_GET_LOCATION_REQUEST:
                startMapLocation();
                break;
            // Code 19 comes from capturePhoto; a grant retries the capture.
            case 19:
                if (result) {
                    capturePhoto();
                }
                break;
        }
    }

    /**
     * Inserts an empty row into the external MediaStore table and returns its uri for the camera
     * to write into.
     */
    protected Uri getNewUri(boolean isVideo) {

        // create a date string for the filename
        String dateStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Uri newUri;

        // establish a file reference
        ContentValues picDetails = new ContentValues();

        // The title is "VIDEO_" or "IMG_", the timestamp in yyyyMMdd_HHmmss form, and the
        // extension.
        if (isVideo) {
            picDetails.put(MediaStore.Video.Media.TITLE, "VIDEO_" + dateStamp + ".mp4");
            newUri = App.getAppContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picDetails);
        } else {
            picDetails.put(MediaStore.Images.Media.TITLE, "IMG_" + dateStamp + ".jpg");
            newUri = App.getAppContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picDetails);
        }

        return newUri;
    }

    /**
     * Requests camera permission through PermissionManager and captures only if it is granted.
     */
    protected void takePhoto() {

        permissionManager.request(Permissions.ImgCamPerm.INSTANCE)
                .rationale("Please approve permission to access this feature", "Permission required")
                .permissionPermanentlyDeniedContent("To access this feature we need permission please provide access to app from app settings")
                .checkAndRequestPermission(b -> {
                    Log.d("AL19931003", "response = " + b);
                    if (b) {
                        capturePhoto();
                    }
                    // The callback is a Kotlin function type, so the Java lambda returns null as
                    // its result.
                    return null;
                });
    }

    /**
     * Requests gallery permission and opens the picker only on grant.
     */
    protected void getFromGallery() {


        permissionManager.request(Permissions.ImagePick.INSTANCE)
                .rationale("Please approve permission to access this feature", "Permission required")
                .permissionPermanentlyDeniedContent("To access this feature we need permission please provide access to app from app settings")
                .checkAndRequestPermission(b -> {
                    Log.d("AL19931003", "response = " + b);
                    if (b) {
                        startImagePicker();
                    }
                    return null;
                });
    }

    /**
     * On Android R and later the system photo picker is used; earlier versions use the image
     * picker library with its result under request code 12.
     */
    private void startImagePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // More than one free slot opens the multi-picker; exactly one opens the single picker,
            // and with no free slot neither is launched. For example, 17 images leave one slot, so
            // the single picker opens.
            if (mMaxImagesNumber - mImagesNumber > 1) {
                pickMultipleMedia.launch(
                        new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build()
                );
            }
            if (mMaxImagesNumber - mImagesNumber == 1) {
                pickMedia.launch(
                        new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build()
                );
            }
        } else {
            // The library limit is the number of free slots, and colours are passed as "#" plus
            // the hex ARGB value of the resource colour.
            ImagePicker.with(this)
                    .setMaxSize(mMaxImagesNumber - mImagesNumber)
                    .setShowCamera(false)
                    .setImageTitle(getString(R.string.pick_photos))
                    .setToolbarColor("#" + Integer.toHexString(ResourcesCompat.getColor(getResources(), R.color.primary, null)))
                    .setBackgroundColor("#" + Integer.toHexString(ResourcesCompat.getColor(getResources(), R.color.white, null)))
                    .setLimitMessage(getString(R.string.limit_photos, String.valueOf(mMaxImagesNumber)))
                    .setRequestCode(12)
                    .start();
        }
    }

    /**
     * True when the device has any camera, front or back.
     */
    protected boolean hasCameraSupport() {
        return App.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ? true : false;
    }

    /**
     * Builds one input per field into wrapper, each preceded by its group label when it has one;
     * unknown types produce no view.
     */
    protected void showExtraFields(ViewGroup wrapper, ArrayList<Field> fields) {
        View view;
        ArrayList<Field> onGoingFields = new ArrayList<>();
        // The loop walks a copy of fields rather than the list passed in.
        onGoingFields.addAll(fields);

        for (Field field : onGoingFields) {

            // The label is added right before the input; clearAreaText depends on this order to
            // find the area label.
            if (!field.getGroupLabel().isEmpty()) {
                view = Utils.createLabel(getActivity(), field.getGroupLabel());
                if (view != null) {
                    wrapper.addView(view);
                }
            }

            // Field type picks the input: text, select, checkbox, gmap, multicheckbox or
            // multiswitch, and phone_validation.
            if (field.getType().equals("text")) {
                view = createEditTextView(field);
            } else if (field.getType().equals("select")) {
                view = createSelectView(field);
            } else if (field.getType().equals("checkbox")) {
                view = createCheckBoxView(field);
            } else if (field.getType().equals("gmap")) {
                view = createMapTextView(field);
            } else if (field.getType().equals("multicheckbox") || field.getType().equals("multiswitch")) {
                view = createMultiSelect(field);
            } else if (field.getType().equals("phone_validation")) {
                view = createPhoneValidation((PhoneValidationField) field);
            } else {
                view = null;
            }

            if (view != null) {
                wrapper.addView(view);
                // The phone input is filled and validated through the presenter only after it has
                // been added to the layout.
                if (field.getType().equals("phone_validation")) {
                    PhoneValidationPresenter.getInstance().setPhoneNumberInInput(field.getValue());
                    PhoneValidationPresenter.getInstance().checkPhoneNumberValidation(field.getValue());
                }
            }

        }

        // Makes the extra fields container visible once it holds any child.
        if (mExtraFieldsLayout.getChildCount() > 0) {
            mExtraFieldsLayout.setVisibility(View.VISIBLE);
        }

        if (mBottomExtraFieldsLayout.getChildCount() > 0) {
            mExtraFieldsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The presenter singleton holds the phone list and the change listener; each change writes the
     * phone into mExtraParams under the field name, or removes it when empty.
     */
    protected View createPhoneValidation(final PhoneValidationField field) {
        PhoneValidationView view;
        view = new PhoneValidationView(getContext());
        PhoneValidationPresenter.getInstance().setPhoneNumbers(field.getPhonesAsMap());
        // Changes that arrive when mExtraParams is null are ignored.
        PhoneValidationPresenter.getInstance().setOnPhoneChangeListener(phone -> {
            if (mExtraParams == null) {
                return;
            }
            if (phone != null && !phone.isEmpty()) {
                mExtraParams.put(field.getName(), phone);
            } else {
                mExtraParams.remove(field.getName());
            }
        });
        // The tag is the field name, so setExtraField and findViewWithTag can reach this view
        // later.
        view.setTag(field.getName());
        view.setErrorTag(getTagError(field.getName()));
        return view;
    }

    /**
     * Input for multi-value fields, opening the list screen under request code 27.
     */
    protected View createMultiSelect(Field field1) {
        if (getActivity() == null) {
            return null;
        }

        final String name = field1.getName();
        // isRequired decides which list the click handler searches for the current version of the
        // field.
        final boolean isFieldExtra = field1.isRequired();

        MaterialSelectInputView selectEditText = new MaterialSelectInputView(getActivity());
        selectEditText.setTag(field1.getName());
        selectEditText.setErrorTag(getTagError(field1.getName()));
        selectEditText.setLabel(field1.getLabel());

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.default_view_elements_vertical_margin));
        selectEditText.setLayoutParams(layoutParams);

        // The field is looked up by name at click time, because list results replace the stored
        // Field object through updateExtraField.
        selectEditText.setOnClickListener(view -> {

            if (getActivity() == null) {
                return;
            }

            Field field = null;

            ArrayList<Field> fieldsWhere;
            if (isFieldExtra) {
                fieldsWhere = mExtraFields;
            } else {
                fieldsWhere = mOptionalFields;
            }

            for (Field f : fieldsWhere) {
                if (f.getName().equals(name)) {
                    field = f;
                    break;
                }
            }

            if (field == null) {
                return;
            }

            Bundle b = new Bundle();
            b.putBoolean("isFromAdd", true);
            b.putSerializable("item", field);

            startExtraActivityWithRequestCode(b, 27);
        });

        // Shows any values already selected when the input is created.
        resumeExtraField(selectEditText, field1);

        return selectEditText;
    }

    /**
     * Map button row, tagged map_input so location results can later find it and change its text
     * and visibility.
     */
    protected View createMapTextView(final Field field) {
        LinearLayout mapContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_input_view, null);

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.default_view_elements_vertical_margin));
        mapContainer.setLayoutParams(layoutParams);

        TextView mapInput = (TextView) mapContainer.findViewById(R.id.map_input);

        if (mapInput != null) {
            mapInput.setTag("map_input");

            if (mSelectedMark != null) {
                mapInput.setText(getString(R.string.maps_change_location_label));
                mapInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_pin, 0, 0, 0);

            } else {
                mapInput.setText(getString(R.string.maps_label));
            }

            mapInput.setOnClickListener(view -> startMapLocation());

            // Shown only once a city or county is set, as in the location result handler.
            if (mParams != null && (mParams.containsKey("county_id") || mParams.containsKey("city_id"))) {
                mapInput.setVisibility(View.VISIBLE);
            } else {
                mapInput.setVisibility(View.GONE);
            }
        }

        return mapContainer;
    }

    /**
     * Checkbox input whose checked state is stored as "1" under the field name in mExtraParams and
     * removed when unchecked.
     */
    protected View createCheckBoxView(final Field field) {
        if (getActivity() == null) {
            return null;
        }

        MaterialCheckboxInputView checkboxView = new MaterialCheckboxInputView(getActivity());

        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        checkboxView.setLayoutParams(layoutParams);

        checkboxView.setLabel(field.getLabel());
        checkboxView.setTag(field.getName());
        checkboxView.setErrorTag(getTagError(field.getName()));

        // The duplicate checkbox is kept so a promotion result can check it.
        if (field.getName().equals("duplicate")) {
            mDuplicateSwitchView = checkboxView;
        }

        checkboxView.setOnCheckChangeListener((button, onCheck) -> {
            boolean conditionAccepted = onCheck;

            // Daca se schimba optiunea Duplicate, verific si Promotia ca sa vad
            // daca o forteaza sau nu
            if (field.getName().equals("duplicate") && mPromotion != null) {
                // If any promotion package has a selected child marked common, unchecking is
                // undone and the value stays "1".
                boolean isForcedToSelect = false;

                for (PromotionPackage item : mPromotion.getPromotionPackages()) {
                    if (item.isChildSelected() && item.isCommonChecked()) {
                        isForcedToSelect = true;
                    }
                }

                if (isForcedToSelect) {
                    conditionAccepted = true;
                    button.setChecked(true);
                }
            }

            if (conditionAccepted) {
                mExtraParams.put(field.getName(), "1");
            } else {
                mExtraParams.remove(field.getName());
            }
        });

        // Initial state comes from whether mExtraParams already has the key.
        if (mExtraParams.get(field.getName()) != null) {
            checkboxView.setValue(true);
        } else {
            checkboxView.setValue(false);
        }

        return checkboxView;
    }

    /**
     * Select input. Clicks open the list screen under request code 29, by one of three routes:
     * callback fields, the area field, and all others.
     */
    protected View createSelectView(Field field) {
        if (getActivity() == null) {
            return null;
        }

        final String name = field.getName();
        // isRequired decides which list is searched on click.
        final boolean isFieldExtra = field.isRequired();

        MaterialSelectInputView selectEditText = new MaterialSelectInputView(getActivity());
        selectEditText.setTag(field.getName());
        selectEditText.setErrorTag(getTagError(field.getName()));
        selectEditText.setLabel(field.getLabel());

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.default_view_elements_vertical_margin));
        selectEditText.setLayoutParams(layoutParams);

        selectEditText.setOnClickListener(view -> {
            Field fieldLocal = null;

            ArrayList<Field> fieldsWhere;
            if (isFieldExtra) {
                fieldsWhere = mExtraFields;
            } else {
                fieldsWhere = mOptionalFields;
            }

            // The loop has no break, so if names repeat the last matching field is used.
            for (Field f : fieldsWhere) {
                if (f.getName().equals(name)) {
                    fieldLocal = f;
                }
            }

            if (fieldLocal == null) {
                return;
            }

            final Bundle b = new Bundle();
            b.putBoolean("isFromAdd", true);
            b.putSerializable("item", fieldLocal);

            // Fields with a callback need a category; without category_id nothing opens.
            if (fieldLocal.getCallback() != null) {
                if (mParams.containsKey("category_id")) {
                    b.putString("category_id", mParams.get("category_id"));
                    if (getActivity() != null) {
                        startExtraActivityWithRequestCode(b, 29);
                    }
                }
            } else if (fieldLocal.getName().equals("area")) {

                // The area options depend on both city and category, taken from category_id or
                // else category; without them a toast explains the missing choice.
                if (mParams.containsKey("city_id") && (mParams.containsKey("category_id") || mParams.containsKey("category"))) {
                    HashMap prms = new HashMap<String, String>();
                    if (mParams.containsKey("category_id")) {
                        prms.put("category", mParams.get("category_id"));
                    } else {
                        prms.put("category", mParams.get("category"));
                    }
                    prms.put("city_id", mParams.get("city_id"));
                    final Field areaItem = fieldLocal;

                    // Area options are fetched from the callback-fields endpoint for the current
                    // city and category before the list opens.
                    App.mApiInstance.getCallbackFields("callback-fields/city_id", prms, new GenericCallback<String>() {
                        @Override
                        public void success(String result) {
                            try {

                                // Only the first "fill" entry is read, and only when it names
                                // "area". A missing array throws a JSONException.
                                JSONObject json = new JSONObject(result).getJSONArray("fill").getJSONObject(0);

                                // Only the first fill entry is read, and only when it names area;
                                // its default_values replace the old options. For example,
                                // [{"key":"5","value":"Centre"}] becomes one Value with key 5 and
                                // label Centre.
                                if (json.optString("field", "").equals("area")) {
                                    areaItem.getDefaultValues().clear();

                                    for (HashMap<String, String> item : Utils.parseJsonArray(json.optJSONArray("default_values").toString(), new String[]{"key", "value"})) {
                                        try {

                                            String valueKey = item.get("key");
                                            String valueLabel = item.get("value");

                                            // Entries without both key and value are skipped.
                                            if (valueKey != null && valueLabel != null) {
                                                Value value = new Value(valueKey, valueLabel);
                                                areaItem.getDefaultValues().add(value);
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // The list opens only when at least one option was loaded; the
                                // request parameters travel with it.
                                if (!areaItem.getDefaultValues().isEmpty()) {

                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isFromAdd", true);
                                    bundle.putSerializable("item", areaItem);
                                    bundle.putSerializable("params", prms);

                                    startExtraActivityWithRequestCode(bundle, 29);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    Toast.makeText(App.getAppContext(), R.string.errorArea, Toast.LENGTH_LONG).show();
                }
            } else {
                // Plain select fields open the list screen directly.
                startExtraActivityWithRequestCode(b, 29);
            }
        });

        resumeExtraField(selectEditText, field);

        return selectEditText;
    }

    /**
     * Text input for an extra field; its watcher writes the text into mExtraParams and into the
     * matching Field.
     */
    protected View createEditTextView(Field field) {
        MaterialTextInputView textInput = new MaterialTextInputView(getActivity());
        textInput.setTag(field.getName());
        textInput.setErrorTag(getTagError(field.getName()));
        textInput.setLabel(field.getLabel());

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.default_view_elements_vertical_margin));
        textInput.setLayoutParams(layoutParams);

        textInput.setInputType(field.getKeyboardType());
        textInput.addTextChangedListener(new EditTextWatcher(field.getName(), true));

        // A stored extra value is used to prefill the input.
        if (mExtraParams.get(field.getName()) != null) {
            textInput.setValue(mExtraParams.get(field.getName()));
        }

        // A bottom field with the same name overrides the prefill with this field's own value.
        for (int i = 0; i < mExtraBottomFields.size(); i++) {
            if (mExtraBottomFields.get(i).getName().equals(field.getName())) {
                textInput.setValue(field.getValue());
            }
        }

        return textInput;
    }


    /**
     * Writes a readable summary of a field's selection into its input; for chained select fields
     * it also stores each selected child value in mExtraParams.
     */
    protected void resumeExtraField(MaterialStringValueInputView target, Field field) {

        // Multi types list every selected option label joined with ", ", e.g. ABS and ESP give
        // "ABS, ESP"; with none selected the input is cleared.
        if (field.getType().equals("multiswitch") || field.getType().equals("multicheckbox")) {
            if (target != null) {
                String v = "";

                for (int i = 0; i < field.getDefaultValues().size(); i++) {
                    if (field.getDefaultValues().get(i).isSelected()) {
                        v += field.getDefaultValues().get(i).getLabel() + ", ";
                    }
                }

                // If any value is selected
                if (!v.isEmpty()) {
                    // The trailing ", " is cut off.
                    target.setValue(v.substring(0, v.length() - 2));
                } else {
                    target.setValue("");
                }
            }
        } else {
            // Child labels equal to the localised "all" text are not shown, though their values
            // are still stored.
            String adAllKeyword = getString(R.string.all);
            String v = "";

            if (field.getSelectedValue() != null) {
                v = field.getSelectedValue().getLabel() + ", ";
            }

            Field currentField = field.getChild();

            // The walk stops at the first child without a selection. For example, parent Cars,
            // child Sedan and an unselected grandchild give "Cars, Sedan".
            while (currentField != null) {
                if (currentField.getSelectedValue() == null) {
                    break;
                }
                mExtraParams.put(currentField.getName(), String.valueOf(currentField.getSelectedValue().getValue()));

                if (currentField.getSelectedValue() != null && !currentField.getSelectedValue().getLabel().equals(adAllKeyword)) {
                    v += currentField.getSelectedValue().getLabel() + ", ";
                }

                currentField = currentField.getChild();
            }

            // Nothing is written when the summary is blank; otherwise the text is set and any
            // error cleared.
            if (target != null && !v.trim().isEmpty()) {
                target.setValue(v.substring(0, v.length() - 2).trim());
                target.setError(null);
            }
        }
    }

    /**
     * Replaces the same-named field in its list at the same index, or appends it when absent, so
     * field order on screen is kept.
     */
    protected void updateExtraField(Field newField) {
        ArrayList<Field> fieldsWhere;
        boolean isFound;

        if (newField.isRequired()) {
            fieldsWhere = mExtraFields;
        } else {
            fieldsWhere = mOptionalFields;
        }
        isFound = false;

        for (int x = 0; x < fieldsWhere.size(); x++) {
            if (fieldsWhere.get(x).getName().equals(newField.getName())) {
                fieldsWhere.remove(x);
                fieldsWhere.add(x, newField);
                isFound = true;
                break;
            }
        }
        if (!isFound) {
            fieldsWhere.add(newField);
        }
    }

    /**
     * Clears a field's value, selection and loaded options and removes its extra param; used to
     * drop an area choice when the city changes.
     */
    protected void resetExtraField(String name) {
        mExtraParams.remove(name);
        int position = -1;
        // With repeated names the last match is the one cleared.
        for (int i = 0; i < mExtraFields.size(); i++) {

            if (name.equals(mExtraFields.get(i).getName())) {
                position = i;
            }
        }

        if (position > -1 && position < mExtraFields.size()) {
            Field area = mExtraFields.get(position);

            if (area != null) {
                area.setValue(null);
                area.setSelectedValue(null);
                area.getDefaultValues().clear();
            }
        }
    }

    /**
     * Maps every descendant name to the given top-level name. For example, a chain brand, model,
     * version gives model to brand and version to brand.
     */
    private void setInputRelationship(String parentName, Field field, HashMap<String, String> target) {
        if (field == null) return;
        target.put(field.getName(), parentName);
        setInputRelationship(parentName, field.getChild(), target);
    }


    // Facem parsarea mesajului de eroare din JSON



    protected void setErrorsOnFields(String errorJson) {
        // Shows server validation errors on their inputs, scrolls towards the last one and toasts
        // its message.
        HashMap<String, String> errors = ParseJson.parseErrors(errorJson);
        int count = errors.size();
        HashMap<String, String> relations = new HashMap<>();

        // Construim un array cu elementele care sunt mereu dependente de un parinte
        // Pentru asta iteram prin mExtraFields
        if (count != 0) {
            // The child-to-parent map is built only when there are errors, so a child's error can
            // be shown on its parent input.
            Field currentField;
            for (int position = 0; position < mExtraFields.size(); position++) {
                currentField = mExtraFields.get(position);
                setInputRelationship(currentField.getName(), currentField.getChild(), relations);
            }
        }
        // HashMap iteration order is unspecified, so which error counts as last, and is scrolled
        // to, depends on that order.
        for (Map.Entry<String, String> pairs : errors.entrySet()) {
            count--;
            String errorKey = pairs.getKey();
            String errorValue = pairs.getValue();
            String parentKey = relations.get(errorKey);

            if (parentKey != null) {
                errorKey = parentKey;
            }

            // Without a view no error can be shown, but count still goes down.
            if (getView() == null) {
                continue;
            }

            // The key is first tried as given, then converted with Utils.generateTagFromString.
            View view = getView().findViewWithTag(getTagError(errorKey));

            if (view == null) {
                view = getView().findViewWithTag(getTagError(Utils.generateTagFromString(errorKey)));
            }

            // Only TextView targets receive the message text.
            if (view != null) {
                if (view instanceof TextView) {
                    view.setVisibility(View.VISIBLE);
                    ((TextView) view).setText(errorValue);
                }

                // On the last error the form scrolls by an offset computed from the error view's
                // screen position.
                if (count == 0) {
                    // Scroll screen in
                    int[] coord = {0, 0};
                    view.getLocationOnScreen(coord);
                    mScrollView.smoothScrollBy(0, coord[1] - (mScrollView.getWidth() / 2));
                    Toast.makeText(getContext(), errorValue, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Saves the maps, field lists, promotion, mark, disabled inputs, loading flag and scroll
     * offsets under the keys resumeValues reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("params", mParams);
        outState.putSerializable("extraParams", mExtraParams);
        outState.putSerializable("bottomExtraFields", mExtraBottomFields);
        outState.putSerializable("optionalBottomExtraFields", mOptionalBottomFields);
        outState.putSerializable("specialFields", mSpecialFields);
        outState.putSerializable("extraFields", mExtraFields);
        outState.putSerializable("optionalFields", mOptionalFields);
        outState.putBoolean("loading", mLoadingAdding);

        // Each image map is reduced to next_media and uri, so bitmaps are not written into the
        // saved state.
        if (mImagesArray != null) {
            ArrayList<HashMap> newImagesArray = new ArrayList<HashMap>();
            HashMap<String, Object> currentHashmap;

            for (int i = 0; i < mImagesArray.size(); i++) {
                currentHashmap = new HashMap<>();
                currentHashmap.put("next_media", mImagesArray.get(i).get("next_media"));
                currentHashmap.put("uri", mImagesArray.get(i).get("uri"));
                newImagesArray.add(currentHashmap);
            }
            outState.putSerializable("imagesArray", newImagesArray);


        }

        outState.putParcelable("promotion", mPromotion);

        // The marker type is always saved; the mark itself only when set.
        outState.putInt("markerType", mMarkType);
        if (mSelectedMark != null) {
            outState.putSerializable("mark", mSelectedMark);
        }

        outState.putSerializable("disable_inputs", mDisabledFields);

        // Scroll offsets are stored as {x, y} under scrollPosition.
        if (mScrollView != null) {
            int[] location = {mScrollView.getScrollX(), mScrollView.getScrollY()};
            outState.putIntArray("scrollPosition", location);
        }
    }

    /**
     * Records key as disabled when the JSON has attributes.disabled equal to "disabled", e.g.
     * {"attributes":{"disabled":"disabled"}}. The list is created even when attributes are
     * missing.
     */
    protected void setDisabledField(String key, JSONObject json) {
        JSONObject attributes = json.optJSONObject("attributes");
        if (mDisabledFields == null) {
            mDisabledFields = new ArrayList<>();
        }
        if (attributes == null) {
            return;
        }
        if (attributes.optString("disabled", "").equals("disabled")) {
            mDisabledFields.add(key);
        }
    }

    /**
     * Applies mDisabledFields to the fixed inputs; does nothing when the list was never created.
     */
    protected void disableInputs() {
        if (mDisabledFields == null) {
            return;
        }

        // Title, description and price are switched on or off according to the list.
        if (titleInput != null) {
            titleInput.setEnabled(!mDisabledFields.contains("title"));
        }

        if (descriptionInput != null) {
            descriptionInput.setEnabled(!mDisabledFields.contains("description"));
        }

        if (priceInput != null) {
            priceInput.setEnabled(!mDisabledFields.contains("price"));
        }

        // Category, location and media are only ever disabled here, never re-enabled; location and
        // media also lose their click listeners.
        if (categoryInput != null && mDisabledFields.contains("category")) {
            categoryInput.setEnabled(false);
            categoryInput.setTextColor(ResourcesCompat.getColor(getResources(), R.color.hintText, null));
        }

        if (locationInput != null && mDisabledFields.contains("location")) {
            locationInput.setEnabled(false);
            locationInput.setOnClickListener(null);
            locationInput.setTextColor(ResourcesCompat.getColor(getResources(), R.color.hintText, null));
        }

        if (mAddImageLayout != null && mDisabledFields.contains("media")) {
            mAddImageLayout.setEnabled(false);
            mAddImageLayout.setOnClickListener(null);
        }
    }

    // Aici setam campurile aferente Url-ului pentru BottomExtra din campurile aferente
    // Location(ex: la Cars), Imobiliare etc
    protected abstract void treatBottomExtraForActions();

    // Reseteaza campurile care sunt aferente bottom extra location/imobiliare
    protected abstract void resumeExtraVerticalFeatures();

    // Method that inits the dynamic behaviour of location/area etc
    protected abstract void initExtraVerticalFeatures(View _view);


    /**
     * Colour resource for links and highlighted elements, supplied by the subclass.
     */
    protected abstract int getElementsColor();

    protected abstract int getBottomButtonDrawable();

    /**
     * Called by the add button when no submission is running.
     */
    protected abstract void validateFields();

    /**
     * True switches the add button label to the modify text.
     */
    protected abstract boolean isModify();

    protected abstract int getEditTextHintStyle();

    protected abstract Class getCategoryActivityClass();

    /**
     * Called with false in initViews so static buttons start disabled.
     */
    protected abstract void enableStaticButtons(boolean clickable);

    /**
     * Opens the extra list screen; nothing happens when the fragment is detached.
     */
    protected void startExtraActivityWithRequestCode(Bundle b, int requestCode) {
        if (getActivity() == null) {
            return;
        }
        // The request code is also put into the extras so the list screen knows which flow it
        // serves.
        b.putInt("request_code", requestCode);
        Intent intent = new Intent(getActivity(), ExtraListActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Copies input text into the form maps on every change, keyed by field name.
     */
    public class EditTextWatcher implements TextWatcher {
        String key;
        boolean isExtra = false;

        public EditTextWatcher(String key, boolean isExtra) { //We must know if is an extra field.
            this.key = key;
            this.isExtra = isExtra;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (isExtra) {
                mExtraParams.put(key, editable.toString());
                // found starts true and is cleared when a required field matches; the optional
                // list is searched only when no required field matched.
                boolean found = true;

                // If key wasn't found inside !
                for (Field field : mExtraFields) {
                    if (field.getName().equals(key)) {
                        field.setValue(editable.toString());
                        found = false;
                    }
                }

                if (found) {
                    for (Field field : mOptionalFields) {
                        if (field.getName().equals(key)) {
                            field.setValue(editable.toString());
                        }
                    }
                }
            } else {
                // Plain fields such as price write straight into mParams.
                mParams.put(key, editable.toString());
            }
        }
    }

    /**
     * Shows how many characters remain and copies the text into mParams.
     */
    public class EditTextCountWatcher implements TextWatcher {
        String key;
        TextView counter;
        int max;

        public EditTextCountWatcher(String key, TextView counter, int max) {
            this.key = key;
            this.counter = counter;
            this.max = max;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Remaining is max minus current length, e.g. 60 minus 45 shows "15"; it goes negative
            // if the text is longer than max.
            int count = max - editable.length();
            counter.setText(String.valueOf(count));
            mParams.put(key, editable.toString());
        }
    }
}
