/*
 * Shows the values of one Field as a selectable, searchable list and returns the user's pick to
 * the calling activity. State is restored from the saved bundle or taken from the fragment
 * arguments, then loadItems fills the adapter from the field's default values. When the field has
 * a callback, tapping a value asks the API for a dependent child field; if that child has values,
 * another ExtraListActivity is opened for it with request code 29, otherwise the field is
 * returned. Each returning level stores the child it gets back and then returns itself, so the
 * whole chain unwinds to the first caller.
 */
package ro.cylavel.fields.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.fields.data.models.Field;
import ro.cylavel.fields.data.models.Value;
import ro.cylavel.fields.ui.activities.ExtraListActivity;
import ro.cylavel.utilities.adapters.RecyclerListAdapter;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseListFragment;
import ro.cylavel.utilities.interfaces.OnItemTouchListener;
import ro.cylavel.utilities.parsers.ParseJson;
import ro.cylavel.utilities.tracker.Tracker;

/**
 * Fragment behind one level of the extra-field picker. mItem holds the selection, mOpenedItem
 * marks a re-open in progress, and mIsFromAd switches between the ad flow and the filter flow.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ExtraFieldSelectFragment
        extends BaseListFragment {
    
    
    /** The field tag associated with this fragment */
    public static final String TAG = "extra_field_select_fragment";
    
    /** The opened item saved key */
    public static final String OPENED_ITEM = "opened_item";
    
    
    /** The category id */
    private String mCategoryId;
    
    /** The field whose values are listed */
    private Field mItem;
    
    /** The listed values */
    private ArrayList<Value> mValues;
    
    /** The current search query */
    private String mSearchQuery;
    
    /** Boolean indicating if this fragment was launched for an ad */
    private boolean mIsFromAd = false;
    
    /** Boolean indicating if the item has been opened at the start of the fragment */
    private boolean mOpenedItem;
    
    
    // METHODS
    // ************************************************************************************************
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view is still created for its side effects, but this fragment inflates and
        // returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        if (container == null) {
            return null;
        }
        // init must run before the toolbar title and the re-open check, because it is what sets
        // mItem, mIsFromAd and mOpenedItem.
        View rootView = inflater.inflate(R.layout.fragment_recycler_list, container, false);
        init(rootView, savedInstanceState);
        
        // The title comes from the field label only when the host is an ExtraListActivity that has
        // a toolbar.
        if (getActivity() instanceof ExtraListActivity && mItem != null && ((ExtraListActivity) getActivity()).getToolbar() != null) {
            ((ExtraListActivity) getActivity()).getToolbar().setTitle(mItem.getLabel());
        }
        
        // If we have not opened the current field, or it does not have a field as a child, or it's being created for the first time, simply show the view.
        if (mIsFromAd && mItem != null && mItem.getSelectedValue() != null && mItem.getValue() != null && mItem.getCallback() != null && mItem.getChild() != null && mOpenedItem) {
            // In the ad flow with a stored selection and a child, the spinner is shown while
            // openSelectedItem asks for that child again.
            showLoading();
            openSelectedItem();
            return rootView;
        } else {
            // Every other case shows the list right away.
            hideLoading();
        }
        return rootView;
    }
    
    /** Show loading */
    private void showLoading() {
        // The toolbar is hidden while loading, so only the progress wrapper is visible during a
        // re-open.
        if (getActivity() instanceof ExtraListActivity) {
            ((ExtraListActivity) getActivity()).getToolbar().setVisibility(View.GONE);
        }
        if (mLoadingProgressBarWrapper != null) {
            mLoadingProgressBarWrapper.setVisibility(View.VISIBLE);
        }
    }
    
    /** Hide loading */
    private void hideLoading() {
        // Reverses showLoading by showing the toolbar again and hiding the progress wrapper.
        if (getActivity() instanceof ExtraListActivity) {
            ((ExtraListActivity) getActivity()).getToolbar().setVisibility(View.VISIBLE);
        }
        if (mLoadingProgressBarWrapper != null) {
            mLoadingProgressBarWrapper.setVisibility(View.GONE);
        }
    }
    
    /**
     * Saves the same keys that init reads back on restore, including the "isFromAdd" spelling.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mItem != null) {
            // The field is saved whole, with its selected value and child chain, so a restored
            // screen keeps the selection.
            savedInstanceState.putSerializable("item", mItem);
        }
        if (mCategoryId != null) {
            savedInstanceState.putString("category_id", mCategoryId);
        }
        // Saving mOpenedItem keeps a restored fragment from repeating or skipping the re-open
        // logic.
        savedInstanceState.putBoolean(OPENED_ITEM, mOpenedItem);
        savedInstanceState.putBoolean("isFromAdd", mIsFromAd);
    }
    
    @Override
    public String getBundleRecyclerLayout() {
        // Key string handed to the base list fragment for the recycler layout state.
        return "simplelist.recycler.layout";
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // mOpenedItem is false after a re-open has launched the child level, so returning here
        // takes the loading view away.
        if(!mOpenedItem){
            hideLoading();
        }
        // A new adapter is built on every resume, and onRefresh then fills it again from mItem.
        initAdapter(null);
        onRefresh();
        if (mIsFromAd) {
            // The tracked page name depends on whether the picker serves the ad flow or the filter
            // flow.
            Tracker.getTracker().trackPage(getActivity(), "Extra field select");
        } else {
            Tracker.getTracker().trackPage(getActivity(), "Filter select");
        }
    }
    
    @Override
    public void setRecyclerViewStyle() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }
    
    @Override
    public void applyNotification(RemoteMessage message, String type) {
        // no notification should be displayed here
    }
    
    /** Open the selected item so that the user can pick sub-options */
    @SuppressWarnings("unchecked")
    private void openSelectedItem() {
        // Starts from the caller's "params" map, or an empty one, then adds the category and this
        // field's selected value under the field's name.
        HashMap<String, String> params = (HashMap<String, String>) getArguments().getSerializable("params");
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("category", mCategoryId);
        params.put(mItem.getName(), mItem.getSelectedValue().getValue());
        // Same request as a tap in the list, but it reuses the existing child object rather than
        // opening a freshly parsed field.
        App.mApiInstance.getCallbackFields(mItem.getCallback().getCall(), params, new GenericCallback<String>() {
            
            @Override
            public void success(String data) {
                Field field = null;
                ArrayList<Value> defaultValues = new ArrayList<>();
                try {
                    JSONObject rootJson = new JSONObject(data);
                    JSONObject addJson = rootJson.optJSONObject("add");
                    if (addJson != null) {
                        JSONObject objectJson = new JSONObject();
                        // Only the first key of "add" is read. For {"add":{"model":{...}}}, field
                        // is parsed from the "model" object and its "default_values".
                        Iterator<String> iterator = addJson.keys();
                        if (iterator.hasNext()) {
                            objectJson = addJson.optJSONObject(iterator.next());
                            field = ParseJson.parseField(objectJson, false);
                        }
                        if (objectJson != null) {
                            defaultValues = ParseJson.parseFieldValues(objectJson.optJSONArray("default_values"));
                            if (field != null) {
                                field.setDefaultValues(defaultValues);
                            }
                        }
                    } else {
                        // With no "add" object, only the first entry of "fill" supplies default
                        // values, and field stays null. Without a field nothing below opens, so
                        // a "fill"-only response only hides the loading view.
                        JSONArray fillJson = rootJson.optJSONArray("fill");
                        if (fillJson != null && fillJson.length() > 0) {
                            JSONObject jsonObject = fillJson.getJSONObject(0);
                            if (jsonObject != null) {
                                defaultValues = ParseJson.parseFieldValues(jsonObject.optJSONArray("default_values"));
                            }
                        }
                    }
                    
                    // The parsed name, label, callback, type and values are copied into mItem's
                    // existing child, so the child's own selection state is kept.
                    if (mItem.getChild() != null && field != null) {
                        mItem.getChild().setDefaultValues(defaultValues);
                        mItem.getChild().setName(field.getName());
                        mItem.getChild().setLabel(field.getLabel());
                        mItem.getChild().setCallback(field.getCallback());
                        mItem.getChild().setType(field.getType());
                        if (!mItem.getChild().getDefaultValues().isEmpty()) {
                            // A child with values opens its own level without animation, and
                            // mOpenedItem is cleared so resuming here drops the spinner.
                            startExtraListActivity(mItem.getChild(), false);
                            mOpenedItem = false;
                        } else {
                            // last child element
                            mOpenedItem = true;
                            hideLoading();
                        }
                    } else {
                        hideLoading();
                    }
                } catch (JSONException e) {
                    // A malformed body and a failed call end the same way: the spinner is hidden
                    // and an error toast is shown.
                    hideLoading();
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
            }
            
            @Override
            public void failure(Exception error) {
                hideLoading();
                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    @Override
    public void initAdapter(@Nullable Bundle savedInstanceState) {
        // The adapter starts empty; loadItems fills it from mItem.
        mAdapter = new RecyclerListAdapter(new ArrayList<>(), new OnItemTouchListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(View view, final int position) {
                final Value item = (Value) ((RecyclerListAdapter) mAdapter).getItem(position);
                // Only one value stays selected: the previous one is cleared before the tapped one
                // is marked and stored as the field's value.
                if (mItem.getSelectedValue() != null) {
                    mItem.getSelectedValue().setSelected(false);
                }
                item.setSelected(true);
                mItem.setSelectedValue(item);
                mItem.setValue(item.getValue());
                if (mItem.getCallback() != null) {
                    // The request parameters are built as in openSelectedItem, but from the value
                    // just tapped.
                    HashMap<String, String> params = (HashMap<String, String>) getArguments().getSerializable("params");
                    if (params == null) {
                        params = new HashMap<>();
                    }
                    params.put("category", mCategoryId);
                    params.put(mItem.getName(), mItem.getValue());
                    App.mApiInstance.getCallbackFields(mItem.getCallback().getCall(), params, new GenericCallback<String>() {
                        
                        @Override
                        public void success(String data) {
                            Field field = null;
                            ArrayList<Value> defaultValues = new ArrayList<>();
                            try {
                                JSONObject rootJson = new JSONObject(data);
                                JSONObject addJson = rootJson.optJSONObject("add");
                                if (addJson != null) {
                                    JSONObject objectJson = new JSONObject();
                                    Iterator<String> iterator = addJson.keys();
                                    if (iterator.hasNext()) {
                                        objectJson = addJson.optJSONObject(iterator.next());
                                        field = ParseJson.parseField(objectJson, false);
                                    }
                                    if (objectJson != null) {
                                        defaultValues = ParseJson.parseFieldValues(objectJson.optJSONArray("default_values"));
                                    }
                                } else {
                                    JSONArray fillJson = rootJson.optJSONArray("fill");
                                    if (fillJson != null && fillJson.length() > 0) {
                                        JSONObject jsonObject = fillJson.getJSONObject(0);
                                        if (jsonObject != null) {
                                            defaultValues = ParseJson.parseFieldValues(jsonObject.optJSONArray("default_values"));
                                        }
                                    }
                                }
                                // A response that yields no field leaves the screen as it is, with
                                // no result and no new level.
                                if (field != null) {
                                    field.setDefaultValues(defaultValues);
                                    // A child with no values ends the chain here; otherwise the
                                    // next level opens with animation.
                                    if (field.getDefaultValues().isEmpty()) {
                                        respondWithItem();
                                    } else {
                                        startExtraListActivity(field, true);
                                    }
                                }
                            } catch (JSONException e) {
                                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                            }
                        }
                        
                        @Override
                        public void failure(Exception error) {
                            Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // A field without a callback has no dependents, so the pick is returned at
                    // once.
                    respondWithItem();
                }
            }
            
            @Override
            public void onItemClick(View view, int position, boolean state) {
            
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }
    
    /**
     * Launch next extra list activity
     * @param selectedItem selected item
     * @param isAnimated is animated flag
     */
    private void startExtraListActivity(Field selectedItem, boolean isAnimated) {
        // The bundle uses the same keys that init reads, so the next level restores the field,
        // category and flow flag.
        if (getActivity() != null) {
            Bundle b = new Bundle();
            b.putSerializable("item", selectedItem);
            b.putString("category_id", mCategoryId);
            b.putInt("request_code", 29);
            b.putBoolean("isFromAdd", mIsFromAd);
            Intent intent = new Intent(getActivity(), ExtraListActivity.class);
            // The extra flag is added only when isAnimated is false, which is the re-open path.
            if (!isAnimated) {
                intent.addFlags(0x10000);
            }
            intent.putExtras(b);
            // Request code 29 is the only one onActivityResult acts on.
            startActivityForResult(intent, 29);
        }
    }
    
    /** Send the currently selected field up to parent activities */
    private void respondWithItem() {
        // Returns mItem, with its selected value and any child chain, as RESULT_OK and closes the
        // host activity.
        if (getActivity() != null) {
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", mItem);
            returnIntent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }
    
    
    /** Init views and adapters */
    private void init(View rootView, Bundle savedInstanceState) {
        // The parent row fields are assigned here and used below, so these lookups must come
        // before the "All" row setup.
        mLoadingProgressBarWrapper = rootView.findViewById(R.id.loading_progress_wrapper);
        
        parentItemWrapper = rootView.findViewById(R.id.parent_item_wrapper);
        parentItem = rootView.findViewById(R.id.parent_item);
        parentItemText = rootView.findViewById(R.id.parent_item_text);
        parentItemIcon = rootView.findViewById(R.id.parent_item_icon);
        mSearchQuery = "";
        
        // Saved state wins over arguments; on a first start mOpenedItem is true and the category
        // defaults to "0".
        if (savedInstanceState != null) {
            mItem = (Field) savedInstanceState.getSerializable("item");
            mCategoryId = savedInstanceState.getString("category_id");
            mIsFromAd = savedInstanceState.getBoolean("isFromAdd");
            mOpenedItem = savedInstanceState.getBoolean(OPENED_ITEM);
        } else if (getArguments() != null) {
            mItem = (Field) getArguments().getSerializable("item");
            mCategoryId = getArguments().getString("category_id", "0");
            mIsFromAd = getArguments().getBoolean("isFromAdd");
            mOpenedItem = true;
        }
        
        // The arguments' "isFromAdd" then overrides mIsFromAd even after a restore, and it also
        // decides whether the "All" row shows.
        if (getArguments() != null) {
            boolean isFromAdd = getArguments().getBoolean("isFromAdd", false);
            if (isFromAdd) {
                mIsFromAd = true;
                parentItemWrapper.setVisibility(View.GONE);
            } else {
                mIsFromAd = false;
                Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_select_all_list, null);
                if (backIcon != null) {
                    backIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.grayText, null), PorterDuff.Mode.SRC_IN);
                    parentItemIcon.setImageDrawable(backIcon);
                }
                parentItemWrapper.setVisibility(View.VISIBLE);
                // Tapping "All" clears the selection through the whole child chain and returns the
                // emptied field.
                parentItemWrapper.setOnClickListener(v -> {
                    clearFieldSelectedValues(mItem);
                    respondWithItem();
                });
            }
        }
        
        // Without a field or a field name the list cannot load, so an error toast is shown and the
        // screen goes back.
        if (mItem == null || mItem.getName() == null) {
            Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_SHORT).show();
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            parentItemText.setText(getString(R.string.all));
            initRecyclerView(rootView, savedInstanceState);
            loadItems(false);
        }
    }
    
    /**
     * Reset the selected values and dependant children recursively
     * @param field starting point
     */
    public void clearFieldSelectedValues(Field field) {
        // Each value is deselected and the field's value and selection are set to null, then the
        // same is done for each child down the chain until a field has none.
        for (Value value : field.getDefaultValues()) {
            value.setSelected(false);
        }
        field.setValue(null);
        field.setSelectedValue(null);
        if (field.getChild() != null) {
            clearFieldSelectedValues(field.getChild());
        }
    }
    
    @Override
    public void onRefresh() {
        // A refresh only rebuilds the list from the field's values and makes no network call.
        loadItems(true);
    }
    
    /**
     * Load the field's values into the adapter, dropping duplicate values
     * @param isRefresh true if items are loaded from a refresh
     */
    private void loadItems(final boolean isRefresh) {
        // For each value, the first later entry whose value matches it ignoring case is removed.
        // For values "A", "a", "b", the "a" entry is dropped before the list is shown.
        ArrayList<Value> items = mItem.getDefaultValues();
        for (int i = 0; i < items.size(); i++) {
            Value pack1 = items.get(i);
            for (int j = i + 1; j < items.size(); j++) {
                Value pack2 = items.get(j);
                if (pack1.value.equalsIgnoreCase(pack2.value)) {
                    items.remove(pack2);
                    break;
                }
            }
        }
        
        ((RecyclerListAdapter) mAdapter).setAll(items);
        // mValues keeps the full list, so onSearch can filter from it and restore it.
        mValues = items;
        mSwipeRefreshLayout.setRefreshing(false);
        setNoContentMessage(false);
        // The current query is applied again, so a reload keeps the visible filter.
        onSearch(mSearchQuery);
    }
    
    
    @Override
    public String getNoContentMessage() {
        return getContext().getString(R.string.no_favorites_ads_message);
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a level this fragment opened with code 29 is handled, and only on RESULT_OK; any
        // other result leaves this level open.
        if (requestCode == 29) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned field becomes mItem's child, and returning at once passes the
                // completed chain one level further up.
                mItem.setChild((Field) data.getExtras().getSerializable("item"));
                respondWithItem();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Search for a specific extra item
     * @param query query text
     */
    public void onSearch(String query) {
        mSearchQuery = query;
        if (mAdapter != null) {
            // A null or empty query shows every value again.
            if (query == null || query.isEmpty()) {
                ((RecyclerListAdapter) mAdapter).setAll(mValues);
            } else {
                final String lowerCaseQuery = query.toLowerCase();
                final ArrayList<Value> values = mValues;
                final ArrayList<Value> filteredItems = new ArrayList<>();
                if (values != null) {
                    for (int i = 0; i < values.size(); i++) {
                        // Matching is a case-insensitive substring test on the label. The query
                        // "bl" keeps "Blue" and "Black" but not "Red".
                        if (values.get(i).getLabel().toLowerCase().contains(lowerCaseQuery)) {
                            filteredItems.add(values.get(i));
                        }
                    }
                }
                if (!filteredItems.isEmpty()) {
                    ((RecyclerListAdapter) mAdapter).setAll(filteredItems);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
