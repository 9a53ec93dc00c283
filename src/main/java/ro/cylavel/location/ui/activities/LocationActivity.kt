/*
 * Runs a searchable location picker whose logic lives in LocationPresenter, while the activity
 * reads intent extras into the presenter, wires the views and renders what the presenter pushes
 * back through the LocationContract.View callbacks. Typed text goes to the presenter's search, and
 * taps on list or history rows go to selectLocation. A final choice comes back through
 * showSelectLocation, which returns the ids as the activity result and closes the screen. The
 * presenter is attached first in onCreate and detached in onDestroy. While a county is selected,
 * back presses are handed to the presenter instead of leaving.
 */
package ro.cylavel.location.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import ro.cylavel.R
import ro.cylavel.location.contract.LocationContract
import ro.cylavel.location.data.models.County
import ro.cylavel.location.data.models.Location
import ro.cylavel.location.presenter.LocationPresenter
import ro.cylavel.location.ui.adapter.LocationsAdapter
import ro.cylavel.location.ui.adapter.LocationsHistoryAdapter

class LocationActivity : AppCompatActivity(), LocationContract.View {

    private val locationPresenter: LocationPresenter = LocationPresenter()
    private lateinit var searchInput: EditText
    private lateinit var toolbar: Toolbar
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var locationsHistoryList: RecyclerView
    private lateinit var locationsList: RecyclerView
    private lateinit var locationsHistoryAdapter: LocationsHistoryAdapter
    private lateinit var locationsAdapter: LocationsAdapter
    private lateinit var locationHistoryLabel: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        locationPresenter.attachView(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        // These setters pass caller options to the presenter before any data is loaded, so the
        // loads below already see them.
        setLocationsHistoryVisible()
        setOpenOriginScreen() // the origin screen that opened location screen
        setExcludedCities()
        setWholeLocationsLabel()
        initToolbar()
        initSearchInput()
        initLocationsHistoryList()
        initLocationsList()
        // The loads run last because their callbacks use the lateinit adapters and views, which
        // exist only after the init calls above.
        locationPresenter.loadCounties()
        locationPresenter.loadLocationsHistory()
    }

    private fun setLocationsHistoryVisible() {
        // A null intent or a missing extra both give true, so history is shown unless the caller
        // passes false explicitly.
        locationPresenter.showLocationsHistory = (intent
                ?.getBooleanExtra("show_locations_history", true)
                ?: true)
    }

    private fun setWholeLocationsLabel() {
        val wholeCountryLabel = getString(R.string.all_country)
        val wholeCountyLabel = getString(R.string.all_county)
        locationPresenter.setWholeLocationLabel(wholeCountryLabel, wholeCountyLabel)
    }

    private fun setExcludedCities() {
        // Callers must use this key exactly as spelled here; if it is missing, the presenter gets
        // an empty list.
        locationPresenter.setExcludedCities(intent?.extras
                ?.getStringArrayList("excluded_citites") ?: arrayListOf())
    }

    private fun setOpenOriginScreen() {
        // If the extra is absent, "isFromFilters" is used as the origin.
        val originScreen: String = intent?.extras?.getString("origin_screen") ?: "isFromFilters"
        locationPresenter.setOpenScreenOrigin(originScreen)
    }

    override fun onDestroy() {
        locationPresenter.detachView()
        super.onDestroy()
    }

    private fun initLocationsHistoryList() {
        locationHistoryLabel = findViewById(R.id.location_history_label)
        locationsHistoryList = findViewById(R.id.locations_history_list)
        locationsHistoryAdapter = LocationsHistoryAdapter(this,
                object : LocationsHistoryAdapter.OnLocationHistoryClickListener {
                    override fun onRemove(location: Location) {
                        locationPresenter.removeLocationHistory(location)
                    }

                    override fun onClick(location: Location) {
                        // A history tap passes 0 explicitly, while a main-list tap uses
                        // selectLocation's default second argument.
                        locationPresenter.selectLocation(location, 0)
                    }
                })
        val linearLayoutManager = LinearLayoutManager(this)
        // History entries scroll sideways as a single row, unlike the vertical result list.
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        locationsHistoryList.layoutManager = linearLayoutManager
        locationsHistoryList.adapter = locationsHistoryAdapter
    }

    private fun initLocationsList() {
        locationsList = findViewById(R.id.locations_list)
        locationsAdapter = LocationsAdapter(this, object : LocationsAdapter.OnLocationClickListener {
            override fun onClick(location: Location) {
                locationPresenter.selectLocation(location)
            }
        })
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        locationsList.layoutManager = linearLayoutManager
        locationsList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        locationsList.adapter = locationsAdapter
    }

    private fun initSearchInput() {
        searchInput = findViewById(R.id.search_input)
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // This runs on every edit, including the setText("") in showCountySelected, so
            // choosing a county also reruns an empty search.
            override fun afterTextChanged(s: Editable?) {
                val searchQuery = s.toString()
                locationPresenter.searchLocation(searchQuery)
                updateHistoryLocationsVisibility(searchQuery)
            }
        })
    }

    private fun initToolbar() {
        appBarLayout = findViewById(R.id.toolbar_wrapper)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun updateHistoryLocationsVisibility(searchQuery: String) {
        // Visibility changes only while history has entries; an empty history stays as
        // updateLocationsHistoryEmptyStatusLabel left it. For example, with 3 entries, typing "Cl"
        // hides the row and clearing the box shows it again. The label is not toggled here.
        if (locationsHistoryAdapter.itemCount > 0) {
            if (searchQuery.isNotEmpty()) {
                locationsHistoryList.visibility = View.GONE
            } else {
                locationsHistoryList.visibility = View.VISIBLE
            }
        }
    }

    override fun showLocations(locations: ArrayList<Location>?) {
        locationsAdapter.setLocations(locations)
        // Scrolls back to the top so each new result set starts at its first row.
        locationsList.smoothScrollToPosition(0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun showLocationsHistory(locations: ArrayList<Location>?) {
        locationsHistoryAdapter.setLocations(locations)
        updateLocationsHistoryEmptyStatusLabel()
    }

    /**
     * A null id is left out of the bundle, so the caller sees a missing key rather than a value.
     */
    override fun showSelectLocation(cityId: Int?, countyId: Int?) {
        val bundle = Bundle()
        val intent = Intent()
        cityId?.let {
            bundle.putInt("city_id", cityId)
        }
        countyId?.let {
            bundle.putInt("county_id", countyId)
        }
        intent.putExtras(bundle)
        // Sets RESULT_OK before finish so the result is delivered when the screen closes.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun removeLocationFromHistory(location: Location?) {
        locationsHistoryAdapter.removeLocation(location)
        updateLocationsHistoryEmptyStatusLabel()
    }

    private fun updateLocationsHistoryEmptyStatusLabel() {
        if (locationsHistoryAdapter.itemCount == 0) {
            // On an empty history, the row and its label fade out over 300 ms and then become
            // GONE, so they stop taking space.
            locationsHistoryList.animate().setDuration(300).alpha(0f).setInterpolator(AccelerateInterpolator())
                    .withEndAction { locationsHistoryList.visibility = View.GONE }.start()
            locationHistoryLabel.animate().setDuration(300).alpha(0f).setInterpolator(AccelerateInterpolator())
                    .withEndAction { locationHistoryLabel.visibility = View.GONE }.start()

        } else {
            // In this branch only visibility is set; the alpha of either view is not touched.
            locationsHistoryList.visibility = View.VISIBLE
            locationHistoryLabel.visibility = View.VISIBLE
        }
    }

    override fun showCountySelected(county: County?) {
        // Clearing the query here also fires the TextWatcher, which refreshes the results and
        // shows the history row again.
        searchInput.setText("")
        if (county == null) {
            // With no county, the title reverts to the plain location label; otherwise it includes
            // the county name.
            supportActionBar?.title = "${getString(R.string.location)}"
        } else {
            supportActionBar?.title = "${getString(R.string.county_label_with_name, county.title)}"
        }
    }

    override fun onBackPressed() {
        // While a county is selected, back asks the presenter to step out of it with a null
        // location and 1; only otherwise does the activity close.
        if (locationPresenter.isCountySelected()) {
            locationPresenter.selectLocation(null, 1)
        } else {
            super.onBackPressed()
        }
    }

}
