/*
 * Turns a Filter's child fields into a one-line summary label, or returns null when nothing is
 * selected. build joins the child labels by count: one child alone, two as a range, and more than
 * two as a comma list. A summary over 40 characters is then cut short. getChildLabel resolves each
 * field recursively, following field.child while it has a selected value.
 */
package ro.cylavel.filters.data.models.helpers

import android.content.Context
import ro.cylavel.R
import ro.cylavel.fields.data.models.Field
import ro.cylavel.filters.data.models.Filter
import ro.cylavel.filters.data.models.PresentActiveFilter
import java.util.Locale

class ExtraPresentActiveFilter private constructor() : PresentActiveFilter() {

    companion object {
        fun build(context: Context, filter: Filter): ExtraPresentActiveFilter? {
            val label = filter.label
            var children: String? = ""

            if (filter.children.size == 1) {
                children = getChildLabel(filter.children[0])
            } else if (filter.children.size == 2) {
                val startValue = getChildLabel(filter.children[0])
                val finishValue = getChildLabel(filter.children[1])

                // Both ends give "start - finish". One end gives the lowercased from or until
                // string plus the value; for example, a start of 10 with no finish gives the from
                // text followed by " 10".
                children = if (startValue != null && finishValue != null) {
                    "$startValue - $finishValue"
                } else if (startValue != null) {
                    context.getString(R.string.from).lowercase(Locale.getDefault()) + " $startValue"
                } else if (finishValue != null) {
                    context.getString(R.string.until).lowercase(Locale.getDefault()) + " $finishValue"
                } else {
                    ""
                }
            } else if (filter.children.size > 2) {
                var i = 0

                for (child in filter.children) {
                    getChildLabel(child)?.let {
                        // Because i runs from 0 to size-1, the condition is always true, so every
                        // label gets a trailing ", " and the last one is trimmed below.
                        children += it + (if (i != filter.children.size) ", " else "")
                    }
                    i++
                }

                if (children?.endsWith(", ") == true) {
                    children = children.replaceRange(
                        children.length - 2,
                        children.length,
                        ""
                    )
                }
            }


            // For example, a 45-character summary becomes its first 39 characters plus "...", 42
            // characters in all.
            if (children != null && children.length > 40) {
                children = children.substring(0, 39)
                children += "..."
            }

            // A null or empty summary gives no chip. An empty filter label shows the bare summary;
            // otherwise the chip reads "label: summary".
            return if (children.isNullOrEmpty()) {
                null
            } else {
                ExtraPresentActiveFilter().apply {
                    setLabel(if (label.isEmpty()) children else "$label: $children")
                }
            }
        }


        /**
         * With no selected option, a checkbox gives its label only when its value is "1", and any
         * other type gives its raw value, which may be null. With a selected option whose child
         * also has a selection, the labels are chained as "parent, child" recursively; otherwise
         * only the selected label is returned.
         */
        private fun getChildLabel(field: Field): String? {
            return if (field.selectedValue == null) {
                if (field.type == "checkbox") {
                    if (field.value == "1") {
                        field.label
                    } else {
                        null
                    }
                } else {
                    field.value
                }
            } else {
                if (field.child != null && field.child.selectedValue != null) {
                    val currentValue = field.selectedValue.label
                    val child = field.child
                    val childValues = getChildLabel(child)
                    "$currentValue, $childValues"
                } else {
                    field.selectedValue?.label
                }
            }
        }
    }
}
