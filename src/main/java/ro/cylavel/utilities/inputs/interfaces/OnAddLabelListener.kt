/*
 * Callback that hands over a Value to be added as a label.
 */
package ro.cylavel.utilities.inputs.interfaces

import ro.cylavel.utilities.inputs.Value

interface OnAddLabelListener {
    fun addLabel(label: Value)
}
