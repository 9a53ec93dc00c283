/*
 * id and label never change after construction; isSelected, false at first, is the only mutable
 * state.
 */
package ro.cylavel.utilities.inputs

/**
 * One choosable entry: an id (empty for a label typed by the user) and the text shown for it.
 */
open class Value(val id: String, val label: String) {
    var isSelected: Boolean = false

    // The autocomplete filters suggestions, and writes a picked one into the field, by this text.
    override fun toString(): String = label
}
