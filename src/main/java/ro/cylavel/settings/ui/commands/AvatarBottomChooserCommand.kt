/*
 * Maps the tapped position in the avatar chooser dialog to a menu item id: position 0 picks from
 * the gallery, and any other position takes a photo.
 */
package ro.cylavel.settings.ui.commands

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand

class AvatarBottomChooserCommand(clickListener: DialogInterface.OnClickListener)
    : BaseDialogChooserCommand(clickListener) {

    override fun getMenuItemId(which: Int): Int {
        return when (which) {
            0 -> R.id.action_pick_gallery
            else -> R.id.action_take_photo
        }
    }

}
