/*
 * Serializable so it can travel with its group; text fields start empty and isSelected false until
 * set.
 */
package ro.cylavel.categories.data.model

import java.io.Serializable

/**
 * One value of a suggested category group; linkedChildValue is the parent value it depends on.
 */
class ChildSuggestedCategory : Serializable {
    var textValue: String = ""
    var value: String = ""
    var linkedChildValue: String = ""
    var isSelected: Boolean = false
}
