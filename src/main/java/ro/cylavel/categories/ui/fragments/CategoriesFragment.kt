/*
 * Main category screen that changes nothing in the base fragment's handling.
 */
package ro.cylavel.categories.ui.fragments

import ro.cylavel.categories.data.model.Category

/**
 * The main category grid; every main category is shown as it comes from the repository.
 */
open class CategoriesFragment : FlavourBaseCategoriesFragment() {

    /**
     * Empty override: the given list is neither filtered nor reordered.
     */
    override fun manageCategories(categories: List<Category>) {}

    companion object {
        const val TAG = "categories_fragment"
    }
}
