/*
 * GridView that measures itself to the full height of its content instead of scrolling inside its
 * own bounds.
 */
package ro.cylavel.search.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, so it can sit inside a scrolling list.
 */
public class CustomSearchGridView extends GridView {

    public CustomSearchGridView(Context context) {
        super(context);
    }

    public CustomSearchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so MAX_VALUE shifted right by two is the
        // largest size that fits; with AT_MOST the grid takes as much height as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
