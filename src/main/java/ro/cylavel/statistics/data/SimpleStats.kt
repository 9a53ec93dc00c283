/*
 * Immutable, Serializable data class holding six integer statistics, with value-based equality.
 */
package ro.cylavel.statistics.data

import java.io.Serializable

data class SimpleStats(val views: Int, val phones: Int, val conversations: Int, val receivedMessages: Int,
                       val messages: Int, val favorites: Int) : Serializable
