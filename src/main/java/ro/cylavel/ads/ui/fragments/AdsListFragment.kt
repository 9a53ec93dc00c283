/*
 * Drives the ad list screen with a search bar: the presenter is built in init, attached in
 * onAttach and detached in onDetach. A tap on the search bar goes through the presenter back to
 * showSearch, which opens SearchActivity. An OK result resets the list and reloads it. Leaving the
 * screen clears the text query unless the pause came from opening search.
 */
package ro.cylavel.ads.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import ro.cylavel.R
import ro.cylavel.ads.contract.AdsListContract
import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.ads.presenter.AdsListPresenter
import ro.cylavel.search.ui.activities.SearchActivity
import ro.cylavel.search.ui.views.SearchBarView

class AdsListFragment : BaseAdsListFragment<AdsListContract.View>(), AdsListContract.View {

    init {
        adsListPresenter = AdsListPresenter.AdsListPresenterFactory.builder().build()
    }

    private lateinit var searchBar: SearchBarView

    override fun setHeaderViews(rootView: View) {
        searchBar = rootView.findViewById(R.id.search_bar)
        searchBar.setOnSearchClickListener(false) { (adsListPresenter as AdsListPresenter).openSearch() }
    }

    override fun updateSearchQuery(searchQuery: String) {
        val activity = activity
        if (activity != null) {
            // Posts to the UI thread so it can be called from other threads. With no activity the
            // update is dropped.
            activity.runOnUiThread { searchBar.setSearchQuery(searchQuery) }
        }
    }

    private fun clearSearch() {
        // showSearch sets shouldIgnoreSearchClear, so the pause caused by opening SearchActivity
        // keeps the q filter. onResume resets it for the next pause.
        if (!shouldIgnoreSearchClear) {
            AdsListUtilities.getInstance().setFilter("q", "")
            updateSearchQuery("")
        }
    }

    override fun onResume() {
        super.onResume()
        shouldIgnoreSearchClear = false
    }

    override fun onPause() {
        clearSearch()
        super.onPause()
    }

    override fun showSearch() {
        shouldIgnoreSearchClear = true
        startActivityForResult(Intent(context, SearchActivity::class.java), 48)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        adsListPresenter.attachView(this)
    }

    override fun onDetach() {
        super.onDetach()
        adsListPresenter.detachView()
        adsListLayoutManager = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 48 && resultCode == Activity.RESULT_OK) {
            resetAdsList()
            adsListPresenter.initLoad()
        }
    }
}
