/*
 * Builds a wrap-content popup around an inflated selection layout, and makes clickable rows for
 * such popups. createPopup passes the layout's LinearLayout and the popup itself to bodyBuilder,
 * which can add rows such as those from createItemPopup and keep the popup so their clicks can
 * dismiss it.
 */
package ro.cylavel.main.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import ro.cylavel.R

fun createPopup(context: Context, bodyBuilder: (content: LinearLayout, popup: PopupWindow) -> Unit): PopupWindow {
    return PopupWindow(context).apply {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.popup_service_selection, null, false)
        val content = view.findViewById<LinearLayout>(R.id.llSelections)
        // The builder runs before the size, background and contentView are set, so it receives a
        // popup that has no content yet.
        bodyBuilder(content, this)
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = view
    }
}

/**
 * Returns a row that is not attached to any container, so the caller must add it. A click only
 * runs itemClick, and any popup stays open unless itemClick dismisses it.
 */
fun createItemPopup(context: Context, title: String, itemClick: () -> Unit): View {
    val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_service_selection_item, null, false)
    view.findViewById<TextView>(R.id.tvServiceName).text = title
    view.setOnClickListener {
        itemClick.invoke()
    }
    return view
}
