/*
 * Serializable as a whole, since its group list holds only Serializable groups and values; every
 * field starts empty, false or an empty list.
 */
package ro.cylavel.categories.data.model

import java.io.Serializable

/**
 * A category suggested for an ad title, with the groups of values that can be picked in it.
 */
class SuggestedCategory : Serializable {
    var value: String = ""
    var textLabel: String = ""
    var textTitle: String = ""
    var parentId: String = ""
    var hasParent: Boolean = false
    var suggestedCategoryGroups: ArrayList<ChildSuggestedCategoryGroup> = ArrayList()
    var isSelected: Boolean = false
}
