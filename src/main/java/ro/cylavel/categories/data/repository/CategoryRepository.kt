/*
 * Keeps the category tree in a process-wide cache shared by every instance the factory builds:
 * reads fill it lazily from the stored JSON, and a sync whose reply parses replaces the stored
 * JSON and the cache together.
 */
package ro.cylavel.categories.data.repository

import ro.cylavel.App
import ro.cylavel.categories.data.model.Category
import ro.cylavel.categories.data.parser.CategoryParser
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils

/**
 * The category tree as last synced: the API's JSON is kept in the preferences and parsed once
 * per process.
 */
class CategoryRepository private constructor() {

    fun countCategories(): Int = categories().size

    /**
     * Main categories have parentId 0; the children of category 5 have parentId 5.
     */
    fun getMainCategories(): List<Category> = categories().filter { it.parentId == 0 }

    fun getSubCategories(parentId: Int): List<Category> = categories().filter { it.parentId == parentId }

    fun getWhereId(id: Int): Category? = categories().firstOrNull { it.id == id }

    /**
     * Fetches the categories and stores them; success(false) when the reply did not parse, in
     * which case the stored list is kept.
     */
    fun syncCategories(callback: GenericCallback<Boolean>) {
        App.mApiInstance.getCategories(null, object : GenericCallback<String> {
            override fun success(result: String?) {
                val response = CategoryParser.CategoryParserFactory.builder().build().parseCategories(result ?: "")
                if (response.success) {
                    // Written before the cache, so a later process that starts with an empty cache
                    // reparses this same reply.
                    SharedPreferencesUtils.getInstance(App.getAppContext()).putString(CATEGORIES_KEY, result)
                    cached = response.categories
                }
                callback.success(response.success)
            }

            override fun failure(error: Exception?) {
                callback.failure(error)
            }
        })
    }

    /**
     * With nothing stored, an empty list comes back and nothing is cached, so each call reads the
     * preferences again until a sync stores data.
     */
    private fun categories(): List<Category> {
        cached?.let { return it }
        val json = SharedPreferencesUtils.getInstance(App.getAppContext()).getString(CATEGORIES_KEY)
            ?: return emptyList()
        return CategoryParser.CategoryParserFactory.builder().build().parseCategories(json).categories
            .also { cached = it }
    }

    class CategoryRepositoryFactory private constructor() {

        fun build(): CategoryRepository {
            return CategoryRepository()
        }

        companion object {
            fun builder(): CategoryRepositoryFactory {
                return CategoryRepositoryFactory()
            }
        }
    }

    companion object {
        private const val CATEGORIES_KEY = "categories"

        /**
         * Volatile so a list set on one thread is seen by others; two threads missing the cache at
         * once may both parse, and the last write stays.
         */
        @Volatile
        private var cached: List<Category>? = null
    }
}
