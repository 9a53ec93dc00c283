/*
 * Turns a category id string into its icon resource, with the cube outline as the fallback.
 */
package ro.cylavel.ads.ui.utils

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.categories.data.utils.CategoryViewUtils

object AdUtils {

    /**
     * The icon of a (main) category id, or the generic cube when the id is unknown.
     */
    @JvmStatic
    fun getCategoryDrawable(categoryId: String?): Int {
        // A null or non-numeric id falls back to the cube, as does an id whose icon lookup returns
        // 0.
        val id = categoryId?.toIntOrNull() ?: return R.drawable.ic_cube_outline_primary_36dp
        val icon = CategoryViewUtils.getCategoryIconResource(App.getAppContext(), id)
        return if (icon != 0) icon else R.drawable.ic_cube_outline_primary_36dp
    }
}
