/*
 * Overrides only onInterceptTouchEvent and wraps the ViewPager call, so an
 * IllegalArgumentException is logged and the event is left to the children.
 */
package ro.cylavel.utilities.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Gallery pager for zoomable images: the touch-handling errors a zoomed image view can make the
 * pager throw are swallowed instead of crashing.
 */
public class CustomGalleryViewPager extends ViewPager {

    public CustomGalleryViewPager(Context context) {
        super(context);
    }

    public CustomGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not take this gesture, so the child keeps
            // receiving it.
            return false;
        }
    }
}
