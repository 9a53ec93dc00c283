package ro.cylavel.ads.data.model

/**
 * Marker row of the ads list shown when the search found no ads.
 */
class EmptyAdsListType
