/*
 * Holds a form input's name, label, disabled flag, selected value of type T and icon URL. Binding
 * a view through setOnInputViewChanged at once calls setInputContent with this input, so the view
 * shows the current state; passing null unbinds it without any call.
 */
package ro.cylavel.utilities.inputs

import ro.cylavel.utilities.inputs.interfaces.OnInputViewChanged

/**
 * Model of a form input; the view bound through setOnInputViewChanged is given its content at once.
 */
open class Input<T> {
    var name: String? = null
    var label: String? = null
    var isDisabled: Boolean = false
    var selectedValue: T? = null
    var iconUrl: String? = null

    private var onInputViewChanged: OnInputViewChanged? = null

    fun setOnInputViewChanged(onInputViewChanged: OnInputViewChanged?) {
        this.onInputViewChanged = onInputViewChanged
        onInputViewChanged?.setInputContent(this)
    }
}
