/*
 * Maps a category id to the drawable and color resource ids used to show that category.
 */
package ro.cylavel.categories.data.utils

import android.content.Context
import ro.cylavel.R

object CategoryViewUtils {

    fun getCategoryIconResource(context: Context, categoryId: Int): Int {
        return try {
            // Id 5 looks up ic_category_5; getIdentifier returns 0 when no such drawable exists.
            context.resources.getIdentifier(
                "ic_category_$categoryId",
                "drawable",
                context.packageName
            )
        } catch (e: Exception) {
            e.printStackTrace()
            R.drawable.ic_cube_outline_primary_36dp
        }
    }

    fun getCategoryColorResource(context: Context, categoryId: Int): Int {
        // The id is ignored, so all categories share one color.
        return R.color.primary
    }
}
