/*
 * A ScrollView that leaves mostly horizontal drags to its children. It sums absolute x and y
 * movement since the last press and declines to intercept while the x total is larger.
 */
package ro.cylavel.utilities.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private float mXDistance, mYDistance, mLastX, mLastY;

    public CustomScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mYDistance = mXDistance = 0f;
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Example: moves of (10, 3) then (5, 4) give totals of 15 and 7, so the move is
                // not intercepted.
                mXDistance += Math.abs(curX - mLastX);
                mYDistance += Math.abs(curY - mLastY);
                mLastX = curX;
                mLastY = curY;
                // Mostly horizontal gestures are left to the children
                if (mXDistance > mYDistance) {
                    return false;
                }
        }

        // Presses, other actions and moves that are mostly vertical use the ScrollView's own
        // interception.
        return super.onInterceptTouchEvent(ev);
    }
}
