/*
 * Builds a category filter chip from a filter data map, and falls back to a generic
 * choose-category chip when no category matches.
 */
package ro.cylavel.filters.data.models

import android.content.Context
import ro.cylavel.R
import ro.cylavel.categories.data.repository.CategoryRepository

class CategoryPresentActiveFilter private constructor(): PresentActiveFilter() {

    companion object {
        fun build(context: Context, data: HashMap<String, String>?): CategoryPresentActiveFilter? {
            val activeFilter = CategoryPresentActiveFilter()

            val categoryRepository =
                    CategoryRepository.CategoryRepositoryFactory.builder()
                            .build()
            // A missing map or category_id becomes -1, and a non-numeric id makes toInt throw. If
            // getWhereId returns null, the elvis branch applies the choose-category icon and text,
            // so build never returns null.
            categoryRepository.getWhereId(data?.get("category_id")?.toInt() ?: -1)?.also {
                activeFilter.apply {
                    setIconResource(it.iconResource)
                    setLabel(it.title)
                }
            } ?: activeFilter.apply {
                setIconResource(R.drawable.ic_select_category)
                setLabel(context.getString(R.string.choose_category))
            }

            return activeFilter
        }
    }
}
