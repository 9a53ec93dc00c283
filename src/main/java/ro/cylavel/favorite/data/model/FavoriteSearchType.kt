package ro.cylavel.favorite.data.model

/**
 * Marks the "save this search" row in the ads list adapter.
 */
class FavoriteSearchType
