package ro.cylavel.location.data.helper

/**
 * The app's own default location text: the base "all country" label.
 */
class DefaultLocationProvider : BaseDefaultLocationProvider()
