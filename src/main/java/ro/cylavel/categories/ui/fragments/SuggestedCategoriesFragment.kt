/*
 * Lets the user pick one suggested category for a title, then narrow it through its groups of
 * child options, and hands the pick back to the hosting activity. The title comes from the
 * arguments or saved state, and `loadSuggestedCategories` requests suggestions for it.
 * `showSuggestedCategories` then builds one row view per category and, for a selected category,
 * one group view per group. Selection flags live on the shared `mSuggestedCategories` models, so a
 * restored list redraws its earlier picks. The continue button returns the first selected category
 * in the activity result and finishes the activity.
 */
package ro.cylavel.categories.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import org.json.JSONException
import org.json.JSONObject

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.ads.ui.utils.AdUtils
import ro.cylavel.categories.data.model.ChildSuggestedCategory
import ro.cylavel.categories.data.model.ChildSuggestedCategoryGroup
import ro.cylavel.categories.data.model.SuggestedCategory
import ro.cylavel.categories.data.parser.SuggestedCategoryParser
import ro.cylavel.categories.ui.views.SuggestedCategoryGroupView
import ro.cylavel.categories.ui.views.SuggestedCategoryView
import ro.cylavel.utilities.api.interfaces.GenericCallback

class SuggestedCategoriesFragment : CategoriesFragment() {

    /**
     * Header above the category list, filled in with the query by
     * `setSuggestedCategoriesWrapperTitle` and made visible only once suggestions are shown.
     */
    private var mSuggestedCategoriesWrapperTitle: TextView? = null
    /**
     * Title text sent as the `title` request parameter; a null or empty value means no request is
     * made.
     */
    var mSuggestedTitleQuery: String? = null
    private var mSuggestedCategoriesItemsView: LinearLayout? = null
    /**
     * Holds one `SuggestedCategoryGroupView` per group of the selected category, in group order,
     * so child index i is read as group i in `updateSuggestedCategoryGroups`.
     */
    private var mSuggestedCategoriesChildrenItemsViews: LinearLayout? = null
    private var mContinueButton: Button? = null
    /**
     * Model list shared by the click handlers and saved state; its `isSelected` flags are the
     * single source of which category is chosen.
     */
    var mSuggestedCategories: ArrayList<SuggestedCategory>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null
        }
        val rootView = inflater.inflate(R.layout.fragment_suggested_categories, container, false)
        // `mIsFromAdd` is declared outside this class; here it is false whenever there are no
        // arguments.
        mIsFromAdd = arguments != null && requireArguments().getBoolean("isFromAdd", false)
        init(rootView, savedInstanceState)
        return rootView
    }

    override fun init(rootView: View, savedInstanceState: Bundle?) {
        super.init(rootView, savedInstanceState)
        mSuggestedCategoriesWrapperTitle = rootView.findViewById(R.id.suggested_categories_wrapper_title)
        mSuggestedCategoriesItemsView = rootView.findViewById(R.id.suggested_categories_list)
        mSuggestedCategoriesChildrenItemsViews = rootView.findViewById(R.id.suggested_categories_children_items)
        mContinueButton = rootView.findViewById(R.id.continue_button)
        // A restored state wins over the arguments: the saved list is redrawn directly and only
        // fetched again when it was not saved.
        if (savedInstanceState != null) {
            mSuggestedTitleQuery = savedInstanceState.getString("title")
            mSuggestedCategories = savedInstanceState.getSerializable("suggested_category") as ArrayList<SuggestedCategory>?
            showSuggestedCategories()
            if (mSuggestedCategories == null) {
                loadSuggestedCategories()
            }
        } else {
            // Without arguments and without saved state there is no title, so nothing is loaded
            // and the header stays unset.
            if (arguments != null) {
                mSuggestedTitleQuery = arguments?.getString("title")
                loadSuggestedCategories()
            }
        }
        mContinueButton?.setOnClickListener {
            saveSuggestedCategories()
        }
        setSuggestedCategoriesWrapperTitle()
    }

    /**
     * Returns the first selected category under `suggested_category`; if none is selected the
     * intent carries an empty bundle but the result is still `RESULT_OK`.
     */
    private fun saveSuggestedCategories() {
        if (activity == null) {
            return
        }
        val setResultIntent = Intent()
        val mBundle = Bundle()
        for (i in mSuggestedCategories!!.indices) {
            if (mSuggestedCategories!![i].isSelected) {
                mBundle.putSerializable("suggested_category", mSuggestedCategories!![i])
                break
            }
        }
        setResultIntent.putExtras(mBundle)
        activity?.setResult(Activity.RESULT_OK, setResultIntent)
        activity?.finish()
    }

    private fun setSuggestedCategoriesWrapperTitle() {
        if (mSuggestedCategoriesWrapperTitle != null && mSuggestedTitleQuery != null) {
            mSuggestedCategoriesWrapperTitle!!.text =
                getString(R.string.suggested_categories_wrapper_title, mSuggestedTitleQuery)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mSuggestedTitleQuery != null) {
            outState.putString("title", mSuggestedTitleQuery)
        }
        // An empty or null list is not saved. After a restore the list is then null, so the
        // suggestions are requested again.
        if (mSuggestedCategories != null && !mSuggestedCategories!!.isEmpty()) {
            outState.putSerializable("suggested_category", mSuggestedCategories)
        }
    }

    private fun loadSuggestedCategories() {
        // Nothing is requested without a title, so the list stays null and no rows appear.
        if (mSuggestedTitleQuery == null || mSuggestedTitleQuery!!.isEmpty()) {
            return
        }
        val callback: GenericCallback<String> = object : GenericCallback<String> {
            override fun success(result: String) {
                try {
                    val response = JSONObject(result)
                    // A response whose `found` is false or missing leaves the current list and
                    // views untouched; only `data.results` is handed to the parser.
                    if (response.optBoolean("found", false)) {
                        val json = response.getJSONObject("data")
                        val results = json.getJSONObject("results")
                        mSuggestedCategories = SuggestedCategoryParser.parseSuggestedCategories(results)
                        showSuggestedCategories()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun failure(error: Exception) {
                error.printStackTrace()
            }
        }
        val params = HashMap<String, String>()
        params["title"] = mSuggestedTitleQuery!!
        App.mApiInstance.getSuggestedCategories(params, callback)
    }

    private fun showSuggestedCategories() {
        // Both the restore path and the network callback call this, so an empty result shows no
        // header or list.
        if (mSuggestedCategories == null || mSuggestedCategories!!.isEmpty()) {
            return
        }
        for (i in mSuggestedCategories!!.indices) {
            createSuggestedCategory(mSuggestedCategories!![i])
            // Each selected category also gets its group views and a visible continue button,
            // which is how a restored selection reappears.
            if (mSuggestedCategories!![i].isSelected) {
                showSuggestedCategoryGroups(mSuggestedCategories!![i])
                updateContinueButton(true)
            }
        }
        if (mSuggestedCategoriesItemsView != null
            && mSuggestedCategoriesWrapperTitle != null) {
            mSuggestedCategoriesItemsView!!.visibility = View.VISIBLE
            mSuggestedCategoriesWrapperTitle!!.visibility = View.VISIBLE
            mSuggestedCategoriesItemsView!!.invalidate()
        }
    }

    private fun createSuggestedCategory(
        suggestedCategory: SuggestedCategory?
    ) {
        if (suggestedCategory == null) {
            return
        }
        val context = context ?: return
        val suggestedCategoryView = SuggestedCategoryView(context)
        // Zero width with weight 1 gives each row an equal share of the parent's space along a
        // horizontal `LinearLayout`.
        val layoutParams = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1f
        )
        suggestedCategoryView.layoutParams = layoutParams
        suggestedCategoryView.setContent(suggestedCategory.textLabel,
            AdUtils.getCategoryDrawable(
                suggestedCategory.parentId
            ))
        suggestedCategoryView.setCheck(suggestedCategory.isSelected)
        suggestedCategoryView.setOnClickListener {
            // The click handler keeps single selection: it clears every model flag and every row's
            // check, then flips only the clicked category.
            if (this@SuggestedCategoriesFragment.context == null) return@setOnClickListener
            // The state is read before the reset loop clears it, so clicking an already selected
            // row ends with nothing selected.
            val currentState = suggestedCategory.isSelected
            for (i in mSuggestedCategories!!.indices) {
                mSuggestedCategories!![i].isSelected = false
            }
            // Every child of the list view is cast to `SuggestedCategoryView`, so this container
            // must hold only rows built here.
            val countSuggestedCategoriesItems: Int = mSuggestedCategoriesItemsView!!.childCount
            for (i in 0 until countSuggestedCategoriesItems) {
                val suggestedCategoryViewChild: SuggestedCategoryView =
                    mSuggestedCategoriesItemsView!!.getChildAt(i) as SuggestedCategoryView
                suggestedCategoryViewChild.setCheck(false)
            }
            suggestedCategory.isSelected = !currentState
            suggestedCategoryView.setCheck(suggestedCategory.isSelected)
            updateContinueButton(!currentState)
            // Selecting rebuilds the group views for this category; deselecting removes them all.
            if (!currentState) {
                showSuggestedCategoryGroups(suggestedCategory)
            } else {
                mSuggestedCategoriesChildrenItemsViews?.removeAllViews()
            }
        }
        mSuggestedCategoriesItemsView?.addView(suggestedCategoryView)
    }

    /**
     * Rebuilds the group container from scratch, so group views never accumulate across
     * selections.
     */
    private fun showSuggestedCategoryGroups(suggestedCategory: SuggestedCategory?) {
        if (suggestedCategory == null) {
            return
        }
        if (mSuggestedCategoriesChildrenItemsViews == null) {
            return
        }
        mSuggestedCategoriesChildrenItemsViews!!.visibility = View.VISIBLE
        mSuggestedCategoriesChildrenItemsViews!!.removeAllViews()
        for (i in suggestedCategory.suggestedCategoryGroups.indices) {
            createSuggestedCategoryGroup(
                suggestedCategory,
                suggestedCategory.suggestedCategoryGroups[i]
            )
        }
        // After rebuilding, already selected child items are replayed so dependent groups show
        // their earlier state.
        resumeGroupViews(suggestedCategory)
    }

    /**
     * Replays each selected child item with `checkIsSelected` false, which reveals dependent
     * groups without clearing their choices.
     */
    private fun resumeGroupViews(selectedSuggestedCategory: SuggestedCategory?) {
        if (mSuggestedCategoriesChildrenItemsViews == null
            || selectedSuggestedCategory == null ||
            !selectedSuggestedCategory.isSelected
        ) {
            return
        }
        val suggestedCategoryGroups = selectedSuggestedCategory.suggestedCategoryGroups
        for (i in suggestedCategoryGroups.indices) {
            // Only groups reporting `hasSelectedItems()` are replayed, and within them only items
            // whose own flag is set.
            for (j in suggestedCategoryGroups[i]!!.items.orEmpty().indices) {
                val suggestedCategoryGroup = suggestedCategoryGroups[i]!!
                if (suggestedCategoryGroup.hasSelectedItems()) {
                    val childSuggestedCategoryGroup = suggestedCategoryGroup.items!![j]
                    if (childSuggestedCategoryGroup != null && childSuggestedCategoryGroup.isSelected) {
                        updateSuggestedCategoryGroups(
                            selectedSuggestedCategory,
                            suggestedCategoryGroup.tag,
                            suggestedCategoryGroup.items!![j], false
                        )
                    }
                }
            }
        }
    }

    /**
     * Adds one group view whose item selections are routed into `updateSuggestedCategoryGroups`
     * with `checkIsSelected` true.
     */
    private fun createSuggestedCategoryGroup(
        suggestedCategory: SuggestedCategory,
        suggestedCategoryGroup: ChildSuggestedCategoryGroup?
    ) {
        val context = context ?: return
        // A null group adds no view, which leaves the view count below the group count and later
        // blocks `updateSuggestedCategoryGroups`.
        if (suggestedCategoryGroup == null || mSuggestedCategoriesChildrenItemsViews == null) {
            return
        }
        val suggestedCategoryGroupView = SuggestedCategoryGroupView(context)
        suggestedCategoryGroupView.setContent(suggestedCategoryGroup)
        suggestedCategoryGroupView.setUpdateSuggestedCategoriesGroupListener(
            object : SuggestedCategoryGroupView.UpdateSuggestedCategoriesGroupsListener {
                override fun onItemSelect(
                    groupTag: String?,
                    childSuggestedCategory: ChildSuggestedCategory?
                ) {
                    updateSuggestedCategoryGroups(
                        suggestedCategory,
                        groupTag, childSuggestedCategory, true
                    )
                }
            })
        mSuggestedCategoriesChildrenItemsViews!!.addView(suggestedCategoryGroupView)
        // A group with a parent starts hidden; it is shown only when an item is picked in the
        // group it depends on.
        if (suggestedCategoryGroup.hasParent()) {
            suggestedCategoryGroupView.visibility = View.GONE
        } else {
            suggestedCategoryGroupView.visibility = View.VISIBLE
        }
    }

    /**
     * Updates every group that depends on `groupTag`, both its visibility and which of its items
     * are shown, for the chosen child item.
     */
    private fun updateSuggestedCategoryGroups(
        suggestedCategory: SuggestedCategory?,
        groupTag: String?,
        childSuggestedCategory: ChildSuggestedCategory?,
        checkIsSelected: Boolean
    ) {
        if (suggestedCategory == null || mSuggestedCategoriesChildrenItemsViews == null || context == null) {
            return
        }
        // Groups are matched to views by index, so a mismatch in counts means the mapping can't be
        // trusted and nothing is changed.
        if (suggestedCategory.suggestedCategoryGroups.size != mSuggestedCategoriesChildrenItemsViews!!.childCount) {
            return
        }
        for (i in suggestedCategory.suggestedCategoryGroups.indices) {
            // A group depends on `groupTag` when its `parentLabel` equals it; its own dependents
            // are handled first by the recursive call, using the same child item.
            if (suggestedCategory.suggestedCategoryGroups[i]?.parentLabel == groupTag) {
                updateSuggestedCategoryGroups(
                    suggestedCategory,
                    suggestedCategory.suggestedCategoryGroups[i]?.tag,
                    childSuggestedCategory,
                    checkIsSelected
                )
                var currentGroupHasViewVisible = false
                // For example, with the child value "x" and dependent items linked to "x", "y",
                // "x", items 0 and 2 stay visible and item 1 is hidden.
                for (j in suggestedCategory.suggestedCategoryGroups[i]?.items?.indices ?: IntRange.EMPTY) {
                    val linkedValueToCheck =
                        suggestedCategory.suggestedCategoryGroups[i]?.items?.get(j)?.linkedChildValue
                    if (linkedValueToCheck == childSuggestedCategory?.value) {
                        (mSuggestedCategoriesChildrenItemsViews!!.getChildAt(i) as SuggestedCategoryGroupView)
                            .showSpecificChildrenView(View.VISIBLE, j)
                        currentGroupHasViewVisible = true
                    } else {
                        (mSuggestedCategoriesChildrenItemsViews!!.getChildAt(i) as SuggestedCategoryGroupView)
                            .showSpecificChildrenView(View.GONE, j)
                    }
                }
                // On a user pick, the dependent group is shown with its choices cleared only if
                // the child is now selected and at least one item matched; otherwise it is hidden.
                // On a replay it is always shown.
                if (checkIsSelected) {
                    if (childSuggestedCategory!!.isSelected && currentGroupHasViewVisible) {
                        suggestedCategory.suggestedCategoryGroups[i]?.deselectAllChildren()
                        (mSuggestedCategoriesChildrenItemsViews!!.getChildAt(i) as SuggestedCategoryGroupView)
                            .deselectAllChildren()
                        mSuggestedCategoriesChildrenItemsViews!!.getChildAt(i).visibility = View.VISIBLE
                    } else mSuggestedCategoriesChildrenItemsViews!!.getChildAt(i).visibility = View.GONE
                } else mSuggestedCategoriesChildrenItemsViews!!.getChildAt(i).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The continue button is visible only while some category is selected.
     */
    private fun updateContinueButton(currentSelectedState: Boolean) {
        if (mContinueButton == null) {
            return
        }
        if (currentSelectedState) {
            mContinueButton!!.visibility = View.VISIBLE
        } else {
            mContinueButton!!.visibility = View.GONE
        }
    }

    /**
     * `TAG` is a fixed string for this fragment type.
     */
    companion object {
        const val TAG = "suggested_categories_fragment"
    }
}
