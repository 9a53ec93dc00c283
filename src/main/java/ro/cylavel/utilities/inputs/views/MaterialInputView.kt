/*
 * Common contract that the Boolean, String and string-list input views specialise by fixing T.
 */
package ro.cylavel.utilities.inputs.views

import ro.cylavel.utilities.inputs.data.ErrorTag

/**
 * A labelled form input holding a value of type T, with an error line found by its ErrorTag.
 */
interface MaterialInputView<T> {
    fun setValue(value: T?)
    fun getValue(): T?
    fun setLabel(label: String)
    fun setError(errorMessage: String?)
    fun setErrorTag(errorTag: ErrorTag?)
}
