/*
 * One presenter instance serves every subcategory screen, so the main category id set by init
 * persists until the next init and must be set before the other actions.
 */
package ro.cylavel.categories.presenter

import ro.cylavel.categories.contract.SubcategoriesContract
import ro.cylavel.categories.data.repository.CategoryRepository
import ro.cylavel.utilities.presenters.BasePresenter

/**
 * Shared presenter of the subcategory list of one main category.
 */
class SubcategoriesPresenter private constructor() : BasePresenter<SubcategoriesContract.View>(),
    SubcategoriesContract.ViewActions {

    private val categoryRepository = CategoryRepository.CategoryRepositoryFactory.builder().build()
    private var mainCategoryId = 0

    override fun init(mainCategoryId: Int, isFromAdd: Boolean) {
        this.mainCategoryId = mainCategoryId
        // Runs before the lookup, so the list still shows when the main category id matches
        // nothing; only the toolbar and the whole-category button are skipped then.
        loadSubcategories(false)
        val mainCategory = categoryRepository.getWhereId(mainCategoryId) ?: return
        view?.updateToolbarWithCategoryName(mainCategory.title)
        // The whole main category can be picked as a filter, not as the category of a new ad.
        view?.updateAllSubcategoriesButton(mainCategory.getIconRes(), mainCategory.getColorRes(), !isFromAdd)
    }

    override fun loadSubcategories(fromRefresh: Boolean) {
        // Passes a new ArrayList holding the results; with the id still 0, this lists the main
        // categories themselves.
        view?.showSubcategories(fromRefresh, ArrayList(categoryRepository.getSubCategories(mainCategoryId)))
    }

    override fun selectMainCategory() {
        view?.sendResult(mainCategoryId)
    }

    override fun selectCategory(categoryId: Int) {
        view?.sendResult(categoryId)
    }

    companion object {
        private val INSTANCE = SubcategoriesPresenter()

        @JvmStatic
        fun getInstance(): SubcategoriesPresenter = INSTANCE
    }
}
