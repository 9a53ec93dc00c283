/*
 * Shows a scrolling list of ads under a filter, sort and view-type bar, and hands each user action
 * to a presenter that calls back through the BaseAdsListView methods below. The list adapter is
 * backed by the shared AdsListUtilities singleton's allList, and the same singleton decides the
 * layout (list, grid or gallery) and keeps the filters and sort order. A subclass must assign
 * adsListPresenter before onCreateView runs, because creating the view starts the first load and
 * the lateinit field would otherwise throw. Loading works in pages: initLoad fills the list
 * through showAdsList, and the endless scroll listener asks for more pages, which arrive through
 * showMoreAds. Any change of filters, sort or view type goes through resetAdsList, which rebuilds
 * the adapter before the presenter reloads.
 */
package ro.cylavel.ads.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.RemoteMessage

import java.io.Serializable
import java.util.ArrayList

import org.michaelbel.bottomsheet.BottomSheet

import ro.cylavel.R
import ro.cylavel.ads.contract.BaseAdsListContract
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.ads.presenter.BaseAdsListPresenter
import ro.cylavel.ads.ui.activities.AdDetailsActivity
import ro.cylavel.ads.ui.adapters.MainAdsListAdapter
import ro.cylavel.ads.ui.factories.SortBottomChooserCommandFactory
import ro.cylavel.ads.ui.interfaces.FilterItemClickListener
import ro.cylavel.ads.ui.interfaces.UpdateAdsCounterListener
import ro.cylavel.ads.ui.views.AdItemView
import ro.cylavel.ads.ui.views.FiltersSelectionView
import ro.cylavel.ads.ui.views.SortSelectionView
import ro.cylavel.ads.ui.views.ViewTypeSelectionView
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity
import ro.cylavel.favorite.data.model.FavoriteSearchType
import ro.cylavel.filters.data.models.PresentActiveFilter
import ro.cylavel.filters.data.models.helpers.ActiveFiltersListType
import ro.cylavel.filters.ui.activities.FiltersActivity
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.Utils
import ro.cylavel.utilities.interfaces.OnItemTouchListener
import ro.cylavel.utilities.listener.OnItemClickListener
import ro.cylavel.utilities.views.EndlessRecyclerOnScrollListener
import ro.cylavel.utilities.views.UtilsViews

/**
 * NAME_SHADOWING is suppressed because setToolbarLogo and initAdapter declare locals with the same
 * names as an outer local or a field. T is the view type the presenter is typed on, and subclasses
 * add their header views through setHeaderViews.
 */
@Suppress("NAME_SHADOWING")
abstract class BaseAdsListFragment<T : BaseAdsListContract.BaseAdsListView?> : Fragment(), BaseAdsListContract.BaseAdsListView, View.OnClickListener, OnItemClickListener<PresentActiveFilter>,
    UpdateAdsCounterListener, OnItemTouchListener, AdItemView.OnAdItemViewActionsListener {

    private var toolbar: Toolbar? = null

    /**
     * The subclass assigns this lateinit presenter, and the sorting listener, the refresh listener
     * and the click handlers all reach it.
     */
    protected lateinit var adsListPresenter: BaseAdsListPresenter<T>
    private var adsListAdapter: MainAdsListAdapter? = null
    /**
     * Holds the item layout resource handed to MainAdsListAdapter; setListAdsViewType overwrites
     * it on every adapter rebuild.
     */
    private var adsListLayoutType = 0
    /**
     * A new instance is created in each initAdapter call, so code that resets it always targets
     * the listener currently attached.
     */
    private var adsListEndlessScrollListener: EndlessRecyclerOnScrollListener? = null

    /**
     * showAd sets this to true before it opens the details screen; it is public so that code
     * outside this class can read it.
     */
    var shouldIgnoreSearchClear = false
    private val filterItemClickListener: FilterItemClickListener = BaseAdsListFilterItemClickListener()

    private var emptyAdsListText: TextView? = null

    /**
     * These lateinit views are assigned in initViews, so calling any method that touches them
     * before onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var refreshSwipeLayout: SwipeRefreshLayout
    private lateinit var loading: ProgressBar
    private lateinit var adsList: RecyclerView
    protected var adsListLayoutManager: RecyclerView.LayoutManager? = null

    private lateinit var viewTypeSelection: ViewTypeSelectionView
    private lateinit var sortSelection: SortSelectionView
    private lateinit var filtersSelection: FiltersSelectionView
    private lateinit var filterToolbarLayout: ConstraintLayout
    /**
     * Built in init, before any view exists, so showSorting can pass it to the bottom sheet
     * command at any time.
     */
    private var sortingClickListener: DialogInterface.OnClickListener? = null
    private var sortingDialog: BottomSheet? = null

    /**
     * The list layout is the starting default. A sort choice first resets the list so the sorted
     * results fill an empty adapter from scroll position 0.
     */
    init {
        this.adsListLayoutType = R.layout.classifieds_list_item
        sortingClickListener =
            DialogInterface.OnClickListener{ dialog, which ->
                this.resetAdsList()
                // which is the index the dialog delivers through the command that showSorting
                // builds from R.menu.menu_sorting.
                this.adsListPresenter.sort(which)
                dialog.dismiss()
            }
    }

    /**
     * Without a container, no view is inflated and no load starts. The views are found first
     * because the click setup and the adapter use those lateinit fields, and initLoad runs last so
     * that showAdsList finds an adapter to fill.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (container == null) {
            return null
        }
        val view = inflater.inflate(R.layout.fragment_ads_list, container, false)
        initViews(view)
        setOnClickListener()
        initAdapter()
        toolbar?.visibility = View.GONE
        adsListPresenter.initLoad()
        return view
    }

    /**
     * The logo is scaled to half size; the context check comes first because requireContext throws
     * when the fragment is detached.
     */
    private fun setToolbarLogo() {
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.logo_add, null)
        if (drawable != null) {

            if (context != null) {
                val drawable = UtilsViews.resizeDrawable(requireContext(), drawable, 0.5f)
                toolbar?.logo = drawable
            }
        }

    }

    protected fun initViews(rootView: View) {
        refreshSwipeLayout = rootView.findViewById(R.id.swipe_refresh_layout)
        toolbar = rootView.findViewById(R.id.toolbar)
        // resetAdsList already resets the old scroll listener but then replaces it, so the second
        // reset(0, false) acts on the fresh listener before reloading.
        refreshSwipeLayout.setOnRefreshListener {
            resetAdsList()
            adsListEndlessScrollListener?.reset(0, false)
            adsListPresenter.initLoad()
        }
        adsList = rootView.findViewById(R.id.ads_list)
        filterToolbarLayout = rootView.findViewById(R.id.filters_toolbar_layout)
        sortSelection = rootView.findViewById(R.id.sort_select_view)
        filtersSelection = rootView.findViewById(R.id.filter_select_view)
        viewTypeSelection = rootView.findViewById(R.id.view_type_select_view)
        loading = rootView.findViewById(R.id.loading)

        // This subclass hook runs after all the shared views are bound, so subclasses can rely on
        // them.
        setHeaderViews(rootView)
    }

    private fun setOnClickListener() {
        filtersSelection.setOnClickListener(this)
        sortSelection.setOnClickListener(this)
        viewTypeSelection.setOnClickListener(this)
    }

    /**
     * Presenter callbacks are posted to the UI thread; if the fragment has no activity, the result
     * is dropped. setAll replaces the adapter's contents rather than appending.
     */
    override fun showAdsList(ads: ArrayList<Ad>) {
        activity?.runOnUiThread {
            adsListAdapter?.setAll(ads)
            // the list answer says whether the user has ads to renew
            activity?.let { Utils.generateRenewDialog(it)?.show() }
        }
    }

    /**
     * The page is appended, then the endless listener's loading status is reset with false, which
     * pairs each appended page with one loadMore request.
     */
    override fun showMoreAds(ads: ArrayList<Ad>) {
        activity?.runOnUiThread {
            adsListAdapter?.addAll(ads)
            adsListEndlessScrollListener?.resetLoadingStatus(false)
        }
    }

    /**
     * The message is optional: with null, only the favorite-search row in the adapter is updated
     * and no Snackbar is shown.
     */
    override fun updateSearchFavorite(saved: Boolean, message: String?) {
        activity?.runOnUiThread {
            if (message != null) {
                Snackbar.make(refreshSwipeLayout, message, Snackbar.LENGTH_SHORT).show()
            }
            adsListAdapter?.updateFavoriteFiltersItem(saved)
        }
    }

    /**
     * Unlike the other callbacks, this one updates the adapter on the calling thread, and it is
     * skipped only when there is no activity.
     */
    override fun updateAd(ad: Ad) {
        if (activity != null) {
            adsListAdapter?.updateAd(ad)
        }
    }

    /**
     * The ad travels as a Serializable extra under "selected_item", with "ads_type" set to 0, and
     * the details screen is started for result with request code 18.
     */
    override fun showAd(ad: Ad) {
        shouldIgnoreSearchClear = true
        val intent = Intent(context, AdDetailsActivity::class.java)
        intent.putExtra("ads_type", 0)
        intent.putExtra("selected_item", ad as Serializable)
        startActivityForResult(intent, 18)
    }

    /**
     * A new bottom sheet is built on each call and kept in sortingDialog. Nothing is shown while
     * the fragment is detached.
     */
    override fun showSorting() {
        if (activity != null && this.sortingClickListener != null) {
            sortingDialog = BottomSheet.Builder(requireActivity()).setTitle(resources.getString(R.string.sort_ads))
                .setDividers(true)
                .setTitleTextColor(ResourcesCompat.getColor(resources, R.color.primary, null))
                .setMenu(
                    R.menu.menu_sorting, SortBottomChooserCommandFactory.createChooserCommand(
                        R.menu.menu_sorting, this.sortingClickListener!!
                    ) as DialogInterface.OnClickListener
                ).setFullWidth(true)
                .show()
        }

    }

    /**
     * Request code 24 is the one onActivityResult handles by reloading the list.
     */
    override fun showFilters() {
        startActivityForResult(Intent(context, FiltersActivity::class.java), 24)
    }

    /**
     * Each control only informs the presenter, and the presenter decides what to show next.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.filter_select_view) {
            adsListPresenter.openFilters()
        } else if (v?.id == R.id.sort_select_view) {
            adsListPresenter.showSorting()
        } else if (v?.id == R.id.view_type_select_view) {
            adsListPresenter.changeVisualisationType()
        }
    }

    /**
     * Filters and sort order live in the AdsListUtilities singleton, so they are cleared here,
     * with empty strings for the sort, to keep them from carrying over to the next list screen.
     */
    override fun onDestroy() {
        AdsListUtilities.getInstance().clearFilters()
        AdsListUtilities.getInstance().sortBy = ""
        AdsListUtilities.getInstance().sortOrder = ""
        super.onDestroy()
    }

    override fun updateLoadingAds(loading: Boolean) {
        // The parameter loading shadows the ProgressBar field, so the field is reached through
        // this.
        activity?.runOnUiThread { this.loading.visibility = if (loading) View.VISIBLE else View.GONE }
    }

    override fun setRefreshStatus(refreshing: Boolean) {
        activity?.runOnUiThread { refreshSwipeLayout.isRefreshing = refreshing }
    }

    /**
     * The same generic error text is shown whatever code is passed.
     */
    override fun showError(error: Int) {
        Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show()
    }

    /**
     * Maps the singleton's listType to a layout manager and item layout. For example,
     * GRID_VIEW_TYPE in portrait gives a 2-column staggered grid, and in landscape a 3-column one.
     * Any unrecognised type falls back to the vertical list, and the selector view is updated to
     * match.
     */
    private fun setListAdsViewType(context: Context) {
        if (AdsListUtilities.getInstance().listType == AdsListUtilities.LIST_VIEW_TYPE) {
            adsListLayoutManager = LinearLayoutManager(activity)
            (adsListLayoutManager as LinearLayoutManager).orientation = LinearLayoutManager.VERTICAL
            adsListLayoutType = R.layout.classifieds_list_item
            viewTypeSelection.setViewType(AdsListUtilities.LIST_VIEW_TYPE)
        } else if (AdsListUtilities.getInstance().listType == AdsListUtilities.GRID_VIEW_TYPE) {
            adsListLayoutManager = if (Utils.isOrientationPortrait()) {
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            } else {
                StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            }
            (adsListLayoutManager as StaggeredGridLayoutManager).gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            adsListLayoutType = R.layout.classifieds_staggered_grid_item
            val packedLayoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            viewTypeSelection.setViewType(AdsListUtilities.GRID_VIEW_TYPE)
        } else if (AdsListUtilities.getInstance().listType == AdsListUtilities.GALLERY_VIEW_TYPE) {
            adsListLayoutManager = LinearLayoutManager(activity)
            adsListLayoutType = R.layout.classifieds_gallery_item
            viewTypeSelection.setViewType(AdsListUtilities.GALLERY_VIEW_TYPE)
        } else {
            adsListLayoutManager = LinearLayoutManager(activity)
            (adsListLayoutManager as LinearLayoutManager).orientation = LinearLayoutManager.VERTICAL
            adsListLayoutType = R.layout.classifieds_list_item
            viewTypeSelection.setViewType(AdsListUtilities.LIST_VIEW_TYPE)
        }
    }


    /**
     * Tears down any old adapter and rebuilds the layout manager, scroll listener and adapter in
     * that order. Nothing happens without a context.
     */
    private fun initAdapter() {
        val context: Context? = context
        if (context != null) {
            if (adsListAdapter != null) {
                adsListAdapter?.clear()
                adsListAdapter = null
            }
            setListAdsViewType(context)
            // The property is copied into a local so that the scroll listener receives the manager
            // just chosen by setListAdsViewType.
            val adsListLayoutManager = adsListLayoutManager
            adsListEndlessScrollListener?.let { adsList.removeOnScrollListener(it) }
            adsListEndlessScrollListener = object : EndlessRecyclerOnScrollListener(adsListLayoutManager) {
                override fun loadMore() {
                    adsListPresenter.loadMore()
                }
            }
            // The previous listener was removed above, so each rebuild leaves exactly one
            // EndlessRecyclerOnScrollListener on adsList.
            adsList.addOnScrollListener(adsListEndlessScrollListener!!)
            adsList.layoutManager = adsListLayoutManager
            // The adapter gets the singleton's allList as its data, the fragment as its click,
            // touch and action listener, and a callback that saves the current search as a
            // favorite.
            adsListAdapter = MainAdsListAdapter(
                context, AdsListUtilities.getInstance().allList, adsListLayoutType,
                this, this, { adsListPresenter.saveSearchToFavorite() }, this
            )
            adsListAdapter!!.setUpdateAdsCounterListener(this)

            adsList.adapter = adsListAdapter
        }
    }


    /**
     * Only positions below itemCount are looked up, and a null item is ignored, so a click that is
     * not on an ad does nothing.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (adsListAdapter != null) {
            if (adsListAdapter!!.itemCount > position) {
                val ad = adsListAdapter?.getItem(position)
                if (ad != null) {
                    adsListPresenter.openAd(ad)
                }
            }
        }
    }

    /**
     * Active filters and the favorite-search control appear as extra typed rows in the same
     * adapter.
     */
    override fun showActiveFilters() {
        adsListAdapter?.addItem(ActiveFiltersListType())
    }

    override fun showSearchFavoriteSelect() {
        adsListAdapter?.addItem(FavoriteSearchType())
    }


    override fun onItemClick(item: PresentActiveFilter) {
        adsListPresenter.openFilters()
    }

    fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {

    }

    override fun updateViewAdsCount(position: Int) {
    }

    /**
     * The new type is read from AdsListUtilities inside setListAdsViewType during the rebuild, not
     * from viewType, and the list then reloads from the start.
     */
    override fun updateAdsViewType(viewType: Int) {
        resetAdsList()
        adsListPresenter.initLoad()
    }

    /**
     * Detaches the adapter and layout manager, stops the refresh spinner and rebuilds through
     * initAdapter. Callers then call initLoad themselves to refill the list.
     */
    protected fun resetAdsList() {
        adsListEndlessScrollListener?.reset(0, false)
        adsList.adapter = null
        adsList.layoutManager = null
        adsListAdapter = null
        refreshSwipeLayout.isRefreshing = false
        initAdapter()
    }

    abstract fun setHeaderViews(rootView: View)

    override fun updateSortingView(sortBy: String, sortOrder: String) {
        sortSelection.setSorting(sortBy, sortOrder)
    }

    /**
     * Code 24 matches showFilters, so new filters trigger a rebuild and a reload. An OK result for
     * code 34 saves the current search as a favorite. Other codes only reach super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            34 -> {
                if (resultCode == Activity.RESULT_OK) {
                    adsListPresenter.saveSearchToFavorite()
                }
            }
            24 -> {
                if (resultCode == Activity.RESULT_OK) {
                    resetAdsList()
                    adsListPresenter.initLoad()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getCurrentLocation() {
    }

    /**
     * The count badge is updated on the UI thread and skipped when the fragment is detached.
     */
    override fun showActiveFiltersCount(count: Int) {
        if (activity != null) {
            requireActivity().runOnUiThread { filtersSelection.setCount(count) }
        }
    }

    /**
     * The caller picks the request code, so the result comes back through onActivityResult under
     * that code.
     */
    override fun showAuthentication(requestCode: Int) {
        val intent = Intent(activity, ChooseAuthenticationActivity::class.java)
        startActivityForResult(intent, requestCode)
    }

    /**
     * The phone dialog opens only when the ad has a user with a non-empty phone number.
     */
    override fun call(ad: Ad) {
        if (ad.user != null && ad.user.phone != null && ad.user.phone.isNotEmpty()) {
            if (activity != null) {
                UserUtils.openPhoneDialog(requireActivity(), ad)
            }
        }
    }

    /**
     * A message screen opens only for ads that have a user.
     */
    override fun message(ad: Ad) {
        if (ad.user != null && activity != null) {
            UserUtils.openNewMessageActivity(requireActivity(), ad)
        }
    }

    override fun share(ad: Ad) {
        if (activity != null) {
            UserUtils.shareAd(requireActivity(), ad)
        }
    }

    override fun onItemClick(view: View?, position: Int, state: Boolean) {
    }

    /**
     * The presenter gets the icon listener so it can update the heart icon once the favorite
     * change completes.
     */
    override fun toggleFavorite(ad: Ad, updateFavoriteIconListener: AdItemView.UpdateFavoriteIconListener) {
        adsListPresenter.saveAdToFavorite(ad, updateFavoriteIconListener)
    }

    companion object {
        const val TAG = "tags_ads_list_fragment"
    }
}
