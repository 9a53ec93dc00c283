/*
 * Shows a bottom sheet with a title, a search field and a list of text values. Typing filters the
 * list by label, and the apply and cancel buttons report to an optional listener. The values and
 * title must be set through setValues and setTitle before the view is created, because
 * onCreateView reads both. onCreateDialog also turns a tap outside the sheet into a cancel and
 * pins the sheet to the bottom of the screen.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import ro.cylavel.R
import ro.cylavel.utilities.inputs.data.StringInputValue
import ro.cylavel.utilities.inputs.inputsbottomsheet.adapter.SearchListAdapter
import ro.cylavel.utilities.inputs.inputsbottomsheet.interfaces.OnSearchListEventsListener

class SearchSelectListBottomSheet: RoundedBottomSheet() {
    /**
     * lateinit: reading values or titleText before setValues or setTitle throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var values: ArrayList<StringInputValue>
    private lateinit var titleText: String
    private lateinit var title: TextView
    private lateinit var cancel: TextView
    private lateinit var apply: TextView
    private lateinit var search: EditText
    private lateinit var valuesList: RecyclerView
    private lateinit var adapter: SearchListAdapter
    /**
     * Optional; with no listener set, apply, cancel and outside taps do nothing.
     */
    private var onEventsListener: OnSearchListEventsListener<StringInputValue>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.search_select_list_bs, container, false)
        title = view.findViewById(R.id.title)
        cancel = view.findViewById(R.id.cancel)
        apply = view.findViewById(R.id.apply)
        search = view.findViewById(R.id.search)
        valuesList = view.findViewById(R.id.list)
        title.text = titleText
        // Sends the adapter's current selection, not the search text.
        apply.setOnClickListener { onEventsListener?.onApply(adapter.getSelectedValue()) }
        cancel.setOnClickListener { onEventsListener?.onCancel() }
        initAdapter()
        search.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                val list = ArrayList<StringInputValue>()
                values.forEach {
                    // Case-insensitive substring match on labels using the default locale. Each
                    // change filters the full values list rather than the previous result, and an
                    // empty field matches every value.
                    if (it.label.lowercase(Locale.getDefault()).contains(p0.toString().lowercase(Locale.getDefault()))) {
                        list.add(it)
                    }
                }
                adapter.setSearchList(list)
            }

        })
        return view
    }

    fun setValues(values: ArrayList<StringInputValue>) {
        // Stores a copy, so later changes to the caller's list do not alter the search source.
        this.values = ArrayList<StringInputValue>().apply { addAll(values) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs once the dialog is shown, when its bottom sheet views are in the window.
        dialog.setOnShowListener {
            dialog.window?.findViewById<View>(R.id.touch_outside)?.setOnClickListener { onEventsListener?.onCancel() }
            (dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams as CoordinatorLayout.LayoutParams?)?.behavior = null
            (dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams as CoordinatorLayout.LayoutParams?)?.anchorGravity = Gravity.BOTTOM
            (dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams as CoordinatorLayout.LayoutParams?)?.gravity = Gravity.BOTTOM
        }
        return dialog
    }

    fun setTitle(title: String) {
        this.titleText = title
    }

    private fun initAdapter() {
        // The adapter gets its own copy, so filtering changes what it shows while values stays
        // complete.
        val list = ArrayList<StringInputValue>()
        list.addAll(values)
        adapter = SearchListAdapter(context, list)
        valuesList.layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.VERTICAL }
        valuesList.adapter = adapter
    }

    fun setOnEventsListener(onEventsListener: OnSearchListEventsListener<StringInputValue>) {
        this.onEventsListener = onEventsListener
    }
}
