package ro.cylavel.favusers.data.models

import java.io.Serializable

/**
 * A user who saved one of my ads.
 */
data class FavUser(val id: Long, val name: String, val accountImage: String) : Serializable
