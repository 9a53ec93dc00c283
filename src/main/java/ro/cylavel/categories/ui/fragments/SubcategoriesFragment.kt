/*
 * Lists the subcategories of one category and hands the user's choice back to the calling
 * activity, with a shared SubcategoriesPresenter deciding what to show. The presenter is attached
 * in onAttach and detached in onDetach. init reads category_id and isFromAdd from the arguments,
 * sets up the list and the show-all row, and then calls the presenter's init. The presenter drives
 * the view through the contract methods, which fill the list, set the toolbar title, show or hide
 * the show-all row, or finish with a result. Taps and pull-to-refresh go back to the presenter.
 */
package ro.cylavel.categories.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DefaultItemAnimator

import com.google.firebase.messaging.RemoteMessage

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.categories.contract.SubcategoriesContract
import ro.cylavel.categories.data.model.Category
import ro.cylavel.categories.presenter.SubcategoriesPresenter
import ro.cylavel.categories.ui.activities.SubcategoriesActivity
import ro.cylavel.utilities.adapters.RecyclerListAdapter
import ro.cylavel.utilities.fragments.BaseListFragment
import ro.cylavel.utilities.interfaces.OnItemTouchListener
import ro.cylavel.utilities.tracker.Tracker

class SubcategoriesFragment : BaseListFragment(), SubcategoriesContract.View {
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen records the page again.
        Tracker.getTracker().trackPage(activity, "Lista subcategorii")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without a parent container nothing is inflated and init never runs, so the presenter is
        // never initialised for this fragment.
        if (container == null) {
            return null
        }

        val rootView = inflater.inflate(R.layout.fragment_recycler_list, container, false)
        init(rootView, savedInstanceState)

        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getInstance() returns a shared presenter. onAttach runs before onCreateView, so the view
        // is attached before init starts the presenter.
        SubcategoriesPresenter.getInstance().attachView(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with attachView in onAttach, so the presenter is told when this fragment leaves
        // its activity.
        SubcategoriesPresenter.getInstance().detachView()
    }

    override fun setRecyclerViewStyle() {
        // A fixed size lets RecyclerView skip re-measuring itself when items change, and
        // DefaultItemAnimator animates those changes.
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.setItemAnimator(DefaultItemAnimator())
    }

    override fun initAdapter(savedInstanceState: Bundle?) {
        val onItemTouchListener: OnItemTouchListener = object : OnItemTouchListener {
            override fun onItemClick(view: View, position: Int) {
                // The adapter holds Category items, so the tapped row is cast back. The presenter
                // receives only the id, while the tracker records the slug with true.
                val category = (mAdapter as RecyclerListAdapter).getItem(position) as Category
                SubcategoriesPresenter.getInstance().selectCategory(category.id)
                Tracker.getTracker().trackCategoryTapEvent(category.slug, true)
            }

            override fun onItemClick(view: View, position: Int, state: Boolean) {
                // unimplemented
            }
        }

        // The list starts empty; showSubcategories fills it through setAll once the presenter has
        // data.
        mAdapter = RecyclerListAdapter(ArrayList<Category?>(), onItemTouchListener)
        mRecyclerView.setAdapter(mAdapter)
    }

    private fun init(rootView: View, savedInstanceState: Bundle?) {
        // Missing arguments give category id 0 and isFromAdd false, and both values are passed to
        // the presenter's init.
        val mCategoryId = if ((arguments != null)) requireArguments().getInt("category_id", 0) else 0
        val mIsFromAdd =
            if ((arguments != null)) requireArguments().getBoolean("isFromAdd", false) else false
        // The list is set up before the presenter's init, so data it delivers has an adapter to go
        // into.
        initRecyclerView(rootView, savedInstanceState)
        // Tapping the show-all row calls selectMainCategory on the presenter instead of choosing a
        // subcategory.
        parentItem.setOnClickListener { view ->
            SubcategoriesPresenter.getInstance().selectMainCategory()
        }
        SubcategoriesPresenter.getInstance().init(mCategoryId, mIsFromAdd)
    }

    override fun onRefresh() {
        // Passes true here, and the swipe spinner is stopped only when showSubcategories is called
        // with fromRefresh true.
        SubcategoriesPresenter.getInstance().loadSubcategories(true)
    }

    /**
     * The extras hold category_id and, when arguments exist, the forwarded isFromAdd and
     * isFromFilters flags. When the categories grid opened this activity with request code 14, its
     * onActivityResult copies these extras into its own result.
     */
    override fun sendResult(categoryId: Int) {
        val bundle = Bundle()
        bundle.putInt("category_id", categoryId)
        if ((arguments != null)) {
            bundle.putBoolean(
                "isFromAdd",
                requireArguments().getBoolean("isFromAdd", false)
            )
            bundle.putBoolean(
                "isFromFilters",
                requireArguments().getBoolean("isFromFilters", false)
            )
        }

        if (activity != null) {
            val sendIntent = Intent()
            sendIntent.putExtras(bundle)
            requireActivity().setResult(Activity.RESULT_OK, sendIntent)
            requireActivity().finish()
        }
    }

    override fun getNoContentMessage(): String? {
        // Read through App.getAppContext() rather than the fragment's own context.
        return App.getAppContext().getString(R.string.no_favorites_ads_message)
    }

    override fun showSubcategories(fromRefresh: Boolean, categories: ArrayList<Category>) {
        if (activity != null) {
            // Each contract method wraps its view work in runOnUiThread, so presenter calls from
            // any thread touch views on the main thread.
            requireActivity().runOnUiThread(Runnable {
                (mAdapter as RecyclerListAdapter).setAll(categories)
                if (fromRefresh) {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false)
                    }
                }
            })
        }
    }

    override fun updateToolbarWithCategoryName(title: String) {
        if (activity != null) {
            requireActivity().runOnUiThread(Runnable {
                // The title goes to the toolbar of the hosting SubcategoriesActivity, and only
                // when that toolbar exists.
                if ((activity as SubcategoriesActivity?)?.toolbar != null) {
                    (activity as SubcategoriesActivity?)?.toolbar?.setTitle(title)
                }
            })
        }
    }

    override fun updateAllSubcategoriesButton(
        iconRes: Int?,
        colorRes: Int?,
        showButton: Boolean
    ) {
        if (activity != null) {
            requireActivity().runOnUiThread {
                // When shown, the icon is replaced only if iconRes is given and the drawable
                // loads; otherwise the previous icon stays. The label is always reset.
                if (showButton) {
                    if (iconRes != null) {
                        try {
                            val iconDrawable = ResourcesCompat.getDrawable(
                                getResources(), iconRes, null
                            )
                            if (iconDrawable != null) {
                                // mutate() gives this drawable its own state, so the color filter
                                // does not tint other users of the same resource.
                                iconDrawable.mutate()
                                if (colorRes != null) {
                                    try {
                                        // SRC_IN paints the icon's shape entirely in the given
                                        // color. A missing color resource leaves the icon untinted
                                        // but still sets it.
                                        iconDrawable.setColorFilter(
                                            ResourcesCompat
                                                .getColor(getResources(), colorRes, null),
                                            PorterDuff.Mode.SRC_IN
                                        )
                                    } catch (e: Resources.NotFoundException) {
                                        e.printStackTrace()
                                    }
                                }
                                parentItemIcon.setImageDrawable(iconDrawable)
                            }
                        } catch (e: Resources.NotFoundException) {
                            // A missing icon resource is only logged, and the label and visibility
                            // are still updated below.
                            e.printStackTrace()
                        }
                    }
                    parentItemText.setText(getString(R.string.show_all_categories))
                    parentItemWrapper.visibility = View.VISIBLE
                } else {
                    // Hiding uses GONE, so the row takes no space in the layout.
                    parentItemWrapper.visibility = View.GONE
                }
            }
        }
    }

    override fun getBundleRecyclerLayout(): String? {
        // Returns a fixed key string to the base list class.
        return "subcategories.recycler.layout"
    }

    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {
        //No action implemented for this type of notification
    }

    companion object {
        const val TAG: String = "subcategories_fragment"
    }
}
