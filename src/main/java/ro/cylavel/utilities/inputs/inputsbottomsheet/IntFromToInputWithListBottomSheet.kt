/*
 * Lets the user pick an integer range in a bottom sheet, where each bound has a text field paired
 * with a scrolling list. Choosing a list item writes its number into the field, and typing a
 * number scrolls the list to the matching item. A view tag marks writes made from the list so the
 * two do not feed back into each other. The getters put the two bounds in order, and list
 * positions are saved on stop and restored when the adapters are rebuilt.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet

import android.text.Editable
import android.text.TextWatcher

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.utilities.inputs.data.IntInputValue
import ro.cylavel.utilities.inputs.data.interface_.OnLabelGenerator
import ro.cylavel.utilities.inputs.inputsbottomsheet.adapter.IntValueFromListAdapter
import ro.cylavel.utilities.inputs.inputsbottomsheet.adapter.IntValueToListAdapter
import ro.cylavel.utilities.inputs.inputsbottomsheet.adapter.MiddleStartListAdapter

class IntFromToInputWithListBottomSheet: FromToInputWithListBottomSheet<IntInputValue>() {

    /**
     * Optional; when null, labels fall back to the plain number text.
     */
    private var onLabelGenerator: OnLabelGenerator<Int>? = null
    private val fromOnScrollSelectorImplementation = OnScrollSelectorImplementation()
    private val toOnScrollSelectorImplementation = OnScrollSelectorImplementation()
    /**
     * Last selected list positions, copied out in onStop and handed to the new adapters in
     * initAdapters so a reopened sheet shows the same choice; they stay -1 until the first stop.
     */
    private var lastFromPosition = -1
    private var lastToPosition = -1

    fun setOnLabelGenerator(onLabelGenerator: OnLabelGenerator<Int>?) {
        this.onLabelGenerator = onLabelGenerator
    }

    /**
     * Copies the entries into the lists the adapters are built from, so later changes to the
     * caller's lists do not reach them. Call this before initAdapters, which passes these same
     * lists to the adapters.
     */
    override fun setValues(minValues: ArrayList<IntInputValue>, maxValues: ArrayList<IntInputValue>) {
        this.minValues.clear()
        this.minValues.addAll(minValues)
        this.maxValues.clear()
        this.maxValues.addAll(maxValues)
    }

    override fun initAdapters() {
        fromListAdapter = (IntValueFromListAdapter(App.getAppContext(), minValues,
            object: MiddleStartListAdapter.OnValueSelectListener<IntInputValue> {
                override fun onValueSelect(value: IntInputValue) {
                    // The non-null tag tells the from-field TextWatcher to skip this change, so a
                    // pick from the list does not trigger a scroll back to the same item; the tag
                    // is cleared again after the write.
                    fromInput.tag = "fromInput"
                    if (value.value != null) {
                        fromInput.setText(value.value.toString())
                        // Puts the cursor after the new digits. A value with no number just
                        // empties the field.
                        fromInput.setSelection(fromInput.text.length)
                    } else {
                        fromInput.setText("")
                    }
                    fromInput.tag = null
                }
            }))
        // Restores the position saved in onStop.
        fromListAdapter.lastSelectedPos = lastFromPosition
        fromList.adapter = fromListAdapter
        fromList.addOnScrollListener(fromOnScrollSelectorImplementation)
        fromListAdapter.reset()
        toListAdapter = (IntValueToListAdapter(App.getAppContext(), maxValues,
            object: MiddleStartListAdapter.OnValueSelectListener<IntInputValue> {
                override fun onValueSelect(value: IntInputValue) {
                    // Same tag guard as the from side, for the to-field watcher.
                    toInput.tag = "toInput"
                    if (value.value != null) {
                        toInput.setText(value.value.toString())
                        toInput.setSelection(toInput.text.length)
                    } else {
                        toInput.setText("")
                    }
                    toInput.tag = null
                }
            }))
        toListAdapter.lastSelectedPos = lastToPosition
        toList.adapter = toListAdapter
        toList.addOnScrollListener(toOnScrollSelectorImplementation)
        toListAdapter.reset()
    }

    /**
     * Returns null when the from-field is empty or not an integer. If the to-field holds a smaller
     * number, that number is returned instead, so the result is the lower of the two: from 50 and
     * to 20 give 20. The label comes from onLabelGenerator, or from the number's text when none is
     * set.
     */
    override fun getMinValue(): IntInputValue? {
        val minValue = fromInput.text.toString().toIntOrNull() ?: return null
        val maxValue = toInput.text.toString().toIntOrNull()
        if (maxValue == null || maxValue >= minValue) {
            return IntInputValue(onLabelGenerator?.generateLabel(minValue) ?: minValue.toString(), minValue)
        }
        return IntInputValue(onLabelGenerator?.generateLabel(maxValue) ?: maxValue.toString(), maxValue)
    }

    /**
     * Mirror of getMinValue: null when the to-field has no integer, otherwise the higher of the
     * two fields; from 50 and to 20 give 50.
     */
    override fun getMaxValue(): IntInputValue? {
        val maxValue = toInput.text.toString().toIntOrNull() ?: return null
        val minValue = fromInput.text.toString().toIntOrNull()
        if (minValue == null || minValue <= maxValue) {
            return IntInputValue(onLabelGenerator?.generateLabel(maxValue) ?: maxValue.toString(), maxValue)
        }
        return IntInputValue(onLabelGenerator?.generateLabel(minValue) ?: minValue.toString(), minValue)
    }

    override fun onStart() {
        super.onStart()
        // onStop clears the scroll listeners, so they are added again when the sheet restarts.
        fromList.removeOnScrollListener(fromOnScrollSelectorImplementation)
        fromList.addOnScrollListener(fromOnScrollSelectorImplementation)
        toList.removeOnScrollListener(toOnScrollSelectorImplementation)
        toList.addOnScrollListener(toOnScrollSelectorImplementation)
    }

    override fun onStop() {
        // Positions are read before reset(), which resets both adapters, so the saved values are
        // the user's last choice.
        lastFromPosition = fromListAdapter.lastSelectedPos
        lastToPosition = toListAdapter.lastSelectedPos
        reset()
        super.onStop()
    }

    /**
     * Detaches all scroll listeners and resets both adapters and both scroll selectors; onStart
     * attaches the listeners again.
     */
    fun reset() {
        fromList.clearOnScrollListeners()
        fromListAdapter.reset()
        fromOnScrollSelectorImplementation.reset()
        toList.clearOnScrollListeners()
        toListAdapter.reset()
        toOnScrollSelectorImplementation.reset()
    }

    override fun setOnTextChangeListener() {
        fromInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                // Skips writes made from the list, which carry a non-null tag. Text that is not an
                // integer, such as an empty field, is looked up as a null value with an empty
                // label.
                if (fromInput.tag == null && p0 != null) {
                    val typedValue = p0.toString().toIntOrNull()
                    val pos = fromListAdapter.getItemSelectedPosByValue(IntInputValue(
                        typedValue?.let { onLabelGenerator?.generateLabel(it) } ?: "",
                        typedValue))
                    // -1 means no list item matches, so the list stays where it is.
                    if (pos != -1) {
                        smoothScroll(fromList, pos)
                    }
                }
            }

        })
        toInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                // Same logic as the from-field, applied to the to-field and its list.
                if (toInput.tag == null && p0 != null) {
                    val typedValue = p0.toString().toIntOrNull()
                    val pos = toListAdapter.getItemSelectedPosByValue(IntInputValue(
                        typedValue?.let { onLabelGenerator?.generateLabel(it) } ?: "",
                        typedValue))
                    if (pos != -1) {
                        smoothScroll(toList, pos)
                    }
                }
            }
        })
    }

    override fun getLayoutRes(): Int {
        return R.layout.two_input_with_list_bs
    }
}
