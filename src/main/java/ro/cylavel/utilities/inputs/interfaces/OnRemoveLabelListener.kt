/*
 * Callback that hands over the label Value to be removed.
 */
package ro.cylavel.utilities.inputs.interfaces

import ro.cylavel.utilities.inputs.Value

interface OnRemoveLabelListener {
    fun onRemove(label: Value)
}
