package ro.cylavel.utilities.inputs

/**
 * Input whose selectedValue is the list of labels (tags) chosen.
 */
class LabelInput : Input<ArrayList<Value>>()
