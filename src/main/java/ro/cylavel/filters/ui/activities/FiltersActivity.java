/*
 * Keeps one working list of Filter objects, each holding chains of Field, and redraws the screen
 * from it: showFilters builds one input per field, tagged with that Field, and readInputs copies
 * checked and typed values back before the list is saved, stored or left. Pickers started for a
 * result replace one field or the place ids. On recreation the list, the category and place ids
 * and the picked field's position come back from the saved state before anything else in onCreate.
 */
package ro.cylavel.filters.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.fields.data.models.Field;
import ro.cylavel.fields.ui.activities.ExtraListActivity;
import ro.cylavel.filters.data.models.Filter;
import ro.cylavel.filters.data.models.LocationPresentActiveFilter;
import ro.cylavel.location.data.helper.DefaultLocationProvider;
import ro.cylavel.location.ui.activities.LocationActivity;
import ro.cylavel.utilities.activities.BaseActivity;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.parsers.ParseJson;

/**
 * The search filters of the current category (search-filters): price range plus the category's
 * extra filters. "Apply" stores them in AdsListUtilities and returns RESULT_OK with them as
 * "filters". Started with extras "filters" (and "category_id") it edits those instead and only
 * returns them.
 */
public class FiltersActivity extends BaseActivity {

    /**
     * The two request codes only have to differ so that onActivityResult can tell a value pick
     * from a location pick.
     */
    private static final int PICK_VALUE_REQUEST = 29;
    private static final int PICK_LOCATION_REQUEST = 11;

    /**
     * The working copy that is drawn, edited, handed back as "filters" and, in ads-list mode,
     * stored in AdsListUtilities on apply.
     */
    private ArrayList<Filter> mFilters = new ArrayList<>();
    private boolean mForAdsList;
    private String mCategoryId;
    /**
     * The field whose value picker is open; it has to be the very object inside mFilters, because
     * onActivityResult finds it there with indexOf to swap in the returned field.
     */
    private Field mPickedField;
    /**
     * City and county ids as strings, null meaning none chosen; showLocation turns both null into
     * the default location text.
     */
    private String mCityId;
    private String mCountyId;

    private LinearLayout mFiltersWrapper;
    private EditText mPriceFrom;
    private EditText mPriceTo;
    private TextView mLocation;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.filters_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mFiltersWrapper = findViewById(R.id.filters_wrapper);
        mPriceFrom = findViewById(R.id.price_from);
        mPriceTo = findViewById(R.id.price_to);
        mLocation = findViewById(R.id.location_select);
        mLocation.setOnClickListener(v -> startActivityForResult(new Intent(this, LocationActivity.class), PICK_LOCATION_REQUEST));
        findViewById(R.id.apply_filters).setOnClickListener(v -> applyFilters());
        findViewById(R.id.reset_filters).setOnClickListener(v -> resetFilters());

        AdsListUtilities utilities = AdsListUtilities.getInstance();
        Bundle extras = getIntent().getExtras();
        // The presence of a "filters" extra alone selects edit-only mode, and the location row is
        // shown only in ads-list mode.
        ArrayList<Filter> givenFilters = extras != null ? (ArrayList<Filter>) extras.getSerializable("filters") : null;
        mForAdsList = givenFilters == null;
        mLocation.setVisibility(mForAdsList ? View.VISIBLE : View.GONE);
        // A recreated screen takes everything from the saved state in either mode, so the shared
        // filters are not copied again and no request is made.
        if (savedInstanceState != null) {
            mFilters = (ArrayList<Filter>) savedInstanceState.getSerializable("filters");
            mCategoryId = savedInstanceState.getString("category_id");
            mCityId = savedInstanceState.getString("city_id");
            mCountyId = savedInstanceState.getString("county_id");
            if (savedInstanceState.containsKey("picked_filter")) {
                // The restored list holds new deserialized objects, so the picked field is found
                // again from its two saved indexes rather than kept from before.
                mPickedField = mFilters.get(savedInstanceState.getInt("picked_filter")).getChildren().get(savedInstanceState.getInt("picked_field"));
            }
            showLocation();
            showFilters();
            return;
        }
        if (mForAdsList) {
            mCategoryId = utilities.getFilter("category_id");
            mPriceFrom.setText(utilities.getFilter("price_from"));
            mPriceTo.setText(utilities.getFilter("price_to"));
            mCityId = utilities.getFilter("city_id");
            mCountyId = utilities.getFilter("county_id");
            showLocation();
            // A non-empty shared list is edited through a copy; an empty one falls through to
            // loadFilters, which fetches the category's filters.
            if (!utilities.getExtraFiltersArray().isEmpty()) {
                mFilters = deepCopy(utilities.getExtraFiltersArray());
                showFilters();
                return;
            }
        } else {
            mCategoryId = extras.getString("category_id");
            mFilters = givenFilters;
            // Only the ads list has a price range, so edit-only mode hides it as it hides the
            // location.
            findViewById(R.id.price_wrapper).setVisibility(View.GONE);
            showFilters();
            return;
        }
        loadFilters();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies on-screen values into the fields first, so text typed but not yet applied
        // survives recreation.
        readInputs();
        outState.putSerializable("filters", mFilters);
        outState.putString("category_id", mCategoryId);
        outState.putString("city_id", mCityId);
        outState.putString("county_id", mCountyId);
        // Stores the picked field's position instead of the field, since onCreate needs it inside
        // the restored list; if several filters contain it the last one wins.
        for (int i = 0; mPickedField != null && i < mFilters.size(); i++) {
            int index = mFilters.get(i).getChildren().indexOf(mPickedField);
            if (index >= 0) {
                outState.putInt("picked_filter", i);
                outState.putInt("picked_field", index);
            }
        }
    }

    /** An independent copy of the filters, so edits stay local until applied. */
    @SuppressWarnings("unchecked")
    private static ArrayList<Filter> deepCopy(ArrayList<Filter> filters) {
        // Round-trips the list through Java serialization, so Filter and everything it reaches
        // must be Serializable; on an I/O or class error it returns a new list holding the same
        // Filter objects.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(filters);
            out.close();
            return (ArrayList<Filter>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            return new ArrayList<>(filters);
        }
    }

    private void loadFilters() {
        // A null category id is sent as an empty string. Success replaces the whole list and
        // redraws it; failure keeps the current list and only shows a toast.
        App.mApiInstance.getSearchFilters(mCategoryId != null ? mCategoryId : "", new GenericCallback<String>() {
            @Override
            public void success(String result) {
                mFilters = ParseJson.getSearchFilters(result);
                showFilters();
            }

            @Override
            public void failure(Exception error) {
                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One block per filter: its label, then per field a value picker (fields with options), a
     * checkbox or a text input.
     */
    private void showFilters() {
        // Builds every view anew from mFilters, so text typed but not yet copied by readInputs is
        // dropped; pickValue copies it before leaving for that reason.
        mFiltersWrapper.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (Filter filter : mFilters) {
            TextView label = (TextView) inflater.inflate(R.layout.filter_label_view, mFiltersWrapper, false);
            label.setText(filter.getLabel());
            mFiltersWrapper.addView(label);
            for (Field field : filter.getChildren()) {
                View input;
                // The checkbox type is checked before options, and a box starts ticked only for
                // the value "1".
                if ("checkbox".equals(field.getType())) {
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setText(field.getLabel());
                    checkBox.setChecked("1".equals(field.getValue()));
                    input = checkBox;
                } else if (!field.getDefaultValues().isEmpty()) {
                    TextView select = (TextView) inflater.inflate(R.layout.filter_select_view, mFiltersWrapper, false);
                    select.setHint(field.getLabel());
                    select.setText(getSelectedLabel(field));
                    select.setOnClickListener(v -> pickValue(field));
                    input = select;
                } else {
                    EditText editText = new EditText(this);
                    editText.setHint(field.getLabel());
                    editText.setText(field.getValue());
                    input = editText;
                }
                // The tag ties each input to its Field; readInputs walks the tagged views, and the
                // untagged filter labels are skipped.
                input.setTag(field);
                mFiltersWrapper.addView(input);
            }
        }
    }

    /** The chosen city, else county, else the whole-country text, as the list's location chip. */
    private void showLocation() {
        // Null ids go in as null values, which build treats as absent, ending at the default
        // location text supplied here.
        HashMap<String, String> place = new HashMap<>();
        place.put("city_id", mCityId);
        place.put("county_id", mCountyId);
        mLocation.setText(LocationPresentActiveFilter.Companion.build(place, new DefaultLocationProvider().provideDefaultLocation()).getLabel());
    }

    /** The labels of the selected value and of its selected children, "a, b". */
    private String getSelectedLabel(Field field) {
        // Stops at the first child level without a selection, so a selection below an unselected
        // child is not shown; no selection at all gives an empty text.
        if (field.getSelectedValue() == null) {
            return "";
        }
        String label = field.getSelectedValue().getLabel();
        if (field.getChild() != null && field.getChild().getSelectedValue() != null) {
            label += ", " + getSelectedLabel(field.getChild());
        }
        return label;
    }

    private void pickValue(Field field) {
        readInputs();
        mPickedField = field;
        Bundle bundle = new Bundle();
        // The picker gets the field under "item" and sends a replacement Field back under the same
        // key.
        bundle.putSerializable("item", field);
        bundle.putString("category_id", mCategoryId);
        bundle.putInt("request_code", PICK_VALUE_REQUEST);
        bundle.putBoolean("isFromAdd", false);
        Intent intent = new Intent(this, ExtraListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, PICK_VALUE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_VALUE_REQUEST && resultCode == Activity.RESULT_OK && data != null
                && data.getExtras() != null && mPickedField != null) {
            Field picked = (Field) data.getExtras().getSerializable("item");
            for (Filter filter : mFilters) {
                // Every filter whose children contain the picked field gets the returned field at
                // that position; a missing result leaves the list unchanged but still ends the
                // pick.
                int index = filter.getChildren().indexOf(mPickedField);
                if (index >= 0 && picked != null) {
                    filter.getChildren().set(index, picked);
                }
            }
            mPickedField = null;
            showFilters();
        } else if (requestCode == PICK_LOCATION_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The whole-country row returns neither id.
            mCityId = data.hasExtra("city_id") ? String.valueOf(data.getIntExtra("city_id", 0)) : null;
            // An id is read as an int and kept as its decimal string, e.g. 12 becomes "12", the
            // form used by the saved state and AdsListUtilities.
            mCountyId = data.hasExtra("county_id") ? String.valueOf(data.getIntExtra("county_id", 0)) : null;
            showLocation();
        }
    }

    /** Copies the checkbox and text inputs into their fields. */
    private void readInputs() {
        // Views that are neither checkbox nor text box, such as the picker rows, are left alone,
        // since their choice is already in the field from onActivityResult.
        for (int i = 0; i < mFiltersWrapper.getChildCount(); i++) {
            View view = mFiltersWrapper.getChildAt(i);
            if (!(view.getTag() instanceof Field)) {
                continue;
            }
            Field field = (Field) view.getTag();
            if (view instanceof CheckBox) {
                // A checkbox is read from its value (the parser's "0"/"1" selection would win).
                field.setValue(((CheckBox) view).isChecked() ? "1" : null);
                field.setSelectedValue(null);
            } else if (view instanceof EditText) {
                // Trimmed text, with whitespace-only input stored as null so it adds no value to
                // the filter map.
                String text = ((EditText) view).getText().toString().trim();
                field.setValue(text.isEmpty() ? null : text);
            }
        }
    }

    /** Puts each field's value (and its children's) under the field name. */
    private void collectValues(Field field, HashMap<String, String> values) {
        // A selected option's value wins over a typed one. Empty values add no key, a child adds
        // its own name, and a later field with the same name overwrites an earlier one.
        String value = field.getSelectedValue() != null ? field.getSelectedValue().getValue() : field.getValue();
        if (value != null && !value.isEmpty()) {
            values.put(field.getName(), value);
        }
        if (field.getChild() != null) {
            collectValues(field.getChild(), values);
        }
    }

    private void applyFilters() {
        readInputs();
        // Edit-only mode skips the shared store and only returns the list to its caller.
        if (mForAdsList) {
            HashMap<String, String> values = new HashMap<>();
            for (Filter filter : mFilters) {
                for (Field field : filter.getChildren()) {
                    collectValues(field, values);
                }
            }
            AdsListUtilities utilities = AdsListUtilities.getInstance();
            // The store receives this list itself rather than a copy; the next opening copies it
            // again in onCreate.
            utilities.setExtraFiltersArray(mFilters);
            utilities.setActiveExtraFilters(values);
            utilities.setFilter("price_from", emptyToNull(mPriceFrom.getText().toString()));
            utilities.setFilter("price_to", emptyToNull(mPriceTo.getText().toString()));
            utilities.setFilter("city_id", mCityId);
            utilities.setFilter("county_id", mCountyId);
            utilities.setHasToRefreshList(true);
            App.mSavedSearchId = -1;
        }
        Intent result = new Intent();
        result.putExtra("filters", mFilters);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void resetFilters() {
        // Clears in place without readInputs, because every input is redrawn empty; nothing is
        // stored until Apply.
        for (Filter filter : mFilters) {
            for (Field field : filter.getChildren()) {
                clearField(field);
            }
        }
        mPriceFrom.setText("");
        mPriceTo.setText("");
        mCityId = null;
        mCountyId = null;
        showLocation();
        showFilters();
    }

    private void clearField(Field field) {
        field.setValue(null);
        // The selected option is unmarked as well as dropped, and the clearing continues down the
        // child chain.
        if (field.getSelectedValue() != null) {
            field.getSelectedValue().setSelected(false);
        }
        field.setSelectedValue(null);
        if (field.getChild() != null) {
            clearField(field.getChild());
        }
    }

    private static String emptyToNull(String text) {
        return text.trim().isEmpty() ? null : text.trim();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, leaving without setResult, so the caller gets no filters.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String notificationKey) {
    }

    @Override
    public ArrayList<BaseFragment> getVisibleActivityFragments() {
        return new ArrayList<>();
    }
}
