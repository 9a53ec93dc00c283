/*
 * Fetches cities, parses the reply and inserts them through the city DAO only when the parse
 * reports success; finishSync follows in every branch.
 */
package ro.cylavel.utilities.sync

import ro.cylavel.App
import ro.cylavel.location.data.parser.CityParser
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.data.local.DatabaseProvider

class SyncCitiesTask : BaseSyncTask() {

    override fun sync() {
        App.mApiInstance.getCities(null, object : GenericCallback<String> {
            override fun success(result: String?) {
                // A null reply reaches the parser as an empty string instead of being skipped.
                val response = CityParser.CityParserFactory.builder().build().parseCities(result ?: "")
                if (response.success) {
                    DatabaseProvider.database().cityDao().insertAll(response.data)
                }
                finishSync()
            }

            override fun failure(error: Exception?) = finishSync()
        })
    }
}
