/*
 * Lists Value items in an ArrayAdapter and shows each row's label instead of the item's toString
 * text. The constructors only forward to the matching ArrayAdapter overloads.
 */
package ro.cylavel.utilities.inputs.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import ro.cylavel.utilities.inputs.Value

class AutoCompleteTagArrayAdapter : ArrayAdapter<Value> {
    constructor(context: Context, resource: Int) : super(context, resource)
    constructor(context: Context, resource: Int, textViewResourceId: Int) : super(context, resource, textViewResourceId)
    constructor(context: Context, resource: Int, vararg objects: Value?) : super(context, resource, objects)
    constructor(context: Context, resource: Int, textViewResourceId: Int, vararg objects: Value?) : super(context, resource, textViewResourceId, objects)
    constructor(context: Context, resource: Int, objects: MutableList<Value>) : super(context, resource, objects)
    constructor(context: Context, resource: Int, textViewResourceId: Int, objects: MutableList<Value>) : super(context, resource, textViewResourceId, objects)

    /**
     * The base getView inflates or reuses the row and fills it with toString, so this then
     * overwrites it with the label. A null item or label becomes an empty string. The row's root
     * view must be a TextView or the cast fails.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        (view as TextView).text = getItem(position)?.label.orEmpty()

        return view
    }
}
