/*
 * Holds a nullable String value. clone builds a new instance with the same label, value and
 * selection flag.
 */
package ro.cylavel.utilities.inputs.data

class StringInputValue(label: String, value: String?) : InputValue<String?>(label, value) {

    override fun clone(): InputValue<String?> {
        return StringInputValue(super.label, super.value).also { it.selected = selected }
    }
}
