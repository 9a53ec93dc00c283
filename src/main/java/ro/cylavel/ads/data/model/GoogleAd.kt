package ro.cylavel.ads.data.model

/**
 * Marker row of the ads list holding an AdMob banner.
 */
class GoogleAd
