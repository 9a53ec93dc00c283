/*
 * Carries an Int under a string key as an Event payload.
 */
package ro.cylavel.utilities.bus

data class IntEvent(
        val key:String,
        val value:Int
): Event<Int>(key, value)
