package ro.cylavel.utilities.bus

/**
 * Base of the bus events; subclasses declare their own key and value.
 */
open class Event<T>(key: String, value: T)
