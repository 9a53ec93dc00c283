/*
 * Stores the history as one JSON array string under a single preferences key, and rewrites the
 * whole array on every change. Each public change loads the full list, edits it in memory and
 * stores it back, all while holding this instance's lock.
 */
package ro.cylavel.location.data.repository

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.location.data.models.Location

/**
 * The history of picked locations, kept as a JSON list in shared preferences. Callers run it off
 * the main thread.
 */
class LocationRepository private constructor() {

    class LocationRepositoryFactory private constructor() {
        companion object {
            fun builder(): LocationRepositoryFactory = LocationRepositoryFactory()
        }

        fun build(): LocationRepository = LocationRepository()
    }

    /**
     * Opened on first use, so building a repository does not touch preferences.
     */
    private val prefs by lazy { App.getAppContext().getSharedPreferences("locations_history", Context.MODE_PRIVATE) }

    /**
     * Locks this instance only, and build() returns a new instance on each call.
     */
    @Synchronized
    private fun load(): ArrayList<Location> {
        val list = ArrayList<Location>()
        // A missing key reads as an empty array, so a fresh install starts with an empty history.
        val array = JSONArray(prefs.getString(KEY, "[]"))
        for (i in 0 until array.length()) {
            val o = array.getJSONObject(i)
            list.add(Location(o.getInt("id"), o.optIntOrNull("city_id"), o.optIntOrNull("county_id"),
                o.optString("label"), o.getLong("created_at"), o.getLong("updated_at")))
        }
        return list
    }

    /**
     * Absent keys give null. Android's JSONObject.put removes a key when given a null value, so
     * null ids written by store come back as null here.
     */
    private fun JSONObject.optIntOrNull(key: String): Int? = if (has(key)) getInt(key) else null

    @Synchronized
    private fun store(list: List<Location>) {
        val array = JSONArray()
        list.forEach {
            array.put(JSONObject().put("id", it.id).put("city_id", it.cityId).put("county_id", it.countyId)
                .put("label", it.label).put("created_at", it.createdAt).put("updated_at", it.updatedAt))
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next load already sees the new list.
        prefs.edit().putString(KEY, array.toString()).apply()
    }

    /**
     * Newest first by updatedAt, and a new list on each call.
     */
    fun getOrderByUpdatedAt(): ArrayList<Location> = load().sortedByDescending { it.updatedAt }.toCollection(ArrayList())

    /**
     * A place already in the history is only moved to the top; a new one gets the next id.
     */
    @Synchronized
    fun saveLocation(location: Location) {
        val list = load()
        val now = System.currentTimeMillis()
        // Both ids are compared, with null equal to null; the label is not compared.
        val same = list.firstOrNull { it.cityId == location.cityId && it.countyId == location.countyId }
        if (same != null) {
            // Only the stored entry changes. The passed location keeps its own id and times, and
            // its label is not written.
            same.updatedAt = now
        } else {
            // The next id is one past the largest; for example, ids 1 and 4 give 5, and an empty
            // history gives 1.
            location.id = (list.maxOfOrNull { it.id ?: 0 } ?: 0) + 1
            location.createdAt = now
            location.updatedAt = now
            list.add(location)
        }
        store(list)
    }

    @Synchronized
    fun updateLocation(location: Location) {
        val list = load()
        // Only the time of the entry with the same id is refreshed, and nothing is written when no
        // entry matches.
        list.firstOrNull { it.id == location.id }?.let {
            it.updatedAt = System.currentTimeMillis()
            store(list)
        }
    }

    @Synchronized
    fun deleteLocation(location: Location) {
        val list = load()
        // Every entry with that id is removed, and preferences are written only if at least one
        // was.
        if (list.removeAll { it.id == location.id }) store(list)
    }

    companion object {
        private const val KEY = "locations"
    }
}
