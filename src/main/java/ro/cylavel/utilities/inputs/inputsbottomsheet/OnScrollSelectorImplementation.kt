/*
 * Attached as a scroll listener, it acts only when scrolling settles: the row at the list's centre
 * point is handed to the adapter, lastSelectedPos keeps the same row from being reported twice,
 * and reset() lets it be reported again.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet

import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.utilities.inputs.inputsbottomsheet.adapter.MiddleStartListAdapter

/**
 * When a list stops scrolling, the row under its vertical middle becomes the selected one.
 */
class OnScrollSelectorImplementation : RecyclerView.OnScrollListener() {
    private var lastSelectedPos = RecyclerView.NO_POSITION

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return
        }
        // An empty list or a gap at the centre point selects nothing.
        val child = recyclerView.findChildViewUnder(recyclerView.width / 2f, recyclerView.height / 2f) ?: return
        val pos = recyclerView.getChildAdapterPosition(child)
        if (pos != RecyclerView.NO_POSITION && pos != lastSelectedPos) {
            lastSelectedPos = pos
            (recyclerView.adapter as? MiddleStartListAdapter<*>)?.setItemSelected(pos)
        }
    }

    fun reset() {
        lastSelectedPos = RecyclerView.NO_POSITION
    }
}
