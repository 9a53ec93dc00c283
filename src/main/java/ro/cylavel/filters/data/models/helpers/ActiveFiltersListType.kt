package ro.cylavel.filters.data.models.helpers

/**
 * Marker row of the ads list holding the active-filter chips.
 */
class ActiveFiltersListType
