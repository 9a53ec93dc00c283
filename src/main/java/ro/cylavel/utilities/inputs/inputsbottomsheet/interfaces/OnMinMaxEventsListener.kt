/*
 * Outcome of a range picker: cancel, or apply with either bound possibly null.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet.interfaces

interface OnMinMaxEventsListener<T> {
    fun onCancel()
    fun onApply(min: T?, max: T?)
}
