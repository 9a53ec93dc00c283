/*
 * Click callback for a Value from the fields models package, not the inputs Value.
 */
package ro.cylavel.utilities.inputs.interfaces

import ro.cylavel.fields.data.models.Value

interface OnValueClickListener {
    fun onValueClick(value: Value)
}
