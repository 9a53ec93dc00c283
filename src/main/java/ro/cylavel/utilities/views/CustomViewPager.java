/*
 * Both touch entry points check the same flag. Turning swipe off therefore stops the pager from
 * taking drags from its children and from scrolling on its own touches. Page changes made in code
 * with setCurrentItem are unaffected.
 */
package ro.cylavel.utilities.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off.
 */
public class CustomViewPager extends ViewPager {
    private boolean mEnableSwipe = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        mEnableSwipe = enableSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swipe is disabled the ViewPager handler is never called and false is returned.
        return mEnableSwipe && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mEnableSwipe && super.onTouchEvent(ev);
    }
}
