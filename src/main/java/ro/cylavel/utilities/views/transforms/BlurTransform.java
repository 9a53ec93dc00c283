/*
 * A Picasso transformation that blurs an image by shrinking each side to an eighth and scaling it
 * back up with filtering. It recycles every bitmap it does not return.
 */
package ro.cylavel.utilities.views.transforms;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs the image by shrinking it eight times and scaling it back up with filtering.
 */
public class BlurTransform implements Transformation {
    private static final int FACTOR = 8;

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Math.max keeps each side at least 1, so a 12 by 5 image shrinks to 1 by 1 rather than 1
        // by 0.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / FACTOR), Math.max(1, height / FACTOR), true);
        Bitmap result = Bitmap.createScaledBitmap(small, width, height, true);
        if (small != source && small != result) {
            small.recycle();
        }
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "blur";
    }
}
