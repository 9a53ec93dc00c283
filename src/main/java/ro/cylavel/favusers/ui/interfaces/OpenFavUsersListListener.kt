/*
 * Lets a list ask its host to open an ad's list of saved-by users.
 */
package ro.cylavel.favusers.ui.interfaces

import ro.cylavel.ads.data.model.Ad

interface OpenFavUsersListListener {
    fun openFavUsersList(ad: Ad)
}
