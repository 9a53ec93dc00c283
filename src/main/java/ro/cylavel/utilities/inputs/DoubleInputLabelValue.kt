package ro.cylavel.utilities.inputs

/**
 * A value picked in one of the paired selects, tagged with the group (label) it belongs to.
 */
class DoubleInputLabelValue(id: String, label: String, val groupId: String) : Value(id, label)
