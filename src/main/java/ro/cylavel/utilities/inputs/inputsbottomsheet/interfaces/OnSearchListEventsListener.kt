/*
 * Outcome of a search list picker: apply with a possibly null value, or cancel.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet.interfaces

interface OnSearchListEventsListener<T> {
    fun onApply(value: T?)
    fun onCancel()
}
