/*
 * Bar that inflates its own layout and holds one text field. Callers either let the field take
 * input or make the whole bar a button that runs their click listener.
 */
package ro.cylavel.search.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import ro.cylavel.R

/**
 * The search bar on top of the home screen and the ads list: it shows the current query and, when
 * not editable, opens the search screen on a tap.
 */
class SearchBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val input: EditText

    init {
        View.inflate(context, R.layout.search_bar_view, this)
        input = findViewById(R.id.search_input)
    }

    /**
     * The icon always gets the listener. With editable false the field cannot take focus or show a
     * cursor, and a tap on the field or anywhere on the bar runs the same listener.
     */
    fun setOnSearchClickListener(editable: Boolean, listener: OnClickListener) {
        input.isFocusable = editable
        input.isFocusableInTouchMode = editable
        input.isCursorVisible = editable
        findViewById<View>(R.id.search_icon).setOnClickListener(listener)
        if (!editable) {
            input.setOnClickListener(listener)
            setOnClickListener(listener)
        }
    }

    fun setSearchQuery(searchQuery: String) {
        input.setText(searchQuery)
    }
}
