/*
 * A bottom sheet base for picking a from/to range, where each bound can be chosen from a scrolling
 * list or typed into a text field. Subclasses supply the layout, the value lists, the adapters,
 * the text listeners and how the chosen min and max are read. onCreateView reads the title and the
 * preselected values only once, so setTitle and setSelectedValues must be called before the view
 * is created. Cancel and taps outside the sheet call onCancel, and apply passes the subclass's
 * current min and max to onApply.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.utilities.inputs.data.InputValue
import ro.cylavel.utilities.inputs.inputsbottomsheet.adapter.MiddleStartListAdapter
import ro.cylavel.utilities.inputs.inputsbottomsheet.interfaces.OnMinMaxEventsListener

/**
 * T is the value type shown by both lists and passed back through the events listener.
 */
abstract class FromToInputWithListBottomSheet<T : InputValue<*>> : RoundedBottomSheet() {

    protected lateinit var fromList: RecyclerView
    protected lateinit var toList: RecyclerView
    protected lateinit var title: TextView
    protected lateinit var apply: TextView
    protected lateinit var cancel: TextView
    protected lateinit var fromInput: EditText
    protected lateinit var toInput: EditText

    /**
     * These lists start empty, and this class never fills them itself.
     */
    protected var minValues: ArrayList<T> = arrayListOf()
    protected var maxValues: ArrayList<T> = arrayListOf()

    protected lateinit var fromListAdapter: MiddleStartListAdapter<T>
    protected lateinit var toListAdapter: MiddleStartListAdapter<T>

    /**
     * These are set by setSelectedValues and read only in setViewsWithCurrentValue, so later
     * changes have no effect until the view is created again.
     */
    private var maxCurrentValue: T? = null
    private var minCurrentValue: T? = null

    protected var allowUserDragging = false

    private var titleValue: String? = null
    private var onEventsListener: OnMinMaxEventsListener<T>? = null

    private var firstAttached = true

    fun setTitle(title: String) {
        titleValue = title
    }

    fun setOnEventsListener(onEventsListener: OnMinMaxEventsListener<T>?) {
        this.onEventsListener = onEventsListener
    }

    abstract fun setValues(minValues: ArrayList<T>, maxValues: ArrayList<T>)

    protected abstract fun getMinValue(): T?

    protected abstract fun getMaxValue(): T?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutRes(), container, false)

        title = view.findViewById(R.id.title)
        apply = view.findViewById(R.id.apply)
        cancel = view.findViewById(R.id.cancel)
        fromInput = view.findViewById(R.id.from_input)
        toInput = view.findViewById(R.id.to_input)
        fromList = view.findViewById(R.id.from_list)
        toList = view.findViewById(R.id.to_list)

        title.text = titleValue

        cancel.setOnClickListener { onEventsListener?.onCancel() }
        // The min and max are read when the button is clicked, not when the listener is set. With
        // no listener, both buttons do nothing.
        apply.setOnClickListener { onEventsListener?.onApply(getMinValue(), getMaxValue()) }

        val fromLayoutManager = LinearLayoutManager(App.getAppContext())
        fromLayoutManager.orientation = LinearLayoutManager.VERTICAL

        val toLayoutManager = LinearLayoutManager(App.getAppContext())
        toLayoutManager.orientation = LinearLayoutManager.VERTICAL

        fromList.layoutManager = fromLayoutManager
        toList.layoutManager = toLayoutManager

        // initAdapters must assign fromListAdapter and toListAdapter here, because
        // setViewsWithCurrentValue below reads both, and reading an unset lateinit throws.
        initAdapters()

        // Pad the lists so the first and last items can scroll to the middle
        fromList.post {
            // After layout, half the list height goes on top and half minus half the first child's
            // height on the bottom. With a height of 600 and a child of 80, that gives a top of
            // 300 and a bottom of 260, so either end item can sit in the centre. With no laid-out
            // child, the bottom is simply half the list height.
            fromList.setPadding(0, fromList.height / 2, 0, fromList.height / 2 - (fromList.getChildAt(0)?.height ?: 0) / 2)
        }
        toList.post {
            toList.setPadding(0, toList.height / 2, 0, toList.height / 2 - (toList.getChildAt(0)?.height ?: 0) / 2)
        }
        // Text listeners are attached before the current values are applied, so any text set by
        // setViewsWithCurrentValue already passes through them.
        setOnTextChangeListener()
        setViewsWithCurrentValue()

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // These lookups run when the dialog is shown, because only then does its window hold the
        // bottom sheet's container views. Clearing the behavior removes the sheet's drag and
        // collapse handling, and the gravity pins it to the bottom.
        dialog.setOnShowListener {
            dialog.window?.findViewById<View>(R.id.touch_outside)?.setOnClickListener { onEventsListener?.onCancel() }
            (dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams as CoordinatorLayout.LayoutParams?)?.behavior = null
            (dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams as CoordinatorLayout.LayoutParams?)?.anchorGravity = Gravity.BOTTOM
            (dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams as CoordinatorLayout.LayoutParams?)?.gravity = Gravity.BOTTOM
        }

        return dialog
    }

    fun setSelectedValues(minValue: T?, maxValue: T?) {
        minCurrentValue = minValue
        maxCurrentValue = maxValue
    }

    abstract fun setOnTextChangeListener()

    protected abstract fun getLayoutRes(): Int

    abstract fun initAdapters()

    protected fun smoothScroll(recyclerView: RecyclerView, pos: Int) {
        // The scroll is posted 200 ms later because this is reached from onCreateView, before the
        // list has been laid out or padded.
        recyclerView.postDelayed({ recyclerView.smoothScrollToPosition(pos) }, 200)
    }

    private fun setViewsWithCurrentValue() {
        fromList.invalidate()
        toList.invalidate()
        val minSelectedItem = minCurrentValue
        val maxSelectedItem = maxCurrentValue

        // A preselected value found in the list is scrolled to. A value not found is shown as text
        // in the input instead. With no value, the from list starts at its first item.
        if (minSelectedItem != null) {
            val itemPos = fromListAdapter.getItemSelectedPosByValue(minSelectedItem)
            if (itemPos != -1) {
                smoothScroll(fromList, itemPos)
            } else {
                fromInput.setText(minSelectedItem.value.toString())
            }
        } else {
            smoothScroll(fromList, 0)
        }

        if (maxSelectedItem != null) {
            val itemPos = toListAdapter.getItemSelectedPosByValue(maxSelectedItem)

            if (itemPos != -1) {
                smoothScroll(toList, itemPos)
            } else {
                toInput.setText(maxSelectedItem.value.toString())
            }
        } else {
            // With no max value, the to list goes to its last item, so a list of 10 items scrolls
            // to position 9.
            smoothScroll(toList, toListAdapter.itemCount - 1)
        }
    }
}
