package ro.cylavel.utilities.inputs.inputsbottomsheet.adapter

import android.content.Context
import ro.cylavel.utilities.inputs.data.IntInputValue

/**
 * The "to" (maximum) list of the integer range sheet.
 */
class IntValueToListAdapter(
    context: Context,
    values: ArrayList<IntInputValue>,
    onValueSelectListener: OnValueSelectListener<IntInputValue>?
) : MiddleStartListAdapter<IntInputValue>(context, values, onValueSelectListener)
