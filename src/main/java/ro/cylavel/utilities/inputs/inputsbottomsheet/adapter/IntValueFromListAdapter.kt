package ro.cylavel.utilities.inputs.inputsbottomsheet.adapter

import android.content.Context
import ro.cylavel.utilities.inputs.data.IntInputValue

/**
 * The "from" (minimum) list of the integer range sheet.
 */
class IntValueFromListAdapter(
    context: Context,
    values: ArrayList<IntInputValue>,
    onValueSelectListener: OnValueSelectListener<IntInputValue>?
) : MiddleStartListAdapter<IntInputValue>(context, values, onValueSelectListener)
