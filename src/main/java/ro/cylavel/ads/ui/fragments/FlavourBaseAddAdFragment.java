/*
 * Runs the create-ad form on top of state and views kept in BaseAddAdFragment. It first gets a
 * temporary ad id from the API, then rebuilds the form from memory or from a stored draft, and
 * finally posts the collected fields. A category chosen in a picker returns through
 * onActivityResult, which fetches that category's extra fields and rebuilds four field groups (top
 * and bottom, each required and optional) together with mExtraParams. Restoring a draft copies
 * SavedAd into mParams and mExtraParams, fills the static inputs, refetches the extra fields and
 * resolves fields with children through chained requests before applying them. Subclasses supply
 * app-specific params, the saved-ad currency and other static fields, and decide whether drafts
 * are saved.
 */
package ro.cylavel.ads.ui.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.SavedAd;
import ro.cylavel.ads.data.utils.AddAdUtils;
import ro.cylavel.categories.data.model.Category;
import ro.cylavel.categories.data.model.ChildSuggestedCategory;
import ro.cylavel.categories.data.model.ChildSuggestedCategoryGroup;
import ro.cylavel.categories.data.model.SuggestedCategory;
import ro.cylavel.categories.data.repository.CategoryRepository;
import ro.cylavel.fields.data.models.Field;
import ro.cylavel.fields.data.models.Value;
import ro.cylavel.location.data.models.City;
import ro.cylavel.location.data.models.County;
import ro.cylavel.location.data.repository.CityRepository;
import ro.cylavel.location.data.repository.CountyRepository;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.promotion.data.models.PayWall;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.parsers.PayWallParser;
import ro.cylavel.promotion.data.utils.PayWallUtils;
import ro.cylavel.promotion.ui.activities.PromoStepTwoActivity;
import ro.cylavel.utilities.Constants;
import ro.cylavel.utilities.ReportsTracker;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.parsers.ParseJson;
import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils;
import ro.cylavel.utilities.tracker.Tracker;
import ro.cylavel.utilities.tracker.TrackerEvent;

public abstract class FlavourBaseAddAdFragment extends BaseAddAdFragment {
    public static final String TAG = "add_ad_fragment";

    // should the saved ad be saved
    protected boolean mSaveAdRequired = true;

    /**
     * Fields with a child field that setFieldsFromSavedAd collects while a draft is restored. The
     * list stays null until the first such field is found, and the finished counter is reset to
     * zero at that same moment.
     */
    private ArrayList<Field> mFieldsWithChildren;
    /**
     * Counts the child chains that have ended at a field with no callback or no selected value.
     * checkFields compares it with the size of mFieldsWithChildren.
     */
    private int mFinishedFieldsWithChildrenCount;

    /**
     * Each fragment instance builds its own repositories. They turn the numeric ids stored in
     * mParams back into City, County and Category objects.
     */
    protected CityRepository cityRepository = CityRepository.CityRepositoryFactory.Companion.builder().build();
    protected CountyRepository countyRepository = CountyRepository.CountyRepositoryFactory.Companion.builder().build();
    protected CategoryRepository categoryRepository = CategoryRepository.CategoryRepositoryFactory.Companion.builder().build();
    @Override
    protected boolean isModify() {
        return false;
    }

    /**
     * Tracks a page view on every resume, after the base class has finished its own resume work.
     */
    @Override
    public void onResume() {
        super.onResume();

        Tracker.getTracker().trackPage(getActivity(), "Adauga anunt");
    }

    /**
     * Asks the user whether to restore the stored draft. Continue copies the draft into memory and
     * onto the form, deletes it and then calls resumeData. New ad only deletes the draft.
     * resumeData calls back into this method, so the draft must be gone before that call, or the
     * dialog would be offered again.
     */
    public void setSavedAdIfExist() {
        if (getContext() != null && SharedPreferencesUtils.getInstance(getContext()).isAnySavedAd()) {
            AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.save_ad_dialog_title))
                .setMessage(getString(R.string.save_ad_dialog_message))
                    .setPositiveButton(getString(R.string.save_ad_dialog_contiunue_button), (dialogInterface, i) -> {
                        // The fragment can detach while the dialog is open, so the context is
                        // checked again when the button is tapped.
                        if (getContext() != null) {
                            // restoreSavedAd must run first, because restoreSaveAdWithFields reads
                            // the params and extra params it loads into the SavedAd singleton.
                            SavedAd.getInstance().restoreSavedAd(getContext());

                            restoreSaveAdWithFields();
                            // The synchronous copy into mParams and mExtraParams is already
                            // complete at this point, so deleting the stored draft here does not
                            // lose the values being restored.
                            SavedAd.getInstance().deleteAd(getContext());

                            resumeData();
                        }
                    })
                    .setNegativeButton(getString(R.string.save_ad_dialog_new_ad_button), (dialogInterface, i) -> {
                        SavedAd.getInstance().deleteAd(getContext());
                    }).create();

            if (dialog != null)
                dialog.show();
        }
    }

    /**
     * Redraws the form from in-memory state. Static inputs are enabled only when an ad id exists.
     * Stored images are re-added, the category-dependent groups are shown once a category is set,
     * and the newsletter row follows the nl flag. It runs after the temp-id response, after a
     * draft is restored, and directly from initValuesCustom when an id already exists.
     */
    @Override
    protected void resumeData() {
        setSavedAdIfExist();

        // A missing or empty id means no temporary id has arrived yet, so the category, location,
        // image and add controls stay disabled.
        if(mParams.get("id") != null && !mParams.get("id").isEmpty()) {
            enableStaticButtons(true);
        } else {
            enableStaticButtons(false);
        }

        if(!mImagesArray.isEmpty()) {
            // The image counter is zeroed before the stored images are re-added, so the count
            // starts over for this pass.
            mImagesNumber = 0;
            resumeImages();
        }

        // Everything in this block depends on a chosen category. Before a category is picked, the
        // extra-field layouts and the promotion view keep whatever state they already have.
        if(mSpecialFields.containsKey("category")) {
            Category category = (Category) mSpecialFields.get("category");
            if(category != null)
                categoryInput.setText(category.getTitle());

            //show extra fields
            if (mExtraFields.size() > 0) {
                showExtraFields(mExtraFieldsLayout, mExtraFields);
            } else {
                mExtraFieldsLayout.setVisibility(View.GONE);
            }

            // show selected point on map
            if (mSelectedMark != null && getView() != null) {
                TextView mapButton = getView().findViewWithTag("map_input");
                if(mapButton != null) {
                    mapButton.setText(getString(R.string.maps_change_location_label));
                    mapButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_pin, 0, 0, 0);
                }
            }

            // show optional fields
            if (mOptionalFields.size() > 0) {
                showExtraFields(mOptionalFieldsLayout, mOptionalFields);
                mShowOptionalFields.setVisibility(View.VISIBLE);

                // check if optional fields were shown
                if (mSpecialFields.get("optionalFieldsShown") != null) {
                    // Any non-null optionalFieldsShown entry counts as true. A simulated tap
                    // reopens the optional section in the state the user left it.
                    mShowOptionalFields.performClick();
                }

            } else {
                mOptionalFieldsLayout.setVisibility(View.GONE);
                mShowOptionalFields.setVisibility(View.GONE);
            }

            // bottom extra
            if (mExtraBottomFields.size() > 0) {
                showExtraFields(mBottomExtraFieldsLayout, mExtraBottomFields);
                mBottomExtraFieldsLayout.setVisibility(View.VISIBLE);
            } else mBottomExtraFieldsLayout.setVisibility(View.GONE);

            // bottom optional extra
            if (mOptionalBottomFields.size() > 0) {
                showExtraFields(mOptionalBottomExtraFieldsLayout, mOptionalBottomFields);
                mOptionalBottomExtraFieldsLayout.setVisibility(View.VISIBLE);
            } else mOptionalBottomExtraFieldsLayout.setVisibility(View.GONE);

            // Show promotion button
            if(mPromotion == null) mPromotionView.setVisibility(View.GONE);
            else {
                mPromotionView.setVisibility(View.VISIBLE);
                mPromotionView.setContent(mPromotion);
            }
        }

        if(mSpecialFields.containsKey("city_id") && mSpecialFields.containsKey("county_id")) {
            City city = (City) mSpecialFields.get("city_id");
            County county = (County) mSpecialFields.get("county_id");

            // The location text is set only when the city's county code equals the county's code.
            // For example, a city labelled Alpha in county AB gives "Alpha, AB". A mismatched pair
            // leaves locationInput unchanged.
            if(city != null && county != null && city.getCountyCode().equals(county.getCode())) {
                String displayCity = city.getLabel();
                String location = displayCity.concat(", ").concat(county.getCode());
                locationInput.setText(location);
            }
        }

        // check if to show newsletter
        if (mSpecialFields.containsKey("nl") && (boolean) mSpecialFields.get("nl")) {
            mNewsLetterLayout.setVisibility(View.VISIBLE);
            mParams.put("nl", "1");
        } else mNewsLetterLayout.setVisibility(View.GONE);

        // These steps run after the saved or picked values are already in mParams and
        // mSpecialFields, so they see the restored state.
        resumeExtraVerticalFeatures();

        setPriceInput();
        initLocationFromUser();
    }

    @Override
    protected void enableStaticButtons(boolean flag){
        if(mAddImageLayout != null)
            mAddImageLayout.setEnabled(flag);

        // The add button needs both the requested flag and an accepted terms switch. The other
        // controls follow the flag alone and are skipped while their views are still null.
        enableAddButton(flag && mTermsSwitch.isChecked());

        if(categoryInput != null)
            categoryInput.setEnabled(flag);

        if(locationInput != null)
            locationInput.setEnabled(flag);

        if(mShowOptionalFields != null)
            mShowOptionalFields.setEnabled(flag);

        if(mPromotionView != null)
            mPromotionView.setEnabled(flag);
    }

    /**
     * Re-adds every stored image map with position -1, then refreshes the image and video counters
     * and the wrapper that depend on them.
     */
    public void resumeImages() {

        for(HashMap<String, Object> image : mImagesArray)
            addImage(image, -1);

        setImagesNumber();
        setVideoNumber();
        updateImagesWrapper();
    }

    @Override
    public void onClick(View v) {
        // Opens the category picker with request code 10, which onActivityResult handles. The
        // current title and an isFromAdd marker go in the extras.
        if (v.getId() == R.id.category) {
            if (getActivity() == null) return;

            Bundle args = new Bundle();
            args.putBoolean("isFromAdd", true);

            if(titleInput != null)
                args.putString("title", titleInput.getText().toString());

            Intent intent = new Intent(getActivity(), getCategoryActivityClass());
            intent.putExtras(args);
            startActivityForResult(intent, 10);

            // Any earlier category error is cleared as soon as the picker opens, before a result
            // comes back.
            categoryError.setText(null);
            categoryError.setVisibility(View.GONE);
        }
        else
            super.onClick(v);
    }

    @Override
    protected void validateFields() {
        setRequiredExtraParams();
        AddAdUtils.Companion.getInstance().setAddFields(mParams);
        AddAdUtils.Companion.getInstance().putAddFields(mExtraParams);
        AddAdUtils.Companion.getInstance().putAddField("media", getMediaParam());

        if (!UserUtils.isAuthenticated())
            AddAdUtils.Companion.getInstance().putAddField("validate", "1");

        removeEmptyValues(AddAdUtils.Companion.getInstance().getAddFields());
        submitAd();
    }

    @Override
    protected void initValuesCustom() {
        // If an Ad ID is already assigned skip this step
        if(mParams.containsKey("id") && mParams.get("id") != null) {
            resumeData();
        } else {
            App.mApiInstance.getTempId(null, new GenericCallback<String>() {
                @Override
                public void success(final String r) {
                    try {
                        JSONObject result = new JSONObject(r);
                        String tempId = result.optString("temp_id");

                        mParams.put("id", tempId);
                        mSpecialFields.put("can_add", result.optBoolean("can_add"));
                        mSpecialFields.put("nl", result.optBoolean("nl"));

                        resumeData();
                    } catch (JSONException e) {
                        // If the response cannot be parsed, the form stays disabled and an error
                        // toast is shown. The getContext check skips both steps once the fragment
                        // is detached.
                        if (getContext() != null) {
                            enableStaticButtons(false);
                            Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void failure(Exception e) {
                    if (getContext() != null) {
                        try {
                            enableStaticButtons(false);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    protected abstract HashMap<String, String> getSpecificAppParams();

    /**
     * Send data to the server, apply extra actions
     */
    protected void submitAd() {
        if (mLoadingAdding)
            return;

        if (mIsVideoLoading) {
            if (getContext() != null)
                Toast.makeText(getContext(), getString(R.string.video_loading_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        mLoadingAdding = true;
        updateLoadingAddButtonView();

        App.mApiInstance.add(AddAdUtils.Companion.getInstance().getAddFields(), new GenericCallback<String>() {
            @Override
            public void success(String r) {
                if (getActivity() != null && isAdded()) {
                    String flush = "";
                    String adId = "";
                    String details = "";
                    PayWall paywall = null;
                    boolean isValid = false;

                    try {
                        JSONObject result = new JSONObject(r);
                        // The ad counts as accepted when valid is "1" or a flush key is present.
                        // For example, {"valid":"0","flush":"x"} is accepted, while {"valid":"0"}
                        // is rejected.
                        isValid = result.optString("valid", "0").equals("1") || result.has("flush");
                        if(isValid) {
                            // The summary reads title, " - ", price, a space and the upper-cased
                            // currency. For example, title Bike, price 100 and currency ron give
                            // "Bike - 100 RON".
                            details = result.optString("title").concat(" - ")
                                    .concat(result.optString("price")).concat(" ")
                                    .concat(result.optString("currency").toUpperCase());

                            if(result.has("paywall"))
                                paywall = PayWallParser.parsePayWall(result.getJSONObject("paywall"));

                            // The conversion is reported only for accepted responses, before flush
                            // and id are read.
                            ReportsTracker.reportWithConversion(App.getAppContext());

                            flush = result.optString("flush");
                            adId = result.optString("id");
                        } else {
                            // For a rejected ad, old field errors are cleared first, then the
                            // ad_error text is handed to setErrorsOnFields to mark the offending
                            // inputs.
                            String adError = result.optString("ad_error");
                            // error handler
                            if (adError != null) {
                                Tracker.getTracker().trackEvent("Adauga anunt", "Salveaza", "Erori");
                                resetErrors();
                                setErrorsOnFields(adError);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        isValid = false;
                    }

                    if (isValid) {
                        Tracker.getTracker().trackEvent(TrackerEvent.TAP_POSTEAZA_ANUNT);

                        // ad is posted we don't need to keep it anymore
                        mSaveAdRequired = false;

                        // Once the server accepts the ad, the stored draft is deleted. After that,
                        // either the paywall flow or afterSubmittingFields takes over.
                        SavedAd.getInstance().deleteAd(getContext());

                        if (paywall != null)
                            PayWallUtils.processPayWall(paywall, getActivity(), details, "add");
                        else
                            afterSubmittingFields(flush, adId, details);
                    } else {
                        // enableAddButton touches views, so it runs only while the fragment still
                        // has one.
                        if (getView() != null)
                            enableAddButton(true);
                    }

                    // The loading flag is cleared only after the response is handled, so taps made
                    // during handling are ignored. This reset happens only inside the attached
                    // check.
                    mLoadingAdding = false;
                    updateLoadingAddButtonView();
                }
            }

            @Override
            public void failure(Exception e) {
                // A network failure is logged and, when the fragment is attached, re-enables the
                // add button and shows a toast. The loading flag is cleared whether or not the
                // fragment is attached.
                e.printStackTrace();
                if (getActivity() != null && isAdded()) {
                    try {
                        if (getView() != null)
                            enableAddButton(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
                mLoadingAdding = false;
                updateLoadingAddButtonView();
            }
        });
    }

    /**
     * Application specific action, used by flavours
     */
    abstract protected boolean saveAdInputsRequired();

    protected abstract void setRequiredExtraParams();


    /**
     * Acts only for authenticated users. It clears the AddAdUtils payload, then opens
     * PromoStepTwoActivity with action add, the category, ad id, summary, flush message and the
     * subclass params under extraParams, and finishes the host activity. For guests it does
     * nothing.
     */
    protected void afterSubmittingFields(String flush, String id, String details) {
        Bundle bundle = new Bundle();
        bundle.putString("message", flush);

        if (UserUtils.isAuthenticated()) {
            Tracker.getTracker().trackEvent("Adauga anunt", "Salveaza", "Succes - era autentificat");
            AddAdUtils.Companion.getInstance().clearAddFields();
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), PromoStepTwoActivity.class);
                bundle.putString("action", "add");
                bundle.putString("category_id", mParams.get("category_id"));
                bundle.putString("ad_id", id);
                bundle.putString("ad_details", details);
                intent.putExtra("extraParams", getSpecificAppParams());

                intent.putExtras(bundle);
                intent.setAction("add");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }
    }

    public abstract void setOtherParamsForSavedAd(String key);
    public abstract void setCurrencyForSavedAd();

    /**
     * When the field's name equals key, each default value equal to mExtraParams[key] is marked
     * selected. If several values match, the last one becomes the field's selected value.
     */
    private void checkFieldsValuesForExtraParams(Field extraField, String key) {
        if (extraField == null) return;

        if (extraField.getName().equals(key)) {
            for (Value value : extraField.getDefaultValues()) {
                if (value.getValue().equals(mExtraParams.get(key))) {
                    value.setSelected(true);
                    extraField.setSelectedValue(value);
                }
            }
        } else {
            if(extraField.getChild() != null) {
                if (extraField.getChild().getName().equals(key)) {
                }
            }
        }
    }

    /**
     * For each extra field whose name equals a suggested group's tag, createArtificialField copies
     * that group's selection into the field. Each field is compared with every group.
     */
    private void createArtificialFieldsFroSuggestedCategory(SuggestedCategory category) {
        if (mExtraFields == null) return;

        for (Field field : mExtraFields) {
            for (ChildSuggestedCategoryGroup group : category.getSuggestedCategoryGroups()) {
                if (field.getName().equals(group.getTag())) {
                    createArtificialField(field, group, category);
                }
            }
        }
    }

    /**
     * The name is set to the tag and the value to an empty string first, so a group with no
     * selected item clears the field. Each selected item then overwrites the selection, and the
     * last one wins. If the field has a child, the recursion fills it from the group whose tag
     * matches the child's name, one level at a time.
     */
    private void createArtificialField(Field field, ChildSuggestedCategoryGroup group, SuggestedCategory category) {
        if (field == null) {
            field = new Field();
        }
        String tag = group.getTag();
        field.setName(tag);
        field.setValue("");
        for(ChildSuggestedCategory childSuggestedCategory : group.getItems()) {
            if(childSuggestedCategory.isSelected()) {
                String value = childSuggestedCategory.getValue();
                String label = childSuggestedCategory.getTextValue();
                try {
                    Value field2 = new Value(value, label, tag, true);
                    field.setName(tag);
                    field.setSelectedValue(field2);
                    field.setValue(field2.getValue());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if(field.getChild() != null) {
            for(ChildSuggestedCategoryGroup group2 : category.getSuggestedCategoryGroups()) {
                if(group2.getTag().equals(field.getChild().getName())) {
                    createArtificialField(field.getChild(), group2, category);
                }
            }
        }
    }

    /**
     * Parses four lists: extraFields and bottomExtraFields, each split by the optional flag. With
     * checkFields false, mExtraParams is cleared. With it true, the params are kept, suggested
     * picks are applied, and matching default values in the top two lists are selected. Selection
     * must come before updateExtraParamsWithFields, so that the picks and the server's preselected
     * values are written back into mExtraParams.
     */
    private void setExtraFields(String response, boolean checkFields, SuggestedCategory suggestedCategory) {

        mExtraFields = ParseJson.getExtraFields("extraFields", response, false);
        mOptionalFields = ParseJson.getExtraFields("extraFields", response, true);
        mExtraBottomFields = ParseJson.getExtraFields("bottomExtraFields", response, false);
        mOptionalBottomFields = ParseJson.getExtraFields("bottomExtraFields", response, true);

        if (!checkFields) {
            mExtraParams.clear();
        } else {
            if (suggestedCategory != null) {
                createArtificialFieldsFroSuggestedCategory(suggestedCategory);
            }
            for (String key : mExtraParams.keySet()) {
                for (Field extraField : mExtraFields) {
                    checkFieldsValuesForExtraParams(extraField, key);
                }
                for (Field extraField : mOptionalFields) {
                    checkFieldsValuesForExtraParams(extraField, key);
                }
            }
        }

        updateExtraParamsWithFields(mExtraFields);
        updateExtraParamsWithFields(mOptionalFields);
        updateExtraParamsWithFields(mExtraBottomFields);
        updateExtraParamsWithFields(mOptionalBottomFields);

        // Old views are removed before the new fields are drawn, so controls from the previous
        // category do not stay on screen.
        mExtraFieldsLayout.removeAllViews();
        mOptionalFieldsLayout.removeAllViews();
        mBottomExtraFieldsLayout.removeAllViews();
        mOptionalBottomExtraFieldsLayout.removeAllViews();

        //show extra fields
        if (mExtraFields.size() > 0) {
            showExtraFields(mExtraFieldsLayout, mExtraFields);

        } else mExtraFieldsLayout.setVisibility(View.GONE);

        //show optional fields
        if (mOptionalFields.size() > 0) {
            showExtraFields(mOptionalFieldsLayout, mOptionalFields);
            mShowOptionalFields.setVisibility(View.VISIBLE);
        } else {
            mOptionalFieldsLayout.setVisibility(View.GONE);
            mShowOptionalFields.setVisibility(View.GONE);
        }

        //bottom extra fields
        if (mExtraBottomFields.size() > 0) {
            showExtraFields(mBottomExtraFieldsLayout, mExtraBottomFields);
            mBottomExtraFieldsLayout.setVisibility(View.VISIBLE);
        } else mBottomExtraFieldsLayout.setVisibility(View.GONE);

        //bottom optional extra
        if (mOptionalBottomFields.size() > 0) {
            showExtraFields(mOptionalBottomExtraFieldsLayout, mOptionalBottomFields);
            mOptionalBottomExtraFieldsLayout.setVisibility(View.VISIBLE);
        } else mOptionalBottomExtraFieldsLayout.setVisibility(View.GONE);
    }

    /**
     * Writes each field's selected value into mExtraParams under the field's name. Fields with no
     * selection leave existing entries untouched, and later lists overwrite earlier ones for the
     * same name.
     */
    private void updateExtraParamsWithFields(ArrayList<Field> fields) {
        for(Field field : fields) {
            if(field.getSelectedValue() != null) {
                mExtraParams.put(field.getName(), field.getSelectedValue().getValue());
            }
        }
    }

    /**
     * Code 10 handles the category picker and code 7 sends guests back. Other codes go to the base
     * class. resultCode is not checked here; a missing data Intent or missing extras simply leaves
     * the category null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final HashMap<String, String> extraParams = new HashMap<>();

        switch (requestCode) {
            case 10:
                Category category = null;
                SuggestedCategory sCategory = null;
                if(data != null && data.getExtras() != null) {
                    // getInt gives 0 when category_id is absent, so a result carrying only a
                    // suggested category still resolves through the override below.
                    int categoryId = data.getExtras().getInt("category_id");
                    category = categoryRepository.getWhereId(categoryId);
                    sCategory = (SuggestedCategory) data.getExtras().getSerializable("suggested_category");
                    if(sCategory != null) {
                        try {
                            // A suggested category's numeric value replaces the plain id. For
                            // example, category_id 5 with suggestion value "12" selects category
                            // 12. A value of "abc" is logged and 5 is kept.
                            int newCategoryId = Integer.parseInt(sCategory.getValue());
                            category = categoryRepository.getWhereId(newCategoryId);
                        } catch(NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (category != null) {
                    mSpecialFields.put("category", category);
                    mParams.put("category_id", String.valueOf(category.getId()));

                    if(sCategory != null) {
                        // Each selected suggestion item becomes an extra param keyed by its
                        // group's tag. When several items in one group are selected, the last one
                        // wins.
                        for(int i = 0; i < sCategory.getSuggestedCategoryGroups().size(); i++) {
                            ChildSuggestedCategoryGroup group = sCategory.getSuggestedCategoryGroups().get(i);
                            for(int j = 0; j < group.getItems().size(); j++) {
                                ChildSuggestedCategory subcategory = group.getItems().get(j);
                                if(subcategory.isSelected()) {
                                    extraParams.put(group.getTag(), subcategory.getValue());
                                }
                            }
                        }
                    }

                    categoryInput.setText(category.getTitle());
                    setCategoryIconInput(category.getId(), category.getParentId());

                    // Holds the suggested category, or null, so the callback can pass it to
                    // setExtraFields.
                    final SuggestedCategory checkFields = sCategory;
                    GenericCallback callback = new GenericCallback<String>() {
                        @Override
                        public void success(final String r) {
                            // The new category's fields replace the extra params only while the
                            // fragment is attached. When the suggestion supplied params,
                            // checkFields is true, so those picks survive the rebuild.
                            if (getActivity() != null && isAdded()) {
                                mExtraParams.clear();
                                mExtraParams.putAll(extraParams);
                                setExtraFields(r, !extraParams.isEmpty(), checkFields);
                                treatBottomExtraForActions();
                            }
                        }

                        @Override
                        public void failure(Exception e) {
                            e.printStackTrace();
                        }
                    };
                    getExtraFields(String.valueOf(category.getId()), callback);
                    setPriceInput();
                }
                break;
            // A guest returning from this request leaves the screen through the activity's back
            // handling.
            case 7:
                if (!UserUtils.isAuthenticated() && getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    private void getExtraFields(String categoryId, GenericCallback<String> callback) {
        App.mApiInstance.getExtraFields(categoryId, callback);
    }

    /**
     * Copies the SavedAd params and extra params into mParams and mExtraParams, casting each value
     * to String, then fills the static inputs. Fetching the category's fields runs asynchronously,
     * while the map point is reset immediately from the restored city.
     */
    public void restoreSaveAdWithFields() {
        for (String key : SavedAd.getInstance().getParams().keySet()) {
            mParams.put(key, (String) SavedAd.getInstance().getParams().get(key));
        }

        for (String key : SavedAd.getInstance().getExtraParams().keySet()) {
            mExtraParams.put(key, (String) SavedAd.getInstance().getExtraParams().get(key));
        }

        setInputsFromSavedAd();

        // Without a saved category, only the static inputs and the map are restored.
        if (mParams.get("category_id") != null) {
            GenericCallback callback = new GenericCallback<String>() {
                @Override
                public void success(String r) {
                    // set extra fields and bottom extra for the new category and insert values from the saved ad
                    setExtraFields(r, true, null);
                    // A snapshot of mExtraParams is taken after setExtraFields has merged the
                    // server defaults. Every later step reads this snapshot rather than the live
                    // map.
                    HashMap<String, String> params = new HashMap<>(mExtraParams);
                    for (Field field : mExtraFields) {
                       setFieldsFromSavedAd(params, field);
                    }

                    for (Field field : mOptionalFields) {
                        setFieldsFromSavedAd(params, field);
                    }

                    for (Field field : mExtraBottomFields) {
                        setFieldsFromSavedAd(params, field);
                    }

                    for (Field field : mOptionalBottomFields) {
                        setFieldsFromSavedAd(params, field);
                    }
                    SavedAd.getInstance().deleteAd(getContext());

                    // Chains start only after all four loops have collected the fields with
                    // children. If a chain started during collection, a synchronous count could
                    // reach a smaller list size and apply the fields too early.
                    if (mFieldsWithChildren != null) {
                        for (Field field : mFieldsWithChildren) {
                            setUpFieldWithChildren(params, field);
                        }
                    }

                    treatBottomExtraForActions();
                }

                @Override
                public void failure(Exception e) {
                    e.printStackTrace();
                }
            };

            getExtraFields(mParams.get("category_id"), callback);
        }

        // The city object comes from setInputsFromSavedAd, which resolved it from mParams city_id.
        City city = (City) mSpecialFields.get("city_id");
        if (city != null) {
            resetMapPoint(city);
        }
    }


    /**
     * Saves the current ad inputs if the flavour requires it
     */
    public void saveAdInputs() {
        if (saveAdInputsRequired()) {
            for (String key : mParams.keySet()) {
                SavedAd.getInstance().addValueAndSave(getContext(), key, mParams.get(key), 0);
            }

            for (String key : mExtraParams.keySet()) {
                SavedAd.getInstance().addValueAndSave(getContext(), key, mExtraParams.get(key), 1);
            }
        }
    }

    // set our save ad fields on the inputs
    public void setInputsFromSavedAd() {
        // Walks Constants.STATIC_FIELDS. Known keys are handled here and any other key goes to
        // setOtherParamsForSavedAd. Category, city and county ids are resolved to objects in
        // mSpecialFields for resumeData. A non-numeric id is logged and skipped.
        for (String field : Constants.STATIC_FIELDS) {
            switch (field) {
                case "category":
                    String id = mParams.get("category_id");

                    if (id != null) {
                        try {
                            Category category = categoryRepository.getWhereId(Integer.parseInt(id));

                            mSpecialFields.put("category", category);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "title":
                    // A missing title or price key passes null to setText, which clears that
                    // input.
                    titleInput.setText(mParams.get("title"));
                    break;
                case "price":
                    priceInput.setText(mParams.get("price"));
                    break;
                case "currency":
                    if (getContext() != null) {
                        setCurrencyForSavedAd();
                    }
                    break;
                case "city_id":
                    String cityId = mParams.get("city_id");
                    if (cityId != null) {
                        try {
                            City city = cityRepository.getWhereId(Integer.parseInt(cityId));
                            mSpecialFields.put("city_id", city);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "county_id":
                    String countyId = mParams.get("county_id");
                    if (countyId != null) {
                        try {
                            County county = countyRepository.getWhereId(Integer.parseInt(countyId));
                            mSpecialFields.put("county_id", county);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "location":
                    if (mParams.get("location") != null && !mParams.get("location").isEmpty()) {
                        locationInput.setText(mParams.get("location"));
                    }
                    break;
                case "description":
                    descriptionInput.setText(mParams.get("description"));
                    break;
                default:
                    setOtherParamsForSavedAd(field);
                    break;
            }
        }

        // A default Promotion is created when none exists. resumeData shows the promotion view
        // whenever mPromotion is non-null.
        if (mPromotion == null) {
            mPromotion = new Promotion();
        }

        if (mParams.containsKey("category_id")) {
        }
    }

    /**
     * Example: with two collected fields, one without a callback raises the count to 1. The
     * other's chain ends one child request later at a field with no callback, raising it to 2,
     * which equals the list size, so setExtraField runs once for each collected field.
     */
    protected void checkFields() {
        // Children are applied only after every collected field with children has reached a leaf.
        // The counter rises once per field that has no callback or no selected value, so the
        // comparison holds once the whole chain has resolved.
        if(mFinishedFieldsWithChildrenCount == mFieldsWithChildren.size()) {
            for(Field field : mFieldsWithChildren) {
                setExtraField(field);
            }
        }
    }

    /**
     * First selects the field's saved value, if any. A field with no callback ends its chain.
     * Otherwise the selected value and category_id are sent to the field's callback call, and the
     * child parsed from the response is attached and handled the same way, one request per level.
     */
    protected void setUpFieldWithChildren(final HashMap<String, String> params, final Field field) {
        if (params.containsKey(field.getName())) {
            for (Value value : field.getDefaultValues()) {
                if (value.getValue().equals(params.get(field.getName()))) {
                    field.setSelectedValue(value);
                }
            }
        }

        if (field.getCallback() == null) {
            mFinishedFieldsWithChildrenCount++;
            checkFields();
        } else {
            HashMap<String, String> fieldsMap = new HashMap<>();
            fieldsMap.put("category_id", mParams.get("category_id"));

            // With no selected value, no child request is made and the chain counts as finished.
            if (field.getSelectedValue() == null) {
                mFinishedFieldsWithChildrenCount++;
                checkFields();
                return;
            }

            // The request carries only category_id and this field's name mapped to its selected
            // value.
            fieldsMap.put(field.getName(), field.getSelectedValue().getValue());
            App.mApiInstance.getCallbackFields(field.getCallback().getCall(), fieldsMap, new GenericCallback<String>() {
                @Override
                public void success(String r) {
                    ArrayList<Value> fieldValues = new ArrayList<>();
                    try {
                        JSONObject result = new JSONObject(r);
                        JSONObject fieldJson = result.optJSONObject("add");

                        Field child = null;

                        if(fieldJson != null) {
                            JSONObject childObject = new JSONObject();
                            Iterator<String> childrenIterator = fieldJson.keys();
                            // Only the first key under add is used. Its object becomes the child
                            // field, and its default_values become the child's choices.
                            if(childrenIterator.hasNext()) {
                                childObject = fieldJson.optJSONObject(childrenIterator.next());
                                child = ParseJson.parseField(childObject, false);
                            }
                            // When the response has no add object, values come from the first fill
                            // entry, but with no child parsed they are not attached to any field.
                            if(childObject != null)
                                fieldValues = ParseJson.parseFieldValues(childObject.optJSONArray("default_values"));
                        } else {
                            JSONArray fillArray = result.optJSONArray("fill");
                            JSONObject fillObject;
                            if(fillArray != null && fillArray.length() > 0) {
                                fillObject = fillArray.getJSONObject(0);
                                if(fillObject != null)
                                    fieldValues = ParseJson.parseFieldValues(fillObject.optJSONArray("default_values"));
                            }
                        }

                        // The counter is raised only at a field with no callback or no selection.
                        // A response without a child, or a failed request, ends the recursion
                        // without raising it.
                        if(child != null) {
                            child.setDefaultValues(fieldValues);
                            field.setChild(child);
                            setUpFieldWithChildren(params, child);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * For a multiswitch, each default value whose own value is a key in params is set selected
     * when that entry is "1". For example, {"a":"1","b":"0"} selects a and deselects b, calling
     * setExtraField for each, so the last match becomes the field's selected value.
     */
    protected void setFieldsFromSavedAd(HashMap<String, String> params, Field field) {
        if (field.getType().equals("multiswitch")) {
            for (Value value : field.getDefaultValues()) {
                if (params.containsKey(value.getValue())) {
                    value.setSelected("1".equals(params.get(value.getValue())));
                    field.setSelectedValue(value);
                    setExtraField(field);
                }
            }
        } else if (params.containsKey(field.getName())) {
            if(field.getChild() != null) {
                // The list is created on first use, and the counter is reset together with it.
                if(mFieldsWithChildren == null) {
                    mFieldsWithChildren = new ArrayList<>();
                    mFinishedFieldsWithChildrenCount = 0;
                }
                mFieldsWithChildren.add(field);
            } else {
                // A checkbox only marks the matching value selected. Other types also set the
                // field's selected value and redraw it through setExtraField.
                for (Value value : field.getDefaultValues()) {
                    if (value.getValue().equals(params.get(field.getName()))) {
                        if (field.getType().equals("checkbox")) {
                            value.setSelected(true);
                        } else {
                            field.setSelectedValue(value); // setting value
                            setExtraField(field);
                        }
                    }
                }
            }
        }
    }
}
