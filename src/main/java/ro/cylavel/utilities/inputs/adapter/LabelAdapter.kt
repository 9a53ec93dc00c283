/*
 * Keeps its own list of Value labels and shows each as a LabelItemView chip in a RecyclerView.
 * setLabels replaces the whole list, while addLabel and removeLabel change single entries with
 * matching item notifications. Tapping a chip's remove button only passes the label to
 * OnRemoveLabelListener, and the list changes only when removeLabel is called.
 */
package ro.cylavel.utilities.inputs.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout

import java.util.ArrayList

import ro.cylavel.utilities.inputs.LabelItemView
import ro.cylavel.utilities.inputs.Value
import ro.cylavel.utilities.inputs.interfaces.OnRemoveLabelListener

class LabelAdapter(
    private val context: Context,
    private val onRemoveLabelListener: OnRemoveLabelListener
) :
    RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {
    private val labels = ArrayList<Value>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder =
        LabelViewHolder(LabelItemView(context))

    override fun getItemCount(): Int = labels.size

    /**
     * Copies into the private list, so later edits to the caller's list do not reach the adapter.
     */
    fun setLabels(labels: ArrayList<Value>) {
        this.labels.clear()
        this.labels.addAll(labels)
        notifyDataSetChanged()
    }

    fun removeLabel(label: Value) {
        // indexOf matches by Value.equals and removes only the first match. A label not in the
        // list is ignored.
        val position = labels.indexOf(label)
        if (position != -1) {
            labels.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun addLabel(label: Value) {
        labels.add(label)
        // The new item sits at the last index: with two labels, adding one notifies position 2.
        notifyItemInserted(labels.size - 1)
    }

    /**
     * Reads holder.adapterPosition rather than position, and sets flexGrow only when the parent
     * supplied FlexboxLayout params.
     */
    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        val label = labels[holder.adapterPosition]
        (holder.itemView as LabelItemView).setContent(label, removeLabelClickListener = View.OnClickListener { onRemoveLabelListener.onRemove(label) })
        (holder.itemView as LabelItemView).setOnClickListener { Toast.makeText(context, label.label, Toast.LENGTH_SHORT).show() }
        (holder.itemView.layoutParams as? FlexboxLayout.LayoutParams)?.flexGrow = 1f
    }

    class LabelViewHolder(view: LabelItemView) : RecyclerView.ViewHolder(view)
}
