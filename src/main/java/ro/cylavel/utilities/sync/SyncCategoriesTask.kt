/*
 * Runs the category sync through a freshly built repository and finishes the task on success and
 * failure alike, ignoring the result value.
 */
package ro.cylavel.utilities.sync

import ro.cylavel.categories.data.repository.CategoryRepository
import ro.cylavel.utilities.api.interfaces.GenericCallback

class SyncCategoriesTask : BaseSyncTask() {

    override fun sync() {
        CategoryRepository.CategoryRepositoryFactory.builder().build()
            .syncCategories(object : GenericCallback<Boolean> {
                override fun success(result: Boolean?) = finishSync()

                override fun failure(error: Exception?) = finishSync()
            })
    }
}
