/*
 * Holds one group's values and answers whether any is picked; deselectAllChildren clears every
 * pick at once.
 */
package ro.cylavel.categories.data.model

import java.io.Serializable

/**
 * A group of values of a suggested category; tag is the field name the picked value goes to, and
 * parentLabel names the group whose pick shows this one.
 */
class ChildSuggestedCategoryGroup : Serializable {
    var textLabel: String = ""
    var tag: String = ""
    var parentLabel: String? = null
    var hasParent: Boolean = false
    var items: ArrayList<ChildSuggestedCategory> = ArrayList()

    /**
     * Kotlin names the property's getter getHasParent, so this function can share the name.
     */
    fun hasParent(): Boolean = hasParent

    fun hasSelectedItems(): Boolean = items.any { it.isSelected }

    fun deselectAllChildren() {
        items.forEach { it.isSelected = false }
    }
}
