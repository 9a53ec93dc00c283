/*
 * Holds a SelectTextItemView row so an adapter can bind it through view.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet.adapter.viewholder

import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.utilities.inputs.inputsbottomsheet.SelectTextItemView

class SelectTextItemViewHolder(val view: SelectTextItemView) : RecyclerView.ViewHolder(view)
