/*
 * A MaterialInputView whose value is a list of strings.
 */
package ro.cylavel.utilities.inputs.views

interface MaterialDoubleStringValueInputView : MaterialInputView<ArrayList<String>>
