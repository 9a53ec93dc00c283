/*
 * Fetches counties, parses the reply and inserts the parsed list through the county DAO only when
 * the parse succeeds; every branch ends in finishSync.
 */
package ro.cylavel.utilities.sync

import ro.cylavel.App
import ro.cylavel.location.data.parser.CountyParser
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.data.local.DatabaseProvider

class SyncCountiesTask : BaseSyncTask() {

    override fun sync() {
        App.mApiInstance.getCounties(object : GenericCallback<String> {
            override fun success(result: String?) {
                // A null reply reaches the parser as an empty string instead of being skipped.
                val response = CountyParser.CountyParserFactory.builder().build().parseCounties(result ?: "")
                if (response.success) {
                    DatabaseProvider.database().countyDao().insertAll(response.data)
                }
                finishSync()
            }

            override fun failure(error: Exception?) = finishSync()
        })
    }
}
