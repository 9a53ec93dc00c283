/*
 * A MaterialInputView whose value is a nullable Boolean.
 */
package ro.cylavel.utilities.inputs.views

interface MaterialCheckboxValueInputView : MaterialInputView<Boolean>
