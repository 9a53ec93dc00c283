/*
 * Multi-select input that shows Value items in a RecyclerView beneath a label. Each constructor
 * inflates the layout and wires a FlexboxLayoutManager and a MultiSelectItemsAdapter. The adapter
 * holds the list, so setValue and getValue go straight to it, and item clicks are forwarded
 * through setOnValueClickListener. The adapter is cleaned up when the view leaves the window. The
 * error methods are empty, so no error is ever shown.
 */
package ro.cylavel.utilities.inputs.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import ro.cylavel.R
import ro.cylavel.fields.data.models.Value
import ro.cylavel.utilities.inputs.adapter.MultiSelectItemsAdapter
import ro.cylavel.utilities.inputs.data.ErrorTag
import ro.cylavel.utilities.inputs.interfaces.OnValueClickListener

class MaterialMultiSelectFlexInputView : LinearLayout, MaterialInputView<ArrayList<Value>> {
    private val label: TextView
    private val itemsList: RecyclerView
    /**
     * Holds the displayed items, and getValue returns the adapter's list rather than one kept by
     * this view.
     */
    private val itemsAdapter: MultiSelectItemsAdapter

    constructor(context: Context?) : super(context) {
        inflate(this.context, R.layout.material_multi_select_flex_input_view, this)

        label = findViewById(R.id.label)
        itemsList = findViewById(R.id.items_list)
        itemsAdapter = MultiSelectItemsAdapter(this.context)
        // Row direction with FLEX_START justification places items left to right, packed toward
        // the start edge.
        val flexboxLayoutManager = FlexboxLayoutManager(this.context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }
        itemsList.run {
            layoutManager = flexboxLayoutManager
            adapter = itemsAdapter
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(this.context, R.layout.material_multi_select_flex_input_view, this)

        label = findViewById(R.id.label)
        itemsList = findViewById(R.id.items_list)
        itemsAdapter = MultiSelectItemsAdapter(this.context)
        val flexboxLayoutManager = FlexboxLayoutManager(this.context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }
        itemsList.run {
            layoutManager = flexboxLayoutManager
            adapter = itemsAdapter
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(this.context, R.layout.material_multi_select_flex_input_view, this)

        label = findViewById(R.id.label)
        itemsList = findViewById(R.id.items_list)
        itemsAdapter = MultiSelectItemsAdapter(this.context)
        val flexboxLayoutManager = FlexboxLayoutManager(this.context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }
        itemsList.run {
            layoutManager = flexboxLayoutManager
            adapter = itemsAdapter
        }
    }

    override fun setValue(value: ArrayList<Value>?) {
        // A null list is ignored, so the adapter keeps its previous items.
        value?.let {
            itemsAdapter.setValues(it)
        }
    }

    override fun getValue(): ArrayList<Value> {
        // Returns the adapter's items list directly, so any selection state the adapter records is
        // read from there.
        return itemsAdapter.items
    }

    override fun setLabel(label: String) {
        this.label.text = label
    }

    fun setOnValueClickListener(onValueClickListener: OnValueClickListener?) {
        // A null listener is forwarded to the adapter as is.
        itemsAdapter.setOnValueClickListener(onValueClickListener)
    }

    override fun onDetachedFromWindow() {
        // cleanup runs before super.onDetachedFromWindow. The adapter is created once per view, so
        // the same instance is still in use if the view is attached again.
        itemsAdapter.cleanup()
        super.onDetachedFromWindow()
    }

    /**
     * Empty, so validation errors are not shown for this input.
     */
    override fun setError(errorMessage: String?) {
    }

    override fun setErrorTag(errorTag: ErrorTag?) {
    }
}
