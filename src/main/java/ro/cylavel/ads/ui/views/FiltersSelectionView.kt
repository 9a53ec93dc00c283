/*
 * Shows how many filters are selected in a counter inflated from filters_selection_view, and hides
 * the counter when the number is zero or less.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import ro.cylavel.R

class FiltersSelectionView : LinearLayout {

    private val count: TextView

    constructor(context: Context?): super(context) {
        // getContext() returns the context stored by super, while the constructor parameter itself
        // is nullable.
        inflate(getContext(), R.layout.filters_selection_view, this)
        count = findViewById(R.id.counter)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        inflate(getContext(), R.layout.filters_selection_view, this)
        count = findViewById(R.id.counter)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.filters_selection_view, this)
        count = findViewById(R.id.counter)
    }

    /**
     * The text is set for every count, but zero or negative hides it. For example, setCount(0)
     * makes the counter GONE, and setCount(3) shows "3".
     */
    fun setCount(count: Int) {
        this.count.text = count.toString()
        if (count > 0) {
            this.count.visibility = View.VISIBLE
        } else {
            this.count.visibility = View.GONE
        }
    }
}
