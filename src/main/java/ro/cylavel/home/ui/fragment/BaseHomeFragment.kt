/*
 * Shared home screen fragment that shows a category grid, a banner and a vertical list of ad
 * sections, all filled in by callbacks from the singleton HomePresenter. The fragment registers
 * itself with the presenter in onAttach and unregisters in onDetach. Android calls onAttach before
 * onCreateView, so the presenter already holds this view when onCreateView calls initLoad.
 * Subclasses supply header views, an ads view type and a thumbnail resize flag, which are handed
 * to the sections adapter. Category and ad taps go to the presenter or start activities, and
 * results from the subcategory screen post a "change_home_screen" bus event with value 1.
 */
package ro.cylavel.home.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.ads.data.model.HomeAdsSection
import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.ads.ui.activities.AdDetailsActivity
import ro.cylavel.ads.ui.views.AdItemView
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity
import ro.cylavel.categories.data.model.Category
import ro.cylavel.categories.data.utils.CategoryViewUtils
import ro.cylavel.categories.ui.activities.SubcategoriesActivity
import ro.cylavel.home.contract.HomeContract
import ro.cylavel.home.presenter.HomePresenter
import ro.cylavel.home.ui.adapter.HomeAdsSectionsAdapter
import ro.cylavel.home.ui.view.HomeAdsSectionItemView
import ro.cylavel.home.ui.view.HomeCategoryItemView
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.bus.BusProvider
import ro.cylavel.utilities.bus.IntEvent
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.network.ImageLoaderUtils
import ro.cylavel.utilities.tracker.Tracker
import ro.cylavel.utilities.views.UtilsViews
import ro.cylavel.webviews.ui.utils.SimpleWebViewActivityStarter

/**
 * The same instance is passed to the adapter as both the section click listener and the ad item
 * actions listener.
 */
abstract class BaseHomeFragment : BaseFragment(), HomeContract.View,
    HomeAdsSectionItemView.HomeAdsSectionClickListeners,
    AdItemView.OnAdItemViewActionsListener {

    /**
     * Protected so subclasses can reach it; it is made visible in onCreateView and hidden once
     * showHomeAds delivers data.
     */
    protected var loadingProgressBar: ProgressBar? = null

    /**
     * Assigned in onCreateView; createHomeCategory reads its context, so showCategories before
     * view creation would throw.
     */
    private lateinit var rootView: View
    private var toolbar: Toolbar? = null

    private var scrollWrapper: NestedScrollView? = null
    /**
     * Each showCategories call appends cells to this grid; existing cells are never removed here.
     */
    private var homeCategoryList: GridLayout? = null
    /**
     * Assigned before initLoad runs, so banner callbacks triggered by the load can use it.
     */
    private lateinit var banner: ImageView
    private lateinit var bannerSubtitle: TextView

    /**
     * Stays null if there was no context when the adapter was set up; every use goes through ?.
     * and then does nothing.
     */
    private var homeAdsSectionsAdapter: HomeAdsSectionsAdapter? = null
    private lateinit var homeAdsSectionsList: RecyclerView

    /**
     * Runs after the core views are found and before the progress bar is shown, receiving the
     * inflated layout root.
     */
    abstract fun initHeaderViews(rootView: View)

    /**
     * Read once, when the sections adapter is constructed.
     */
    protected abstract fun getHomeAdsViewType(): Int

    protected abstract fun resizeThumb(): Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_home, container, false)
        toolbar = rootView.findViewById(R.id.toolbar)
        scrollWrapper = rootView.findViewById(R.id.scroll_wrapper)
        homeCategoryList = rootView.findViewById(R.id.home_categories)

        loadingProgressBar = rootView.findViewById(R.id.loading_progress_bar)
        homeAdsSectionsList = rootView.findViewById(R.id.home_ads_sections_list)

        initHeaderViews(rootView)

        loadingProgressBar?.visibility = View.VISIBLE

        toolbar?.visibility = View.GONE


        // Must follow the lookup of homeAdsSectionsList, which is lateinit and is bound to the
        // adapter inside this call.
        initHomeAdsSectionsAdapter()
        banner = rootView.findViewById(R.id.banner)
        bannerSubtitle = rootView.findViewById(R.id.bannerSubtitle)
        // Started last, after banner and bannerSubtitle are assigned, because the presenter's
        // callbacks write to them.
        HomePresenter.instance.initLoad()
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        HomePresenter.instance.attachView(this)
    }

    override fun onDetach() {
        super.onDetach()
        HomePresenter.instance.detachView()
    }

    private fun setToolbarLogo() {
        val logoDrawable = ResourcesCompat.getDrawable(resources, R.drawable.logo_add, null)

        if (logoDrawable != null) {
            context?.let {
                val scaledLogoDrawable = UtilsViews.resizeDrawable(it, logoDrawable, 0.5f)
                toolbar?.logo = scaledLogoDrawable
            }

        }
    }

    override fun showCategories(homeCategories: ArrayList<Category>) {
        // The grid is changed only on the UI thread; if no activity is attached, nothing is added.
        activity?.runOnUiThread {
            var i = 0
            for (homeCategory in homeCategories) {
                val categoryView = createHomeCategory(homeCategory, i)
                setCategoryClickListener(categoryView, homeCategory.id, homeCategory.slug)
                homeCategoryList?.addView(categoryView)
                ++i
            }
        }
    }

    private fun setCategoryClickListener(
        homeCategoryView: HomeCategoryItemView, categoryId: Int,
        categorySlug: String
    ) {
        homeCategoryView.setOnClickListener {
            HomePresenter.instance.selectCategory(categoryId)
            Tracker.getTracker().trackCategoryTapEvent(categorySlug, false)
        }
    }

    /**
     * Mutates the passed Category when it still has the generic icon, so later reads see the
     * resolved icon and color; without a context the generic icon stays.
     */
    private fun createHomeCategory(homeCategory: Category, index: Int): HomeCategoryItemView {
        // Categories still showing the generic icon get their icon and color resolved from the id
        if (homeCategory.iconResource == R.drawable.ic_cube_outline_primary_36dp) {
            context?.let {
                homeCategory.iconResource = CategoryViewUtils.getCategoryIconResource(it, homeCategory.id)
                homeCategory.color = CategoryViewUtils.getCategoryColorResource(it, homeCategory.id)
            }
        }
        val homeCategoryView = HomeCategoryItemView(rootView.context)
        // Cells go into two columns: index 0 lands at column 0 row 0, index 3 at column 1 row 1,
        // index 4 at column 0 row 2. Width 0 plus weight 1f makes both columns split the free
        // width equally.
        val layoutParams = GridLayout.LayoutParams()

        // Two-column grid, cells share the available width equally
        layoutParams.columnSpec = GridLayout.spec(index % 2, 1f)
        layoutParams.rowSpec = GridLayout.spec(index / 2, 1f)
        layoutParams.width = 0

        homeCategoryView.layoutParams = layoutParams

        homeCategoryView.setContent(
            homeCategory.titleFormatted, homeCategory.totalAdsCountFormatted,
            homeCategory.iconResource, homeCategory.color
        )

        return homeCategoryView
    }

    override fun showSubcategories(categoryId: Int) {
        val intent = Intent(context, SubcategoriesActivity::class.java)
        val extras = Bundle()
        extras.putInt("category_id", categoryId)
        intent.putExtras(extras)
        // Request code 14 is matched in onActivityResult.
        startActivityForResult(intent, 14)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // If the result carries no extras, the filter is left as it was but the screen switch
            // event is still posted.
            14 -> if (resultCode == Activity.RESULT_OK) {
                if (data?.extras != null) {
                    // Bundle.getInt returns 0 when the key is missing, so a bundle without
                    // "category_id" sets the filter to "0".
                    val categoryId = data.extras!!.getInt("category_id")

                    AdsListUtilities.getInstance()
                        .setHasToRefreshList(true)
                    AdsListUtilities.getInstance()
                        .setFilter("category_id", categoryId.toString())
                }
                BusProvider.postOnUI(IntEvent("change_home_screen", 1))
            }

            // This result only posts the screen switch event, without touching the filter.
            48 -> if (resultCode == Activity.RESULT_OK) {
                BusProvider.postOnUI(IntEvent("change_home_screen", 1))
            }
        }
        // Request codes 18 and 7, used by this class, have no branch above and reach only the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showHomeAds(homeAdsSections: ArrayList<HomeAdsSection>) {
        activity?.runOnUiThread {
            loadingProgressBar?.visibility = View.GONE
            // Deferred with post so the list is filled and the scroll view reset to the top in one
            // queued step after the progress bar is hidden.
            scrollWrapper?.post {
                homeAdsSectionsAdapter?.setHomeAdsSections(homeAdsSections)
                scrollWrapper?.smoothScrollTo(0, 0)
            }
        }
    }

    private fun initHomeAdsSectionsAdapter() {
        context?.let {
            homeAdsSectionsAdapter = HomeAdsSectionsAdapter(
                it, getHomeAdsViewType(),
                resizeThumb(), this, this
            )
            val layoutManager = LinearLayoutManager(it)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            homeAdsSectionsList.layoutManager = layoutManager
            homeAdsSectionsList.adapter = homeAdsSectionsAdapter
        }
    }

    /**
     * Same effect as a successful subcategory result, except the id arrives already as a string.
     */
    override fun categoryOnClick(categoryId: String) {
        AdsListUtilities.getInstance().setHasToRefreshList(true)
        AdsListUtilities.getInstance()
            .setFilter("category_id", categoryId)

        BusProvider.postOnUI(IntEvent("change_home_screen", 1))
    }

    /**
     * The categoryId argument is not used; the ad itself goes in the "selected_item" extra with
     * "ads_type" set to 4.
     */
    override fun adOnClick(ad: Ad, categoryId: String) {
        val intent = Intent(context, AdDetailsActivity::class.java)
        intent.putExtra("ads_type", 4)
        intent.putExtra("selected_item", ad)
        startActivityForResult(intent, 18)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so filters set elsewhere are cleared whenever the home screen
        // comes back.
        HomePresenter.instance.resetActiveFilters()
    }

    override fun call(ad: Ad) {
        // The phone dialog opens only when the ad has a user with a non-empty phone; otherwise the
        // tap does nothing.
        if (ad.user != null && ad.user!!.phone != null && !ad.user!!.phone!!.isEmpty()) {
            activity?.let {
                UserUtils.openPhoneDialog(
                    it, ad
                )
            }
        }
    }

    override fun message(ad: Ad) {
        activity?.let {
            UserUtils.openNewMessageActivity(
                it, ad
            )
        }
    }

    override fun share(ad: Ad) {
        activity?.let {
            UserUtils.shareAd(
                it, ad
            )
        }
    }

    override fun toggleFavorite(
        ad: Ad,
        updateFavoriteIconListener: AdItemView.UpdateFavoriteIconListener
    ) {
        // The presenter gets the listener so it can update the ad's favorite icon once the toggle
        // completes.
        HomePresenter.instance
            .toggleFavorite(ad, updateFavoriteIconListener)
    }

    override fun showAuthScreen() {
        val intent = Intent(context, ChooseAuthenticationActivity::class.java)
        val extras = Bundle()
        extras.putBoolean("require_login", true)
        intent.putExtras(extras)
        // The "require_login" flag is sent with request code 7.
        startActivityForResult(intent, 7)
    }

    override fun updateAd(ad: Ad) {
        activity?.runOnUiThread {
            homeAdsSectionsAdapter?.updateAd(ad)
        }
    }

    override fun showBanner(bannerUrl: String?, url: String?) {
        // A null or empty image URL hides the banner and returns before any click listener or
        // image load.
        if (bannerUrl.isNullOrEmpty()) {
            banner.visibility = View.GONE
            return
        }
        banner.visibility = View.VISIBLE

        // With a null url no listener is set, so a listener from an earlier call stays in place.
        url?.let {
            banner.setOnClickListener {
                SimpleWebViewActivityStarter.build()
                    .startSimpleWebViewActivity(requireActivity(), url, true)
            }
        }

        // requireContext throws if the fragment is no longer attached.
        ImageLoaderUtils.loadImage(requireContext(), bannerUrl, banner, false)
    }

    /**
     * Each key is handled on its own and banner visibility is not changed. The as? cast turns a
     * missing or non-string value into null, so that part is skipped.
     */
    override fun showSpecialBanner(data: Map<String, Any?>) {
        (data["bannerImage"] as? String?)?.let { bannerImage ->
            if (bannerImage.isNotEmpty()) {
                ImageLoaderUtils.loadImage(requireContext(), bannerImage, banner, false)
            }
        }

        (data["bannerUrl"] as? String?)?.let { bannerUrl ->
            banner.setOnClickListener {
                // Emptiness is checked at tap time, so an empty URL still installs a listener that
                // does nothing.
                if (bannerUrl.isNotEmpty()) {
                    SimpleWebViewActivityStarter.build()
                        .startSimpleWebViewActivity(requireActivity(), bannerUrl, true)
                }
            }
        }

        (data["bannerAction"] as? String?)?.let { bannerAction ->
            if (bannerAction.isNotEmpty()) {
                bannerSubtitle.visibility = View.VISIBLE
                // The text is fixed HTML whose anchor has no target; the link is opened by the
                // click listener on the whole TextView, using bannerAction.
                bannerSubtitle.text = HtmlCompat.fromHtml(
                    "Vezi <a href>aici</a> regulamentul campaniei.",
                    HtmlCompat.FROM_HTML_MODE_COMPACT or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                )

                bannerSubtitle.setOnClickListener {
                    SimpleWebViewActivityStarter.build()
                        .startSimpleWebViewActivity(requireActivity(), bannerAction, true)
                }
            }
        }
    }

    /**
     * Notifications are ignored on this screen.
     */
    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}

    companion object {

        /**
         * Tag string exposed for callers that need to identify this fragment.
         */
        const val TAG = "home_fragment"
    }
}
