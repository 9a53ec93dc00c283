/*
 * Looks up a city and a county by id in the local database on an AsyncTask background thread and
 * passes both to a listener.
 */
package ro.cylavel.location.data.tasks

import android.os.AsyncTask
import ro.cylavel.location.data.models.City
import ro.cylavel.location.data.models.County
import ro.cylavel.utilities.data.local.DatabaseProvider

class LoadCityCountyTask : AsyncTask<LoadCityCountyTask.LoadCityCountyTaskParams, Void, Void>() {

    data class LoadCityCountyTaskParams(
            val cityId: Int,
            val countyId: Int,
            val onLoadCityCountyListener: OnLoadCityCountyListener?
    )

    interface OnLoadCityCountyListener {
        fun cityCountyLoaded(city: City, county: County)
    }

    override fun doInBackground(vararg params: LoadCityCountyTaskParams?): Void? {
        if (params.isNotEmpty()) {
            // Only the first params entry is read. An empty or null argument does nothing.
            params[0]?.let {
                val database = DatabaseProvider.database()
                val city = database.cityDao().getWhereId(it.cityId)
                val county = database.countyDao().getWhereId(it.countyId)

                if (city != null && county != null) {
                    // This callback runs on the background thread, not the UI thread. If either
                    // lookup returns null, the listener is never called.
                    it.onLoadCityCountyListener?.cityCountyLoaded(city, county)
                }
            }
        }

        return null
    }
}
