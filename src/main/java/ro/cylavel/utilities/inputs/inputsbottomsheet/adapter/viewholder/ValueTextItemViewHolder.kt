/*
 * Holds a ValueTextItemView row for values of type T, exposed as view so the adapter binds it
 * without casting.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet.adapter.viewholder

import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.utilities.inputs.data.InputValue
import ro.cylavel.utilities.inputs.inputsbottomsheet.ValueTextItemView

class ValueTextItemViewHolder<T : InputValue<*>>(val view: ValueTextItemView<T>) : RecyclerView.ViewHolder(view)
