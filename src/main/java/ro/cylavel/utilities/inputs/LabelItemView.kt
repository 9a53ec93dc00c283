/*
 * A single chip showing one label's text beside a remove icon tinted gray. setContent sets the
 * text and stores the remove click listener before putting it on the icon. Window detach clears
 * the icon's listener and attach puts back the stored one, so a chip that is detached and attached
 * again keeps its latest listener.
 */
package ro.cylavel.utilities.inputs

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import ro.cylavel.R

class LabelItemView : LinearLayout {
    /**
     * Each constructor inflates the layout, finds the text and icon views and tints the icon.
     */
    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.label_item_view, this)
        label = findViewById(R.id.label)
        remove = findViewById(R.id.remove)
        remove.setColorFilter(ResourcesCompat.getColor(resources, R.color.grayText, null), PorterDuff.Mode.SRC_IN)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.label_item_view, this)
        label = findViewById(R.id.label)
        remove = findViewById(R.id.remove)
        remove.setColorFilter(ResourcesCompat.getColor(resources, R.color.grayText, null), PorterDuff.Mode.SRC_IN)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.label_item_view, this)
        label = findViewById(R.id.label)
        remove = findViewById(R.id.remove)
        remove.setColorFilter(ResourcesCompat.getColor(resources, R.color.grayText, null), PorterDuff.Mode.SRC_IN)
    }

    private lateinit var label: TextView
    private lateinit var remove: ImageView
    /**
     * Stored so that onAttachedToWindow can restore it after onDetachedFromWindow cleared it from
     * the icon.
     */
    private var removeLabelClickListener: View.OnClickListener? = null

    fun setContent(label: Value, removeLabelClickListener: View.OnClickListener) {
        this.label.text = label.label
        this.removeLabelClickListener = removeLabelClickListener
        remove.setOnClickListener(removeLabelClickListener)
        // The tint is applied again on every bind, as well as in the constructors.
        remove.setColorFilter(ResourcesCompat.getColor(resources, R.color.grayText, null), PorterDuff.Mode.SRC_IN)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener stays null until setContent runs, so a chip attached before it is bound has
        // an icon without a click listener.
        remove.setOnClickListener(removeLabelClickListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The remove listener is dropped on detach and restored when the chip is attached again.
        remove.setOnClickListener(null)
    }
}
