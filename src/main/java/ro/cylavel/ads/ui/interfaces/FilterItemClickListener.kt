package ro.cylavel.ads.ui.interfaces

/**
 * Listener of the ads list's active-filter chips.
 */
interface FilterItemClickListener
