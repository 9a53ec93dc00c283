/*
 * Both lists start null, and nothing here ties the length of selectedValue to that of value.
 */
package ro.cylavel.utilities.inputs

/**
 * Input offering the values in value; selectedValue holds one slot per index, null when unset.
 */
class MultiSelectInput : Input<ArrayList<Value?>>() {
    var value: ArrayList<Value>? = null
}
