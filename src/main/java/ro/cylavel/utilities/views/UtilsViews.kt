/*
 * Scales a bitmap-backed drawable by a factor, throwing for any other drawable type.
 */
package ro.cylavel.utilities.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt

object UtilsViews {

    /**
     * Target size is each intrinsic dimension times scaleFactor, rounded: 40x20 at 0.33 gives
     * 13x7. Scaling uses no filtering, and a result of zero pixels makes createScaledBitmap throw.
     */
    @Throws(Exception::class)
    fun resizeDrawable(context: Context, drawable: Drawable, scaleFactor: Float): Drawable {
        if (drawable is BitmapDrawable) {
            val bitmapDrawable = drawable as BitmapDrawable
            val scaledBitmap = Bitmap.createScaledBitmap(
                bitmapDrawable.bitmap,
                (drawable.intrinsicWidth * scaleFactor).roundToInt(),
                (drawable.intrinsicHeight * scaleFactor).roundToInt(),
                false
            )
            return BitmapDrawable(context.resources, scaledBitmap)
        } else {
            throw Exception("Drawable cannot be cast to BitmapDrawable")
        }
    }
}
