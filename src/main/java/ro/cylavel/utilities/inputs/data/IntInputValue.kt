/*
 * Two values are equal when their Int values match, whatever their labels. hashCode is the same
 * constant for every instance of the class. clone also copies selected.
 */
package ro.cylavel.utilities.inputs.data

class IntInputValue(label: String, value: Int?) : InputValue<Int>(label, value) {
    override fun equals(other: Any?): Boolean = other is IntInputValue && other.value == super.value
    override fun hashCode(): Int = javaClass.hashCode()
    override fun clone(): InputValue<Int> {
        return IntInputValue(super.label, super.value).also { it.selected = selected }
    }
}
