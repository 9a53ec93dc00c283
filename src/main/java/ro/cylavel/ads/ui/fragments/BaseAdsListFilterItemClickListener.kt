package ro.cylavel.ads.ui.fragments

import ro.cylavel.ads.ui.interfaces.FilterItemClickListener

/**
 * The ads list's active-filter chip listener (the chips' clicks reach the fragment itself).
 */
class BaseAdsListFilterItemClickListener : FilterItemClickListener
