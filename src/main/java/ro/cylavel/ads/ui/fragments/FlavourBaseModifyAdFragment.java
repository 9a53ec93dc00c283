/*
 * Loads an existing ad into the add-ad form for editing and sends the changed values back.
 * initValuesCustom either reuses an already filled mParams or fetches the ad through the API. The
 * fetch fills mParams, mSpecialFields, mImagesArray and the four extra-field lists, then calls
 * resumeData to push that state into the views. validateFields merges mParams and mExtraParams
 * into one request map and passes it to submitAd, which posts it with the same API method used for
 * loading. The "is_for_edit" argument picks editAd or modifyAd for both the load and the save; the
 * ad id comes from the arguments on load and from mParams on save.
 */
package ro.cylavel.ads.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.categories.data.model.Category;
import ro.cylavel.categories.data.repository.CategoryRepository;
import ro.cylavel.fields.data.models.Field;
import ro.cylavel.location.data.models.City;
import ro.cylavel.location.data.models.Coordinate;
import ro.cylavel.location.data.models.County;
import ro.cylavel.location.data.models.Pin;
import ro.cylavel.location.data.models.RoundArea;
import ro.cylavel.location.data.repository.CityRepository;
import ro.cylavel.location.data.repository.CountyRepository;
import ro.cylavel.promotion.ui.activities.ModifyThankYouPageActivity;
import ro.cylavel.utilities.Constants;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.parsers.ParseJson;
import ro.cylavel.utilities.tracker.Tracker;

/**
 * Base for the modify screens. Subclasses only supply setCurrencyValueInView; form state such as
 * mParams and the input views comes from BaseAddAdFragment.
 */
public abstract class FlavourBaseModifyAdFragment extends BaseAddAdFragment {

    protected CategoryRepository categoryRepository;
    protected CityRepository cityRepository;
    protected CountyRepository countyRepository;
    public static final String TAG = "modify_fragment";

    /**
     * Each instance builds its own repositories through the factory builders, so they exist before
     * the load callback resolves stored ids into City, County and Category objects.
     */
    public FlavourBaseModifyAdFragment() {
        super();
        categoryRepository = CategoryRepository.CategoryRepositoryFactory.Companion.builder().build();
        cityRepository = CityRepository.CityRepositoryFactory.Companion.builder().build();
        this.countyRepository = CountyRepository.CountyRepositoryFactory.Companion.builder().build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page view with the tracker every time the fragment resumes, not only on first
        // display.
        Tracker.getTracker().trackPage(getActivity(), "Modifica anunt");
    }

    /**
     * Called from resumeData right after the title, description and price are restored, so
     * implementations can read the loaded values from mParams.
     */
    protected abstract void setCurrencyValueInView();

    @Override
    protected void resumeData() {
        // Only an ad with a non-empty id is restored; otherwise the static controls are turned off
        // and the form stays empty.
        if (mParams.get("id") != null && !mParams.get("id").isEmpty()) {

            // enable the add layout
            enableStaticButtons(true);

            titleInput.setText(mParams.get("title"));
            descriptionInput.setText(mParams.get("description"));
            priceInput.setText(mParams.get("price"));
            setCurrencyValueInView();

            try {
                // mSpecialFields holds values of mixed types; a non-Category under "category" is
                // logged and the category text is left unchanged.
                Category category = (Category)mSpecialFields.get("category");
                if(category!=null){
                    categoryInput.setText(category.getTitle());
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            locationInput.setText(mParams.get("location"));

            // The newsletter switch is checked only for the exact string "1"; a missing or any
            // other value unchecks it.
            if(mParams.get("nl") != null && "1".equals(mParams.get("nl"))){
                mNewsletterSwitch.setChecked(true);
            } else {
                mNewsletterSwitch.setChecked(false);
            }

            // media
            String media = mParams.get("media");
            if(media != null && !media.isEmpty()) {
                // The last comma-separated entry is the next media counter and the rest is the
                // image list. For "12,15,3" pos is 5, substring(5) is ",3", which becomes 3 for
                // next_media, and imgs_media is "12,15"; a plain "4" gives next_media 4 and an
                // empty image list.
                int pos = media.lastIndexOf(",");
                if (pos != -1) {
                    mSpecialFields.put("next_media", Integer.parseInt(media.substring(pos).replace(",", "")));
                    mSpecialFields.put("imgs_media", media.substring(0, pos));
                } else {
                    mSpecialFields.put("next_media", Integer.parseInt(media));
                    mSpecialFields.put("imgs_media", "");
                }
            }
            // An existing replace_position survives repeated restores; only a missing one is set
            // to -1.
            if(!mSpecialFields.containsKey("replace_position")){
                mSpecialFields.put("replace_position",-1);
            }

            // Every loaded image is appended, position -1, before the counters and wrapper are
            // refreshed, so the counts cover the full list.
            for(HashMap<String,Object> image : mImagesArray){
                addImage(image,-1);
            }
            setImagesNumber();
            setVideoNumber();
            updateImagesWrapper();

            // extra fields
            if(mExtraFields.size() > 0) {
                showExtraFields(mExtraFieldsLayout, mExtraFields);
            } else {
                mExtraFieldsLayout.setVisibility(View.GONE);
            }
            // The optional-fields toggle is shown only when optional fields exist; if
            // mSpecialFields records that the section was open, a programmatic click reopens it.
            if(mOptionalFields.size() > 0) {
                showExtraFields(mOptionalFieldsLayout, mOptionalFields);
                mShowOptionalFields.setVisibility(View.VISIBLE);
                if(mSpecialFields.get("optionalFieldsShown") != null){
                    mShowOptionalFields.performClick();
                }
            } else {
                mOptionalFieldsLayout.setVisibility(View.GONE);
                mShowOptionalFields.setVisibility(View.GONE);
            }
            if(mExtraBottomFields.size() > 0) {
                showExtraFields(mBottomExtraFieldsLayout, mExtraBottomFields);
                mBottomExtraFieldsLayout.setVisibility(View.VISIBLE);
            } else {
                mBottomExtraFieldsLayout.setVisibility(View.GONE);
            }
            if(mOptionalBottomFields.size() > 0) {
                showExtraFields(mOptionalBottomExtraFieldsLayout, mOptionalBottomFields);
                mOptionalBottomExtraFieldsLayout.setVisibility(View.VISIBLE);
            } else {
                mOptionalBottomExtraFieldsLayout.setVisibility(View.GONE);
            }

            // resume the terms
            if(mParams.get("terms") != null){
                String terms = mParams.get("terms");
                mTermsSwitch.setChecked("1".equals(terms));
            }

            // Inputs are disabled and the price input is set up only after all restored values are
            // in the views.
            disableInputs();

            setPriceInput();

            // the map
            try {
                // gmap is a JSON string. getString throws JSONException when lat, lng, marker_type
                // or, for type 2, radius is missing, and the catch below then skips the rest of
                // the map restore.
                if(mExtraParams.get("gmap") != null && ! mExtraParams.get("gmap").isEmpty()){
                    JSONObject gmap = new JSONObject(mExtraParams.get("gmap"));
                    String lat = gmap.getString("lat");
                    String lng = gmap.getString("lng");

                    // Empty coordinates fall back to 0.
                    double doubleLat = 0;
                    double doubleLng = 0;
                    if(lat != null && !lat.isEmpty()){
                        doubleLat = Double.parseDouble(lat);
                    }
                    if(lng != null && !lng.isEmpty()){
                        doubleLng = Double.parseDouble(lng);
                    }

                    String markType = gmap.getString("marker_type");
                    // A missing marker type counts as 1. Types 1 and 3 both give a Pin, type 2
                    // gives a RoundArea whose radius is 1000 when empty, and any other number
                    // leaves mSelectedMark as it was.
                    mMarkType = 1;
                    if(markType != null && ! markType.isEmpty()){
                        mMarkType = Integer.parseInt(markType);
                    }
                    switch (mMarkType){
                        case 1:{
                            mSelectedMark = new Pin(new Coordinate(doubleLat, doubleLng));
                            break;
                        }
                        case 2:{
                            String rad = gmap.getString("radius");
                            int radius = 1000;
                            if(rad != null && ! rad.isEmpty()){
                                radius = Integer.parseInt(rad);
                            }
                            mSelectedMark = new RoundArea(new Coordinate(doubleLat, doubleLng), radius);
                            break;
                        }
                        case 3:{
                            mSelectedMark = new Pin(new Coordinate(doubleLat, doubleLng));
                            break;
                        }
                    }
                    // The map entry is found by its view tag and relabelled with the pin icon only
                    // when a mark exists and the view is attached.
                    if(mSelectedMark != null && getView() != null) {
                        TextView mapInput = (TextView) getView().findViewWithTag("map_input");
                        if (mapInput != null) {
                            mapInput.setText(getString(R.string.maps_change_location_label));
                            mapInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_pin, 0, 0, 0);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            enableStaticButtons(false);
        }
    }

    @Override
    protected void initValuesCustom() {
        // When mParams already has an id, the form was filled before, so the stored state is
        // restored without a new request.
        if(mParams.containsKey("id") && mParams.get("id") != null) {
            resumeData();
        } else {
            // Shared handler for the load request. An error status, any exception while parsing,
            // or a request failure shows a message and leaves the screen through onBackPressed.
            GenericCallback<String> formCallback = new GenericCallback<String>() {
                @Override
                public void success(String data) {
                    try {
                        JSONObject rsp = new JSONObject(data);
                        String status = rsp.optString("status", "");
                        if (status.equals("error")) {
                            enableStaticButtons(false);
                            // The server's message is shown when present, otherwise the generic
                            // error text.
                            String message = rsp.optString("message", getString(R.string.error));
                            Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            long videoId = rsp.optLong("video", 0);
                            JSONObject jsonObject = rsp.optJSONObject("ad_value");
                            if (jsonObject != null) {

                                JSONArray images = rsp.optJSONArray("images");
                                if (images != null) {
                                    for (int i = 0; i < images.length(); i++) {
                                        HashMap<String, Object> imgMap = new HashMap<>();
                                        // When the response has a video id above 0, the first
                                        // image entry is marked as the video.
                                        if (i == 0 && videoId > 0) {
                                            imgMap.put("isVideo", true);
                                        }
                                        imgMap.put("url", images.get(i).toString());
                                        mImagesArray.add(imgMap);
                                    }
                                }

                                JSONObject temp;
                                String value;
                                // Each static field takes its "value", or "default_values" when
                                // that is empty, and setDisabledField receives the field's JSON. A
                                // missing "nl" block hides the newsletter row.
                                for (String key : Constants.STATIC_FIELDS) {
                                    temp = jsonObject.optJSONObject(key);
                                    if (temp != null) {
                                        value = temp.optString("value");
                                        if (value == null || value.isEmpty()) {
                                            value = temp.optString("default_values");
                                        }
                                        mParams.put(key, value);
                                        setDisabledField(key, temp);

                                    } else if (key.equals("nl")) {
                                        mNewsLetterLayout.setVisibility(View.GONE);
                                    }
                                }

                                // The city id is resolved into City and County objects for the
                                // pickers, and the ids in mParams are rewritten from those
                                // objects. A non-numeric id is logged and skips this block. The
                                // category lookup also sits inside it, so it runs only when
                                // city_id is present and mSpecialFields is not null.
                                String cityIdString = mParams.get("city_id");
                                if (cityIdString != null) {
                                    try {
                                        City city = cityRepository.getWhereId(Integer.parseInt(cityIdString));
                                        if (mSpecialFields != null) {
                                            // Stored even when the lookup returns null, which
                                            // replaces any earlier city.
                                            mSpecialFields.put("city_id", city);
                                            if (city != null) {
                                                County county = countyRepository.getWhereCode(city.getCountyCode());
                                                mSpecialFields.put("county_id", county);
                                                mParams.put("city_id", String.valueOf(city.getId()));
                                                mParams.put("county_id", String.valueOf(county.getId()));
                                            }

                                            String categoryStr = mParams.get("category");
                                            if (categoryStr != null) {
                                                Category category = categoryRepository.getWhereId(Integer.parseInt(categoryStr));
                                                mSpecialFields.put("category", category);
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Each section is parsed twice from the same JSON, with the flag
                                // false and then true, giving the plain and optional lists that
                                // resumeData lays out.
                                String fieldsJsonString = jsonObject.optString("EXTRA");
                                mExtraFields = ParseJson.getExtraFields("fields", fieldsJsonString, false);
                                mOptionalFields = ParseJson.getExtraFields("fields", fieldsJsonString, true);
                                String extraFieldsCommonJson = jsonObject.optString("EXTRABOTTOM");
                                mExtraBottomFields = ParseJson.getExtraFields("fields", extraFieldsCommonJson, false);
                                mOptionalBottomFields = ParseJson.getExtraFields("fields", extraFieldsCommonJson, true);

                                // resumeData reads mExtraParams, including gmap, so the field
                                // values are copied in first.
                                resumeExtraFields();

                                resumeData();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        enableStaticButtons(false);
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }

                @Override
                public void failure(Exception ex) {
                    ex.printStackTrace();
                    enableStaticButtons(false);
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            };

            // The ad id comes from the fragment arguments and the params are null, while submitAd
            // later passes the form map to the same method.
            if (getArguments().getBoolean("is_for_edit", false)) {
                App.mApiInstance.editAd(getArguments().getString("id"), null, formCallback);
            } else {
                App.mApiInstance.modifyAd(getArguments().getString("id"), null, formCallback);
            }

        }
    }

    /**
     * Copies the values of all four field lists, and each child's value when the child has both a
     * name and a value, into mExtraParams by field name. Fields without a value are skipped. When
     * names repeat, the later list wins, with the optional bottom fields last.
     */
    protected void resumeExtraFields() {
        ArrayList<Field> fields = new ArrayList();
        fields.addAll(mExtraFields);
        fields.addAll(mOptionalFields);
        fields.addAll(mExtraBottomFields);
        fields.addAll(mOptionalBottomFields);

        for(Field field: fields){

            if(field.getValue() != null){
                mExtraParams.put(field.getName(), field.getValue());
            }
            if(field.getChild() != null){
                if(field.getChild().getValue() != null && field.getChild().getName() != null){
                    mExtraParams.put(field.getChild().getName(), field.getChild().getValue());
                }
            }
        }
    }

    /**
     * The add button is disabled whatever resume is, and the category input loses its click
     * listener and stays disabled in both cases. The image, optional-fields, location and
     * promotion controls follow resume, and each view is null-checked.
     */
    @Override
    protected void enableStaticButtons(boolean resume) {
        if (mAddButton != null) {
            enableAddButton(false);
        }

        if (mAddImageLayout != null) {
            mAddImageLayout.setEnabled(resume);
        }
        if (mShowOptionalFields != null) {
            mShowOptionalFields.setEnabled(resume);
        }
        if (locationInput != null) {
            locationInput.setEnabled(resume);
        }
        if (mPromotionView != null) {
            mPromotionView.setEnabled(resume);
        }
        if (categoryInput != null) {
            categoryInput.setOnClickListener(null);
            categoryInput.setEnabled(false);
        }
    }

    /**
     * Fills the spinner with the currency strings in list order, using the platform's simple item
     * and dropdown layouts.
     */
    public void setUpSpinner(Spinner spinner, ArrayList<String> currencies) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, currencies.toArray(new String[currencies.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    protected boolean isModify() {
        // Puts the shared form code into modify mode.
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void validateFields(){
        // Values from mExtraParams overwrite mParams on equal keys. Media is rebuilt from the
        // current images, save is set to "1", the raw gmap string is dropped and empty values are
        // removed before submitting.
        HashMap<String, String> params = new HashMap<>();
        params.putAll(mParams);
        params.putAll(mExtraParams);
        params.put("media", getMediaParam());
        params.put("save", "1");
        params.remove("gmap");
        removeEmptyValues(params);
        submitAd(params);
    }

    protected void submitAd(HashMap<String, String> prms) {

        // The button shows the loading state while the request runs, and both callbacks clear it.
        mLoadingAdding = true;
        updateLoadingAddButtonView();

        //wait until video is uploaded but not for more than 3 seconds
        long lastTS = System.currentTimeMillis() + 3000;
        while (mIsVideoLoading && System.currentTimeMillis() < lastTS) {
        }

        // A response containing "flush" means the save succeeded, and its text becomes the
        // thank-you message. Otherwise "ad_error" is parsed into field errors and the add button
        // is re-enabled. An unparsable response also ends with the button re-enabled.
        GenericCallback<String> postCallback = new GenericCallback<String>() {
            @Override
            public void success(String data) {
                mLoadingAdding = false;
                updateLoadingAddButtonView();
                String next = "";
                boolean loginComplete = false;
                try {
                    JSONObject rsp = new JSONObject(data);
                    if (rsp.has("flush")) {
                        next = rsp.getString("flush");
                        loginComplete = true;
                    } else {
                        String errors = rsp.optString("ad_error", null);
                        if (errors != null) {
                            Tracker.getTracker().trackEvent("Modifica anunt", "Salveaza", "Erori");
                            resetErrors();
                            setErrorsOnFields(errors);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (loginComplete) {
                    Tracker.getTracker().trackEvent("Modifica anunt", "Salveaza", "Succes - era autentificat");
                    if (getActivity() != null){
                        // For title "Bike", price "100" and currency "lei" the summary is "Bike -
                        // 100 LEI". The thank-you activity is started and this one is finished.
                        String productName = mParams.get("title").concat(" - ").concat(mParams.get("price")).concat(" ").concat(mParams.get("currency").toUpperCase());
                        Bundle data_ = new Bundle();
                        data_.putString("message", next);
                        data_.putString("action", "modify");
                        data_.putString("ad_details", productName);
                        data_.putString("category_id", mParams.get("category"));
                        data_.putString("ad_id", mParams.get("id"));
                        Intent intent = new Intent(getActivity(), ModifyThankYouPageActivity.class);
                        intent.putExtras(data_);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }


                } else {
                    try {
                        enableAddButton(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(Exception error) {
                // A failed request ends loading, re-enables the add button and shows the generic
                // error, and the form keeps its values.
                mLoadingAdding = false;
                updateLoadingAddButtonView();
                error.printStackTrace();
                try {
                    enableAddButton(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(App.getAppContext(), R.string.error,
                        Toast.LENGTH_SHORT).show();
            }
        };

        // Saves through the same editAd or modifyAd choice used for loading, with the id taken
        // from mParams.
        if (getArguments().getBoolean("is_for_edit", false)) {
            App.mApiInstance.editAd(mParams.get("id"), prms, postCallback);
        } else {
            App.mApiInstance.modifyAd(mParams.get("id"), prms, postCallback);
        }
    }

    @Override
    public void applyNotification(RemoteMessage notification, String extra) {

    }
}
