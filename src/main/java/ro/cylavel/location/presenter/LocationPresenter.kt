/*
 * Drives a location picker that lists counties, then the cities of a chosen county, filters either
 * list by typed text and keeps a history of picked locations through the location repository. Most
 * actions start a coroutine on Dispatchers.IO in a new CoroutineScope and store its Job, so a
 * repeated call cancels the previous run; results reach the view after a switch to
 * Dispatchers.Main. The mode lives in selectedCounty and countyCities: while both are filled,
 * searches work on cities, otherwise on counties. setWholeLocationLabel must run before counties
 * load for the filters origin, and onDetach cancels every stored job.
 */
package ro.cylavel.location.presenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ro.cylavel.location.contract.LocationContract
import ro.cylavel.location.data.helper.LocationNameBuilder
import ro.cylavel.location.data.models.City
import ro.cylavel.location.data.models.County
import ro.cylavel.location.data.models.Location
import ro.cylavel.location.data.repository.CityRepository
import ro.cylavel.location.data.repository.CountyRepository
import ro.cylavel.location.data.repository.LocationRepository
import ro.cylavel.utilities.presenters.BasePresenter

class LocationPresenter : BasePresenter<LocationContract.View>(), LocationContract.ViewActions {
    private lateinit var wholeCountryLabel: String
    /**
     * Gates loading and saving of history; updateLocation and removeLocationHistory do not check
     * it.
     */
    var showLocationsHistory: Boolean = true
    /**
     * One Job per action, so starting an action again cancels only its own earlier run; onDetach
     * cancels all of them.
     */
    private var loadCountiesJob: Job? = null
    private var searchCitiesJob: Job? = null
    private var loadHistoryLocationsJob: Job? = null
    private var loadCountyIdForSelectedCity: Job? = null
    private var saveLocationInHistoryJob: Job? = null
    private var removeLocationJob: Job? = null
    private var updateLocationHistoryJob: Job? = null
    private var selectCountyJob: Job? = null
    private var showCityCountyOnUiJob: Job? = null


    /**
     * Non-null means city mode. It is set inside selectCounty's IO coroutine and cleared by the
     * back action and onDetach.
     */
    internal var selectedCounty: County? = null
    /**
     * Compared with "isFromFilters" to decide whether the whole-country and whole-county header
     * entries are added to lists.
     */
    internal var origin: String = "isFromFilters"
    internal val cityRepository: CityRepository = CityRepository.CityRepositoryFactory.builder().build()
    internal val countyRepository: CountyRepository = CountyRepository.CountyRepositoryFactory.builder().build()
    internal val locationRepository: LocationRepository = LocationRepository.LocationRepositoryFactory.builder().build()
    /**
     * Cities of selectedCounty, replaced by selectCounty and emptied by the back action.
     */
    internal var countyCities: ArrayList<City> = ArrayList()
    /**
     * Cached county list, replaced under the presenter's lock in loadCounties and read under the
     * same lock when lists are built or filtered.
     */
    internal val counties: ArrayList<County> = ArrayList()
    internal lateinit var wholeCountyLabel: String
    /**
     * City ids kept as strings and matched against city.id.toString() in getLocationsFromCities.
     */
    private val excludedCities = ArrayList<String>()


    
    /**
     * Values for selectLocation's originAction; any other value, null included, takes the normal
     * pick branch.
     */
    companion object {
        const val FROM_HISTORY_ACTION = 0
        const val FROM_BACK_ACTION = 1
    }

    override fun setWholeLocationLabel(wholeCountryLabel: String, wholeCountyLabel: String) {
        this.wholeCountryLabel = wholeCountryLabel
        this.wholeCountyLabel = wholeCountyLabel
    }

    override fun loadLocationsHistory() {
        if (!showLocationsHistory) return
        loadHistoryLocationsJob?.cancel()
        loadHistoryLocationsJob = null
        // Reads the stored history on IO and hands it to the view on Main; the whole step is
        // skipped while showLocationsHistory is false.
        loadHistoryLocationsJob = CoroutineScope(Dispatchers.IO).launch {
            val locationsHistory = locationRepository.getOrderByUpdatedAt()
            withContext(Dispatchers.Main) {
                showLocationsHistoryOnMain(locationsHistory)
            }
        }
    }

    override fun onDetach() {
        loadCountiesJob?.cancel()
        loadCountiesJob = null

        searchCitiesJob?.cancel()
        searchCitiesJob = null

        loadHistoryLocationsJob?.cancel()
        loadHistoryLocationsJob = null

        loadCountyIdForSelectedCity?.cancel()
        loadCountyIdForSelectedCity = null

        saveLocationInHistoryJob?.cancel()
        saveLocationInHistoryJob = null

        removeLocationJob?.cancel()
        removeLocationJob = null

        updateLocationHistoryJob?.cancel()
        updateLocationHistoryJob = null

        selectCountyJob?.cancel()
        selectCountyJob = null
        selectedCounty = null

        showCityCountyOnUiJob?.cancel()
        showCityCountyOnUiJob = null
        super.onDetach()
    }

    override fun searchLocation(search: String?) {
        // City mode needs both a selected county and its loaded cities; with a county selected but
        // no cities yet, the search falls through to counties. Example: with cities loaded, ""
        // shows every city under the whole-county entry, while "cl" shows cities whose label
        // contains "cl" ignoring case, without that entry.
        selectedCounty?.let { selected ->
            if (countyCities.isNotEmpty()) {
                //if selected county lets search cities
                if (search.isNullOrEmpty()) {
                    view?.showLocations(getLocationsFromCities(countyCities, wholeCountyLocation(selected)))
                } else {
                    // The city search reuses loadCountiesJob, so it cancels a pending county load
                    // and can be cancelled by one.
                    loadCountiesJob?.cancel()
                    loadCountiesJob = null
                    loadCountiesJob = CoroutineScope(Dispatchers.IO).launch {
                        searchCitiesBody(search)
                    }
                }
                return
            }
        }

        if (search.isNullOrEmpty()) {
            // An empty search in county mode reloads counties rather than filtering.
            loadCounties()
        } else {
            loadCountiesJob?.cancel()
            loadCountiesJob = null
            loadCountiesJob = CoroutineScope(Dispatchers.IO).launch {
                searchCountiesBody(search)
            }
        }
    }

    override fun removeLocationHistory(location: Location) {
        removeLocationJob?.cancel()
        removeLocationJob = null
        // Deletes on IO, then rebuilds the history list through loadLocationsHistory.
        removeLocationJob = CoroutineScope(Dispatchers.IO).launch {
            locationRepository.deleteLocation(location)
            withContext(Dispatchers.Main) { removeLocationHistoryOnMain(location) }
        }
    }

    private fun showCityAndCounty(cityId: Int?, countyId: Int?) {
        if (cityId != null && countyId == null) {
            // City rows carry no county id, so it is looked up from the city's county code.
            loadCountyIdForSelectedCity?.cancel()
            // If the city or its county is not found, the view receives a null county id.
            loadCountyIdForSelectedCity = CoroutineScope(Dispatchers.IO).launch {
                val county = cityRepository.getWhereId(cityId)?.let { countyRepository.getWhereCode(it.countyCode) }
                showCityAndCountyBody(cityId, county?.id)
            }
            return
        }
        showCityCountyOnUiJob?.cancel()
        showCityCountyOnUiJob = null
        // With a county id already known, or no city at all, the ids are passed on unchanged after
        // an IO-to-Main hop.
        showCityCountyOnUiJob = CoroutineScope(Dispatchers.IO).launch {
            showCityAndCountyBody(cityId, countyId)
        }
    }

    override fun selectLocation(location: Location?, originAction: Int?) {
        val cityId = location?.cityId
        val countyId = location?.countyId

        when (originAction) {
            FROM_BACK_ACTION -> {
                // Leaves city mode and shows the cached counties again, without the whole-country
                // entry.
                selectCountyJob?.cancel()
                selectedCounty = null
                selectedCounty = null
                countyCities.clear()
                view?.showCountySelected(null)
                view?.showLocations(getLocationsFromCounties(counties))
            }
            FROM_HISTORY_ACTION -> {
                // A history pick refreshes its stored entry rather than saving a new one.
                location?.let { updateLocation(it) }
                showCityAndCounty(cityId, countyId)
            }
            else -> {
                when {
                    selectedCounty == null && cityId == null && countyId == null -> {
                        // no county selected and neither city nor county given: whole country was picked
                        view?.showSelectLocation(cityId, countyId)
                    }
                    selectedCounty == null && cityId == null && countyId != null -> {
                        // a county was picked from the list: load its cities
                        selectCounty(countyId)
                    }
                    else -> {
                        location?.let { saveLocationInHistory(it) }
                        showCityAndCounty(cityId, countyId)
                    }
                }
            }
        }
    }

    private fun selectCounty(countyId: Int) {
        selectCountyJob?.cancel()
        selectCountyJob = null
        selectCountyJob = CoroutineScope(Dispatchers.IO).launch {
            // selectedCounty is set before the cities load, so isCountySelected can be true while
            // countyCities is still empty. An unknown id leaves it null and changes nothing on
            // screen.
            selectedCounty = countyRepository.getWhereId(countyId)
            selectedCounty?.let { mSelectedCounty ->
                countyCities.clear()
                countyCities.addAll(cityRepository.getWhereCountyCodeOrderByImportanceAndTitle(mSelectedCounty.code))
                withContext(Dispatchers.Main) {
                    selectCountyOnMain(mSelectedCounty)
                }
            }
        }
    }

    private fun updateLocation(location: Location) {
        updateLocationHistoryJob?.cancel()
        updateLocationHistoryJob = null
        updateLocationHistoryJob = CoroutineScope(Dispatchers.IO).launch {
            // Writes without a view update and without checking showLocationsHistory.
            locationRepository.updateLocation(location)
        }
    }

    private fun saveLocationInHistory(location: Location) {
        if (!showLocationsHistory) return
        saveLocationInHistoryJob?.cancel()
        saveLocationInHistoryJob = null
        saveLocationInHistoryJob = CoroutineScope(Dispatchers.IO).launch {
            saveLocationInHistoryBody(location)
        }
    }

    override fun loadCounties() {
        // Cached counties appear at once; the list is shown again once the repository read
        // finishes.
        if (counties.isNotEmpty()) view?.showLocations(getLocationsFromCounties(counties))
        loadCountiesJob?.cancel()
        loadCountiesJob = null
        loadCountiesJob = CoroutineScope(Dispatchers.IO).launch {
            val allCounties = countyRepository.all()
            // Same monitor as getLocationsFromCounties and searchCountiesBody, so they never read
            // a half-filled list.
            synchronized(this@LocationPresenter) {
                counties.clear()
                counties.addAll(allCounties)
            }
            val wholeCountry =
                if (origin == "isFromFilters") Location(label = wholeCountryLabel) else null
            withContext(Dispatchers.Main) {
                loadCountiesOnMain(wholeCountry)
            }
        }
    }

    /**
     * Builds one drill-down entry per county, with countyId set, cityId null and showArrow true,
     * after the optional first entry. Example: two counties plus a whole-country entry give three
     * entries.
     */
    fun getLocationsFromCounties(mCounties: ArrayList<County>, firstLocation: Location? = null): ArrayList<Location> {
        val mLocations: ArrayList<Location> = ArrayList()
        synchronized(this) {
            firstLocation?.let { mLocations.add(it) }
            for (county in mCounties) {
                val location = Location(
                    cityId = null,
                    countyId = county.id,
                    label = LocationNameBuilder.buildLocationName("", county.title, "")
                )

                location.showArrow = true
                mLocations.add(location)
            }
        }

        return mLocations
    }

    /**
     * Builds city entries with countyId null, which is why showCityAndCounty looks the county up
     * later. Example: with excluded ["12"], cities 12 and 13 yield only the entry for 13, after
     * the optional first entry.
     */
    fun getLocationsFromCities(mCities: ArrayList<City>, firstLocation: Location? = null): ArrayList<Location> {
        val mLocations: ArrayList<Location> = ArrayList()
        synchronized(this) {
            firstLocation?.let { mLocations.add(it) }
            for (city in mCities) {
                if (excludedCities.contains(city.id.toString())) {
                    continue
                }
                val location = Location(
                    cityId = city.id,
                    countyId = null,
                    label = LocationNameBuilder.buildLocationName(city.label, city.countyCode, "")
                )

                mLocations.add(location)
            }
        }

        return mLocations
    }

    override fun setOpenScreenOrigin(origin: String) {
        this.origin =
            if (origin == "isFromAdd" && origin == "isFromModify") "isFromFilters" else origin
    }

    /**
     * True as soon as selectCounty has fetched the county, possibly before its cities are loaded.
     */
    override fun isCountySelected(): Boolean = selectedCounty != null

    override fun setExcludedCities(excludedCities: ArrayList<String>) {
        // Replaces the previous set; it applies the next time a city list is built.
        this.excludedCities.clear()
        this.excludedCities.addAll(excludedCities)
    }

    // shows the saved locations history
    private fun showLocationsHistoryOnMain(locationsHistory: ArrayList<Location>) {
        view?.showLocationsHistory(locationsHistory)
    }

    // reloads the history after an entry was removed
    private fun removeLocationHistoryOnMain(location: Location) {
        loadLocationsHistory()
    }

    // shows the cities of the newly selected county
    private fun selectCountyOnMain(county: County) {
        view?.showCountySelected(county)
        // Cities of the new county, headed by the whole-county entry only for the filters origin.
        view?.showLocations(getLocationsFromCities(countyCities, wholeCountyLocation(county)))
    }

    // the whole county entry that heads a county's cities, only when picking a filter
    private fun wholeCountyLocation(county: County): Location? =
        if (origin == "isFromFilters") Location(
            cityId = null,
            countyId = county.id,
            label = wholeCountyLabel + " " + LocationNameBuilder.buildLocationName(null, county, "")
        ) else null

    // shows the counties, optionally headed by the whole country entry
    private fun loadCountiesOnMain(wholeCountry: Location?) {
        view?.showLocations(getLocationsFromCounties(counties, wholeCountry))
    }

    // filters the cities of the selected county by the typed text
    private suspend fun searchCitiesBody(search: String) {
        // Runs on IO over countyCities without the lock; cities with a null label never match.
        val foundCities = countyCities.filterTo(ArrayList()) { it.label?.contains(search, ignoreCase = true) == true }
        withContext(Dispatchers.Main) {
            view?.showLocations(getLocationsFromCities(foundCities))
        }
    }

    // filters the counties by the typed text
    private suspend fun searchCountiesBody(search: String) {
        // Counties with a null title never match.
        val foundCounties = synchronized(this) { counties.filterTo(ArrayList()) { it.title?.contains(search, ignoreCase = true) == true } }
        withContext(Dispatchers.Main) {
            view?.showLocations(getLocationsFromCounties(foundCounties))
        }
    }

    // hands the chosen city and county back to the view
    private suspend fun showCityAndCountyBody(cityId: Int?, countyId: Int?) {
        withContext(Dispatchers.Main) {
            view?.showSelectLocation(cityId, countyId)
        }
    }

    private fun saveLocationInHistoryBody(location: Location) {
        // Runs on IO from saveLocationInHistory and updates nothing on screen.
        locationRepository.saveLocation(location)
    }

}
