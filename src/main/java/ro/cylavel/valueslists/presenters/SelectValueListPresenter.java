/*
 * Keeps a list of values and a search text for a value picker, filters the values by label and
 * pushes the results to an attached view. One shared instance comes from getInstance. setValues
 * stores the full list and shows it. onSearch shows either the labels that match
 * case-insensitively or the whole list. selectValue passes an id to the view together with the
 * input name stored by setInputName, so setInputName must run first or the name is null. Each view
 * call is guarded by isViewAttached, so calls made while no view is attached only update state.
 */
package ro.cylavel.valueslists.presenters;

import java.util.ArrayList;

import ro.cylavel.utilities.inputs.Value;
import ro.cylavel.utilities.presenters.BasePresenter;
import ro.cylavel.valueslists.contracts.SelectValueListContract;

public class SelectValueListPresenter
        extends BasePresenter<SelectValueListContract.View>
        implements SelectValueListContract.ViewActions {
    
    /**
     * Created lazily in getInstance and held in a static field, so the stored values and input
     * name are shared by every caller in the process until they are replaced.
     */
    private static SelectValueListPresenter mInstance = null;
    private String mInputName;
    private String mSearch = "";
    /**
     * Starts as an empty list so onSearch can loop before setValues is ever called; setValues then
     * replaces it with the caller's list reference, not a copy.
     */
    private ArrayList<Value> mValues = new ArrayList<>();

    // ----------------------------------------------------------------
    // --- Methods ----------------------------------------------------
    // ----------------------------------------------------------------
    
    public static SelectValueListPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new SelectValueListPresenter();
        }
        return mInstance;
    }
    
    /**
     * Private so that instances only come from getInstance.
     */
    private SelectValueListPresenter() {
        
    }

    // ----------------------------------------------------------------
    // --- SelectValueListContract.ViewActions implemented methods ----
    // ----------------------------------------------------------------
    
    @Override
    public void setValues(ArrayList<Value> mValues) {
        this.mValues = mValues;

        if (isViewAttached()) {
            getView().showValues(this.mValues);
        }
    }

    @Override
    public void onSearch(String searchQuery) {
        mSearch = searchQuery;
        // A null or empty query shows the full list. Otherwise the query "Ro" is lowercased to
        // "ro" and matches the labels "Romania" and "Euro" but not "Spain".
        if (mSearch != null && !mSearch.isEmpty()) {
            ArrayList<Value> filteredValues = new ArrayList<>();
            searchQuery = searchQuery.toLowerCase();
            // Search in loaded values
            for (Value value : mValues) {
                String valueLabel = value.getLabel().toLowerCase();
                if (valueLabel.contains(searchQuery)) {
                    filteredValues.add(value);
                }
            }
            // Show value
            if (isViewAttached()) {
                getView().showValues(filteredValues);
            }
        } else {
            if (isViewAttached()) {
                getView().showValues(mValues);
            }
        }
    }

    @Override
    public void selectValue(String id) {
        // A null id is ignored, so the view never receives a selection without an id.
        if (id == null) {
            return;
        }

        if (isViewAttached()) {
            getView().selectValue(id, mInputName);
        }
    }

    @Override
    public void setInputName(String mInputName) {
        this.mInputName = mInputName;
    }
}
