/*
 * A Picasso transformation that first rescales the image to a fixed width when one is set, keeping
 * the aspect ratio. It then draws the image through a shader as a rounded rectangle on a new
 * bitmap, and its key carries both settings so each combination is cached apart.
 */
package ro.cylavel.utilities.views.transforms;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Scales the image to the given width (keeping its ratio; a width of 0 or less keeps the size)
 * and rounds its corners with the given radius, both in pixels.
 */
public class CurvedTransform implements Transformation {
    private final int mRadius;
    private final int mWidth;

    public CurvedTransform(int radius, int width) {
        mRadius = radius;
        mWidth = width;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap scaled = source;
        if (mWidth > 0 && mWidth != source.getWidth()) {
            // Height follows the width ratio: 800 by 600 scaled to width 400 gives 300, and a 4000
            // by 1 strip scaled to 100 rounds to 0 and is kept at 1.
            int height = Math.max(1, Math.round(source.getHeight() * (mWidth / (float) source.getWidth())));
            scaled = Bitmap.createScaledBitmap(source, mWidth, height, true);
            source.recycle();
        }

        Bitmap result = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, scaled.getWidth(), scaled.getHeight()), mRadius, mRadius, paint);
        // Recycled whether it is the scaled copy or the untouched source, since the rounded result
        // is a separate bitmap.
        scaled.recycle();
        return result;
    }

    @Override
    public String key() {
        return "curved(" + mRadius + "," + mWidth + ")";
    }
}
