/*
 * Declares the two sides of the subcategory screen: ViewActions holds the calls the screen makes
 * (init, loading, selecting), and View, extending BaseView, holds the updates sent back to it.
 */
package ro.cylavel.categories.contract

import java.util.ArrayList

import ro.cylavel.categories.data.model.Category
import ro.cylavel.utilities.interfaces.BaseView

class SubcategoriesContract {
    interface ViewActions {
        fun loadSubcategories(fromRefresh: Boolean)
        fun selectMainCategory()
        fun selectCategory(categoryId: Int)
        fun init(mainCategoryId: Int, isFromAdd: Boolean)
    }

    interface View : BaseView {
        fun updateToolbarWithCategoryName(title: String)
        fun updateAllSubcategoriesButton(categoryIconRes: Int?, categoryColorRes: Int?, showButton: Boolean)
        fun showSubcategories(fromRefresh: Boolean, categories: ArrayList<Category>)
        fun sendResult(categoryId: Int)
    }
}
