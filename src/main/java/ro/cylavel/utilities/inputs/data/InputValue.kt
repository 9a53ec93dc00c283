/*
 * clone is left to subclasses; label and value are fixed, and selected, which starts false, is the
 * only mutable field.
 */
package ro.cylavel.utilities.inputs.data

/**
 * A labelled value shown in the bottom sheet lists; selected marks the highlighted row.
 */
abstract class InputValue<T>(val label: String, val value: T?) {
    var selected: Boolean = false

    abstract fun clone(): InputValue<T>

    override fun toString(): String = label
}
