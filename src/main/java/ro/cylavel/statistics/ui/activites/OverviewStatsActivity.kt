/*
 * Shows an agency's statistics screen: five promotion rows, four activity counters and a
 * percentage progress bar. onCreate binds every view, then asks the shared OverviewStatsPresenter
 * instance to load the stats. The presenter is attached in onResume and detached in onPause.
 * setContent, the contract's View callback, fills every row and the progress bar from one
 * OverviewStatsData.
 */
package ro.cylavel.statistics.ui.activites

import android.os.Bundle
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.firebase.messaging.RemoteMessage

import ro.cylavel.R
import ro.cylavel.statistics.contract.OverviewStatsContract
import ro.cylavel.statistics.presenter.OverviewStatsPresenter
import ro.cylavel.statistics.ui.views.OverviewStatsItemView
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

/**
 * Screen that implements the statistics contract's View and renders the data handed to setContent.
 */
class OverviewStatsActivity : BaseActivity(), OverviewStatsContract.View {

    private lateinit var toolbar: Toolbar
    private lateinit var progress: ProgressBar
    private lateinit var progressAmount: TextView

    /**
     * Promotion rows: a label as the title with the value beneath it.
     */
    private lateinit var adsSlotsPromo: OverviewStatsItemView
    private lateinit var premiumPromo: OverviewStatsItemView
    private lateinit var homePagePromo: OverviewStatsItemView
    private lateinit var topListPromo: OverviewStatsItemView
    private lateinit var renewPromo: OverviewStatsItemView

    /**
     * Activity counters: the number as the title with a label beneath it.
     */
    private lateinit var viewsStats: OverviewStatsItemView
    private lateinit var phonesStats: OverviewStatsItemView
    private lateinit var messagesStats: OverviewStatsItemView
    private lateinit var favoritesStats: OverviewStatsItemView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overview_stats)

        // Every lateinit field must be assigned before setContent touches it, or an
        // UninitializedPropertyAccessException is thrown.
        setViews()
        // The load is requested once per creation, before the presenter is attached in onResume.
        OverviewStatsPresenter.getInstance().loadAgencyStats()
    }

    private fun setViews() {
        setToolbar()
        progress = findViewById(R.id.progress)
        progressAmount = findViewById(R.id.progress_amount)

        adsSlotsPromo = findViewById(R.id.ads_slots_promotion)
        premiumPromo = findViewById(R.id.premium_promotion)
        homePagePromo = findViewById(R.id.home_page_promotion)
        topListPromo = findViewById(R.id.top_list_promotion)
        renewPromo = findViewById(R.id.renew_promotion)

        viewsStats = findViewById(R.id.views_stats)
        phonesStats = findViewById(R.id.calls_stats)
        messagesStats = findViewById(R.id.messages_stats)
        favoritesStats = findViewById(R.id.favorites_stats)
    }

    private fun setToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // supportActionBar is nullable, so the up-button and title setup is skipped when no action
        // bar exists.
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.title = getString(R.string.agency_stats)
        }
    }

    /**
     * Promotion rows pass the label first in black and the value second. Counter rows swap that
     * order: the count is the title in forest green and the label is the subtitle. Every subtitle
     * is bold through the item view's default.
     */
    override fun setContent(data: OverviewStatsContract.OverviewStatsData) {
        setProgress(data.percentage)

        adsSlotsPromo.setContent(
            getString(R.string.ads_slots),
            data.adsSlots,
            R.color.black,
            R.drawable.ic_slots,
            R.color.forest_dark_green
        )
        premiumPromo.setContent(
            getString(R.string.premium_promotion),
            data.premiumPromo,
            R.color.black,
            R.drawable.ic_premium_promotion,
            R.color.forest_green
        )
        homePagePromo.setContent(
            getString(R.string.home_page_promotion),
            data.homePagePromo,
            R.color.black,
            R.drawable.ic_homepage_promotion,
            R.color.blue
        )
        topListPromo.setContent(
            getString(R.string.top_list_promotion),
            data.topListPromo,
            R.color.black,
            R.drawable.ic_top_listing_promo,
            R.color.blue
        )
        renewPromo.setContent(
            getString(R.string.renew_promotion),
            data.renewPromo,
            R.color.black,
            R.drawable.ic_bolt,
            R.color.orange
        )

        // The counters are turned into text with toString, so a count of 1200 is shown as "1200"
        // with no grouping.
        viewsStats.setContent(
            data.views.toString(),
            getString(R.string.views),
            R.color.forest_green,
            R.drawable.ic_eye_grey600_24dp,
            R.color.forest_green
        )
        phonesStats.setContent(
            data.phones.toString(),
            getString(R.string.call_actions),
            R.color.forest_green,
            R.drawable.ic_phone,
            R.color.forest_green
        )
        messagesStats.setContent(
            data.messages.toString(),
            getString(R.string.messages_received),
            R.color.forest_green,
            R.drawable.ic_messages,
            R.color.orange
        )
        favoritesStats.setContent(
            data.favourites.toString(),
            getString(R.string.adds_to_favorites),
            R.color.forest_green,
            R.drawable.ic_heart,
            R.color.red
        )
    }

    /**
     * The text is shown exactly as given. For "42%" the last character is dropped, leaving "42",
     * so the bar is set to 42. Empty or non-numeric input makes toIntOrNull return null, so the
     * bar falls back to 0.
     */
    private fun setProgress(percentage: String) {
        progressAmount.text = percentage
        // drop the trailing percent sign before parsing the number
        progress.progress = percentage
            .dropLast(1)
            .toIntOrNull() ?: 0
    }

    /**
     * This screen hosts no fragments, so each call returns a new empty list.
     */
    override fun getVisibleActivityFragments() = arrayListOf<BaseFragment>()

    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation behaves like the back button. The result of super is still returned for
        // every item, including home.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Attaching here and detaching in onPause keeps the presenter linked to this activity only
        // between those two callbacks.
        OverviewStatsPresenter.getInstance().attachView(this)
    }

    override fun onPause() {
        super.onPause()
        OverviewStatsPresenter.getInstance().detachView()
    }
}
