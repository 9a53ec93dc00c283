/*
 * Runs the my-ads screen with a toolbar search that acts on the MyActiveAdsFragment tab.
 * onCreateOptionsMenu builds the search item, keeps its CustomSearchView and wires expand and
 * collapse to restyle the toolbar, hide or show the tabs and lock or unlock swiping. Typed text is
 * kept in mSearchQueryString, sent to the fragment on submit, saved under "q" across recreation
 * and used to reopen the search when the menu is rebuilt.
 */
package ro.cylavel.ads.ui.activities

import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.app.TaskStackBuilder
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuItemCompat
import ro.cylavel.R
import ro.cylavel.ads.ui.fragments.MyActiveAdsFragment
import ro.cylavel.search.ui.views.CustomSearchView

/**
 * My Ads Activity
 */
class MyAdsActivity : FlavourBaseMyAdsActivity() {

    /**
     * Set only while the menu is built, so it stays null until onCreateOptionsMenu has run.
     */
    private var mSearchView: CustomSearchView? = null

    /**
     * Latest text typed in the search view, or the value restored from "q"; a non-empty value
     * makes the rebuilt menu reopen the search expanded.
     */
    private var mSearchQueryString: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this activity is the root of its task, a new copy with the same extras is started
        // on top of its declared parent stack, so back navigation leads to the parent; this
        // instance is not finished here.
        if (isTaskRoot) {
            val intent = Intent(this, MyAdsActivity::class.java)
            intent.putExtras(getIntent())
            TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities()
        }

        if (savedInstanceState != null) {
            mSearchQueryString = savedInstanceState.getString("q")
        }

    }

    override fun onResume() {
        super.onResume()

        mToolbar?.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_back, null)
    }

    /**
     * Resets the toolbar and the active-ads search, then makes onCreateOptionsMenu run again so
     * the search item's visibility matches the current tab.
     */
    override fun updateToolbar() {
        changeActionBarForCloseSearch()
        invalidateOptionsMenu()
    }

    override fun updateMenuItemBadgeVisibility(menuItemId: Int, visible: Boolean) {
        // Ignore
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // The search item is consumed here; its expansion is handled by the action view and
            // the expand listener.
            R.id.action_search -> return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Change the app bar when the search is opened
     */
    private fun changeActionBarForOpenSearch() {
        val toolbar = mToolbar ?: return

        toolbar.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, null))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.elevation = 5f
        }

        mSearchView!!.setQuery(mSearchQueryString, false)

        // Hide extra views
        mTabsLayout.visibility = View.GONE

        // Disable tab change
        mTabsViewPager.setEnableSwipe(false)
    }

    /**
     * Change the app bar when the search is closed
     */
    private fun changeActionBarForCloseSearch() {
        val toolbar = mToolbar ?: return

        toolbar.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_back, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.elevation = 0f
        }

        // Collapsing clears the search in the active-ads fragment; the cast expects the adapter to
        // return that fragment for its class name.
        val fragment = mAdapter.getFragment(MyActiveAdsFragment::class.java.name)
        (fragment as MyActiveAdsFragment).resetSearch()

        // Display extra views
        mTabsLayout.visibility = View.VISIBLE

        // Re-enable tab change
        mTabsViewPager.setEnableSwipe(true)
    }

    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        // Applies the GrayBackButton style on every theme lookup; force set to true lets its
        // values replace existing ones.
        theme.applyStyle(R.style.GrayBackButton, true)
        return theme
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)

        val count = menu.size()
        for (i in 0..count - 1) {
            val item = menu.getItem(i)

            // Tint icons with a white color
            val isFirstScreen = mSelectedTab == 0
            (item.icon as Drawable).setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null),
                    PorterDuff.Mode.SRC_IN)
            item.icon!!.mutate()

            // Search
            if (item.itemId == R.id.action_search) {
                val searchView = MenuItemCompat.getActionView(item)

                mSearchView = searchView as CustomSearchView
                menu.getItem(i).isVisible = isFirstScreen
                if (isFirstScreen) {
                    MenuItemCompat.setOnActionExpandListener(item, object : MenuItemCompat.OnActionExpandListener {

                        override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                            changeActionBarForOpenSearch()
                            return true
                        }

                        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                            changeActionBarForCloseSearch()
                            return true
                        }

                    })

                    setupSearchView()

                    // Expand the search view action
                    if (mSearchQueryString != null && mSearchQueryString!!.isNotEmpty()) {
                        item.expandActionView()
                    } else {
                        item.collapseActionView()
                    }
                }
            }
        }

        return true
    }

    /**
     * Setup the search view
     */
    private fun setupSearchView() {
        val searchView = mSearchView ?: return

        searchView.setIconifiedByDefault(true)
        searchView.queryHint = getString(R.string.search)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Sends the kept query, which onQueryTextChange updates on each edit, to the
            // active-ads fragment, then drops focus.
            override fun onQueryTextSubmit(query: String): Boolean {
                val fragment = mAdapter.getFragment(MyActiveAdsFragment::class.java.name)
                (fragment as MyActiveAdsFragment).onSearch(mSearchQueryString!!)
                mSearchView!!.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                mSearchQueryString = newText
                return true
            }

        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The search view's current text is saved under "q", which onCreate reads back; nothing is
        // saved if no text was ever typed or restored.
        if (mSearchQueryString != null) {
            outState.putString("q", mSearchView!!.query.toString())
        }
    }

}
