/*
 * The home tab's variant of the shared home fragment: it wires the search bar and the services
 * button in the header, asks for gallery cells with resized thumbnails for the ads sections, and
 * opens the search screen for a result.
 */
package ro.cylavel.home.ui.fragment

import android.content.Intent
import android.view.View
import ro.cylavel.R
import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.home.presenter.HomePresenter
import ro.cylavel.search.ui.activities.SearchActivity
import ro.cylavel.search.ui.views.SearchBarView
import ro.cylavel.utilities.bus.BusProvider
import ro.cylavel.utilities.bus.IntEvent

/**
 * The home tab: a search bar over the shared home content, with the ads sections in gallery cells.
 */
class HomeFragment : BaseHomeFragment() {

    override fun initHeaderViews(rootView: View) {
        // The search tap is handed to the shared presenter instance instead of starting search
        // here.
        rootView.findViewById<SearchBarView>(R.id.search_bar)
            .setOnSearchClickListener(false) { HomePresenter.instance.openSearch() }
        // the services catalogue is MainActivity's third home screen
        rootView.findViewById<View>(R.id.services_button)
            .setOnClickListener { BusProvider.postOnUI(IntEvent("change_home_screen", 2)) }
    }

    /**
     * GALLERY_VIEW_TYPE is the value HomeAdsSectionItemView turns into GalleryAdItemView cells.
     */
    override fun getHomeAdsViewType(): Int = AdsListUtilities.GALLERY_VIEW_TYPE

    override fun resizeThumb(): Boolean = true

    override fun showSearch() {
        // A search chosen there moves the home tab to the ads list (result 48).
        startActivityForResult(Intent(context, SearchActivity::class.java), 48)
    }
}
