/*
 * Builds a "city, county code" text for a pair of ids using the city and county repositories on an
 * AsyncTask background thread. The result goes to the listener either as the text or as an error.
 * Only the first params entry is used, and null params are ignored.
 */
package ro.cylavel.location.data.tasks

import android.os.AsyncTask
import ro.cylavel.location.data.repository.CityRepository
import ro.cylavel.location.data.repository.CountyRepository

class LoadLocationTextTask : AsyncTask<LoadLocationTextTask.LoadLocationTextTaskParams, Void, Void>() {

    data class LoadLocationTextTaskParams(
            val cityId: Int,
            val countyId: Int,
            val loadLocationListener: LoadLocationTextListener?
    )

    interface LoadLocationTextListener {
        fun onLocationLoaded(locationText: String)
        fun onLocationError(error: Exception)
    }

    override fun doInBackground(vararg params: LoadLocationTextTaskParams?): Void? {
        if (params.isNotEmpty()) {
            params[0]?.let {
                val cityRepository = CityRepository.CityRepositoryFactory.builder().build()
                val countyRepository = CountyRepository.CountyRepositoryFactory.builder().build()

                val city = cityRepository.getWhereId(it.cityId)
                val county = countyRepository.getWhereId(it.countyId)

                // A missing row and a record with an empty title or code both end up as an empty
                // string. Either case leads to the error callback.
                val cityText = city?.title ?: ""
                val countyText = county?.code ?: ""

                if (cityText.isNotEmpty() && countyText.isNotEmpty()) {
                    // For example, city title Arad and county code AR give "Arad, AR". Both
                    // callbacks run on the background thread.
                    it.loadLocationListener?.onLocationLoaded("$cityText, $countyText")
                } else {
                    it.loadLocationListener?.onLocationError(Exception("Location couldn't load!"))
                }
            }
        }

        return null
    }
}
