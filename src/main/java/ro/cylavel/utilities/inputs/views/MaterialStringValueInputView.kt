/*
 * A MaterialInputView whose value is a single nullable String.
 */
package ro.cylavel.utilities.inputs.views

interface MaterialStringValueInputView : MaterialInputView<String>
