/*
 * Shows one ad's statistics as a line chart, with three filter toggles and a period spinner,
 * acting as the view of the shared AdStatsPresenter. User actions are forwarded to the presenter
 * as key strings. The presenter answers through filterSelected, periodSelected, showDays,
 * showStats, showTotal and noDataAvailable, which update the widgets. The view is attached and
 * refreshed in onStart and detached in onStop, so presenter updates reach the widgets only while
 * the activity is started. The filter keys and period keys must stay identical across the click
 * handlers, the contract methods and onItemSelected.
 */
package ro.cylavel.statistics.ui.activites

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat

import com.google.firebase.messaging.RemoteMessage

import im.dacer.androidcharts.LineView

import java.util.ArrayList

import ro.cylavel.R
import ro.cylavel.statistics.contract.AdStatsContract
import ro.cylavel.statistics.presenter.AdStatsPresenter
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.views.IconFilterItemView

/**
 * Shows the statistics of an ad over a selected period
 */
class AdStatsActivity : BaseActivity(), AdStatsContract.View, AdapterView.OnItemSelectedListener {

    /**
     * Widget fields are lateinit and assigned in setViews during onCreate. This happens before
     * onStart attaches the view, so contract calls find them set.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var filterViews: IconFilterItemView
    private lateinit var filterPhone: IconFilterItemView
    private lateinit var filterMessages: IconFilterItemView
    private lateinit var periodSpinner: Spinner
    private lateinit var plotView: LineView
    private lateinit var total: TextView

    // **********************************************************************************************
    //  Lifecycle Methods
    // **********************************************************************************************

    /**
     * Start to create the [AdStatsActivity]
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ad_stats)

        setViews()

        // A load is requested only on first creation. After recreation, onStart's updateViews is
        // what redraws the widgets.
        if (savedInstanceState == null) {
            // If the intent has no "ad_id" extra, nothing is loaded and the chart stays empty.
            val adId = intent.extras?.getString("ad_id")
            adId?.let {
                AdStatsPresenter.getInstance().loadStats(adId)
            }
        }
    }

    private fun setViews() {
        setToolbar()
        setFiltersViews()
        setPeriodView()
        setPlotView()
    }

    private fun setPeriodView() {
        periodSpinner = findViewById(R.id.period_spinner)
        // Spinner usually also reports its initial selection, so changePeriod("all") can be called
        // without any user action.
        periodSpinner.onItemSelectedListener = this
        // The order of R.array.periods must match the positions 0 to 4 used by onItemSelected and
        // periodSelected.
        ArrayAdapter.createFromResource(
                this,
                R.array.periods,
                R.layout.app_bar_spinner_item).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.checked_app_bar_spinner_item)
            // Apply the adapter to the spinner
            periodSpinner.adapter = adapter
        }
    }

    private fun setPlotView() {
        plotView = findViewById(R.id.plot_view)
        // Only one colour is supplied to the chart.
        val colorArray = intArrayOf(ResourcesCompat.getColor(resources, R.color.forest_green, null))
        plotView.setColorArray(colorArray)
        total = findViewById(R.id.total)
    }

    private fun setFiltersViews() {
        filterViews = findViewById(R.id.filter_views)
        val viewsData= getString(R.string.stats_views)
        filterViews.setContent(R.drawable.ic_eye_grey600_24dp, viewsData)
        filterViews.setOnClickListener {
            // These keys must equal the strings compared in filterSelected, or no toggle will
            // light up.
            AdStatsPresenter.getInstance().selectFilter("ad-views")
        }
        filterPhone = findViewById(R.id.filter_phone)
        val phoneData = getString(R.string.stats_phone)
        filterPhone.setContent(R.drawable.ic_phone, phoneData)
        filterPhone.setOnClickListener {
            AdStatsPresenter.getInstance().selectFilter("phone-number-views")
        }
        filterMessages = findViewById(R.id.filter_messages)
        val messagesData = getString(R.string.stats_messages)
        filterMessages.setContent(R.drawable.ic_messages, messagesData)
        filterMessages.setOnClickListener {
            AdStatsPresenter.getInstance().selectFilter("received-messages")
        }
    }

    private fun setToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // actionBar not null
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.title = getString(R.string.ad_stats)
        }
    }

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> {
        // This activity hosts no fragments.
        return arrayListOf()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow acts as back. The call still falls through, so the result comes from
            // super.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // **********************************************************************************************
    //  Contract Methods
    // **********************************************************************************************

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {
        // nothing to do here
    }

    override fun filterSelected(selectedFilter: String) {
        // At most one toggle becomes active. An unknown key deactivates all three.
        filterViews.setActive("ad-views" == selectedFilter)
        filterPhone.setActive("phone-number-views" == selectedFilter)
        filterMessages.setActive("received-messages" == selectedFilter)
    }

    override fun periodSelected(period: String) {
        // An unknown period leaves the spinner where it is. Moving the spinner to a different
        // position notifies onItemSelected, which sends the same key back to changePeriod.
        when (period) {
            "all" -> periodSpinner.setSelection(0)
            "yesterday" -> periodSpinner.setSelection(1)
            "last-7-days" -> periodSpinner.setSelection(2)
            "last-30-days" -> periodSpinner.setSelection(3)
            "last-60-days" -> periodSpinner.setSelection(4)
        }
    }

    override fun showDays(days: ArrayList<String>) {
        // The day strings become the chart's x-axis labels.
        plotView.setBottomTextList(days)
    }

    override fun showStats(stats: ArrayList<ArrayList<Int>>) {
        // Each inner list is one line series of values.
        plotView.setDataList(stats)
    }

    override fun showTotal(total: Int) {
        // The parameter shadows the field, hence this.total.
        this.total.text = getString(R.string.ad_stats_total, total.toString())
    }

    override fun noDataAvailable(isNoData: Boolean) {
        // The total text is overwritten only when there is no data. When data comes back,
        // showTotal must set the text again.
        if (isNoData) {
            total.text = getString(R.string.ad_stats_no_data)
        }
        // The chart is hidden rather than cleared, so its old data stays in place until showStats
        // replaces it.
        plotView.visibility = if (isNoData) View.GONE else View.VISIBLE
    }

    // **********************************************************************************************
    //  Lifecycle Methods
    // **********************************************************************************************

    override fun onStart() {
        super.onStart()
        // The view must be attached before updateViews, so the pushed state has a target.
        AdStatsPresenter.getInstance().attachView(this)
        AdStatsPresenter.getInstance().updateViews()
    }

    override fun onStop() {
        super.onStop()
        // Drops the reference so the singleton does not keep the stopped activity.
        AdStatsPresenter.getInstance().detachView()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // nothing to do here
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // For example, position 2 maps to "last-7-days". Any position outside 0 to 4 falls back to
        // "all".
        val periodKey = when (position) {
            0 -> "all"
            1 -> "yesterday"
            2 -> "last-7-days"
            3 -> "last-30-days"
            4 -> "last-60-days"
            else -> "all"
        }
        AdStatsPresenter.getInstance().changePeriod(periodKey)
    }

}
