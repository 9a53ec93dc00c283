package ro.cylavel.favorite.data.repository.model

/**
 * Answer of saved-searches/add: the new search id (-1 when missing), whether it was saved and the
 * message to show.
 */
class SaveFavoriteFiltersResponse(val searchId: Long, val response: Boolean, val message: String)
