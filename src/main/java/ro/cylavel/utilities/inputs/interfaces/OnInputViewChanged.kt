/*
 * Pushes an Input's content, or a nullable error text, into a view.
 */
package ro.cylavel.utilities.inputs.interfaces

import ro.cylavel.utilities.inputs.Input

interface OnInputViewChanged {
    fun setInputContent(input: Input<*>)
    fun setInputErrorMessage(errorMessage: String?)
}
