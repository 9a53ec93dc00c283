package ro.cylavel.utilities.inputs.data

/**
 * View tag marking where the error for a field key is shown; equal keys give equal tags.
 */
data class ErrorTag(val key: String)
