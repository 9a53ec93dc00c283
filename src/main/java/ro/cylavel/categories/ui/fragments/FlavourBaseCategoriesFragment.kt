/*
 * Builds a grid of main categories, three per row, from a CategoryRepository and turns a tap into
 * a result for the host activity. onCreateView reads the isFromAdd flag and calls init. init syncs
 * the repository first when it holds no categories or AdsListUtilities asks for a refresh, then
 * calls setMainCategories. Tapping a category with no subcategories returns its id at once.
 * Otherwise SubcategoriesActivity opens with request code 14, and onActivityResult passes that
 * activity's extras back as this activity's result. Subclasses supply manageCategories, which
 * receives the list before any item is drawn.
 */
package ro.cylavel.categories.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import com.google.firebase.messaging.RemoteMessage

import ro.cylavel.R
import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.categories.data.model.Category
import ro.cylavel.categories.data.repository.CategoryRepository
import ro.cylavel.categories.data.utils.CategoryViewUtils
import ro.cylavel.categories.ui.activities.SubcategoriesActivity
import ro.cylavel.utilities.Utils
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.tracker.Tracker

abstract class FlavourBaseCategoriesFragment : BaseFragment() {

    /**
     * Set in onCreateView from the isFromAdd argument, and false when the fragment has no
     * arguments.
     */
    protected var mIsFromAdd: Boolean = false

    /**
     * Built once per fragment instance through the factory builder. Because it is a protected var,
     * a subclass can replace it, but only before onCreateView calls init.
     */
    protected var categoryRepository: CategoryRepository =
            CategoryRepository.CategoryRepositoryFactory.builder().build()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Without a parent container nothing is inflated and init never runs, so no sync and no
        // grid happen.
        if (container == null) {
            return null
        }

        val rootView = inflater.inflate(R.layout.fragment_categories, container, false)
        mIsFromAdd = arguments != null && requireArguments().getBoolean("isFromAdd", false)
        init(rootView, savedInstanceState)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so coming back from SubcategoriesActivity
        // records the page again.
        Tracker.getTracker().trackPage(activity, "Lista categorii")
    }

    protected open fun init(rootView: View, savedInstanceState: Bundle?) {
        // A sync runs when the local store is empty or a refresh was flagged; otherwise the grid
        // is drawn from stored data. For example, countCategories() returning 0 forces a sync even
        // when the flag is false.
        if (categoryRepository.countCategories() == 0 || AdsListUtilities.getInstance()
                .hasToRefreshCategories()) {
            categoryRepository.syncCategories(object : GenericCallback<Boolean> {
                override fun success(success: Boolean) {
                    // A sync that reports false draws nothing and leaves the refresh flag as it
                    // was. The flag is cleared only after a successful sync.
                    if (success) {
                        AdsListUtilities.getInstance().setHasToRefreshCategories(false)
                        setMainCategories(rootView)
                    }
                }

                override fun failure(error: Exception) {
                    // Only the error view changes here; setMainCategories hides it again on a
                    // later successful draw.
                    rootView.findViewById<View>(R.id.errorCategories).visibility = View.VISIBLE
                }

            })
        } else {
            setMainCategories(rootView)
        }
    }

    protected fun setMainCategories(rootView: View) {
        // The sync callback can arrive after the fragment has left its activity, and this check
        // skips drawing in that case.
        if (activity != null) {
            rootView.findViewById<View>(R.id.errorCategories).visibility = View.GONE

            val layout = rootView.findViewById<TableLayout>(R.id.categories_grid_layout)
            var tableRow = TableRow(context)
            // This one params object is reused for every row added to the table.
            val rowParams: ViewGroup.LayoutParams =
                TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
                )
            tableRow.layoutParams = rowParams
            val categoryList = categoryRepository.getMainCategories()

            manageCategories(categoryList)
            var i = 0
            val categoryCount = categoryList.count()
            while (i < categoryCount) {
                // three categories per row
                if (i % 3 == 0) {
                    layout.addView(tableRow, rowParams)
                    tableRow = TableRow(context)
                }
                val category = categoryList[i]
                // Inflating with the row as parent but without attaching gives the item
                // row-compatible params; it is attached further down with addView.
                val frame = requireActivity().layoutInflater.inflate(R.layout.category_item, tableRow, false)
                val params = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
                )
                // setMargins takes pixels, so this is 20 px on every side, not scaled for screen
                // density.
                params.setMargins(20, 20, 20, 20)
                frame.layoutParams = params
                // The category is stored on the view, and the click handler reads it back from the
                // tapped view.
                frame.setTag(R.id.TAG_CATEGORY, category)
                val label = frame.findViewById<TextView>(R.id.label)
                label.text = category.title
                val icon = frame.findViewById<ImageView>(R.id.icon)
                if (context != null) {
                    icon.setImageDrawable(
                        Utils.changeIconColor(
                            context, CategoryViewUtils.getCategoryIconResource(
                                requireContext(), category.id
                            ), R.color.primary
                        )
                    )
                }
                frame.setOnClickListener { v: View ->
                    val selectedCategory = v.getTag(R.id.TAG_CATEGORY) as Category
                    Log.d("categs:", "step 1")
                    // Subcategories are looked up at tap time, so the repository's current data
                    // decides between returning and drilling down.
                    val subcategories = categoryRepository.getSubCategories(
                        selectedCategory.id
                    )

                    // A category with no subcategories ends the picker, and its id goes back to
                    // the caller with RESULT_OK.
                    if (subcategories.isEmpty()) {
                        val intent = Intent()
                        intent.putExtra("category_id", selectedCategory.id)
                        requireActivity().setResult(Activity.RESULT_OK, intent)
                        requireActivity().finish()
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("category_id", selectedCategory.id)
                        // Without arguments neither flag is put in the bundle, and readers that
                        // default to false see false.
                        if (arguments != null) {
                            bundle.putBoolean("isFromAdd",
                                requireArguments().getBoolean("isFromAdd", false))
                            bundle.putBoolean("isFromFilters",
                                requireArguments().getBoolean("isFromFilters", false))
                        }

                        if (activity != null) {
                            val intent = Intent(activity, SubcategoriesActivity::class.java)
                            intent.putExtras(bundle)
                            // Code 14 is matched in onActivityResult to relay the subcategory
                            // chosen there.
                            startActivityForResult(intent, 14)
                        }
                    }
                }
                tableRow.addView(frame)
                i++
            }
            // Attaches the last row, which holds one to three items. With an empty list, this adds
            // only the initial, empty row.
            layout.addView(tableRow, rowParams)
        }
    }

    protected abstract fun manageCategories(categories: List<Category>)

    /**
     * Goes back through the host activity's back handling, and only while the fragment is
     * attached.
     */
    protected fun sendResult(selected: Category) {
        val bundle = Bundle()
        bundle.putInt("category_id", selected.id)
        if (activity != null) {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Sets RESULT_OK with category_id and finishes the host activity. Nothing happens when the
     * fragment is detached.
     */
    protected fun saveData(category: Category) {
        if (activity != null) {
            val bundle = Bundle()
            bundle.putInt("category_id", category.id)
            val intent = Intent()
            intent.putExtras(bundle)
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for request code 14 are handled here; any other request goes to the base
        // implementation.
        if (requestCode == 14) {
            // A cancel or a result without extras leaves this screen open. On success the whole
            // extras bundle, category_id plus any forwarded flags, becomes this activity's result.
            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                val intent = Intent()
                intent.putExtras(data.extras!!)
                if (activity != null) {
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    requireActivity().finish()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        const val TAG: String = "categories_fragment"
    }

    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {
        //No action implemented for this type of notification
    }
}
