/*
 * Turns a value of type T into the text to display for it.
 */
package ro.cylavel.utilities.inputs.data.interface_

interface OnLabelGenerator<T> {
    fun generateLabel(value: T): String
}
