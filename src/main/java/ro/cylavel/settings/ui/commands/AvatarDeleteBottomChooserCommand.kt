/*
 * Maps the tapped position in the avatar chooser that includes a delete entry to a menu item id;
 * positions 0, 1 and 2 map in order, and any other position falls back to the gallery item.
 */
package ro.cylavel.settings.ui.commands

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand

class AvatarDeleteBottomChooserCommand(clickListener: DialogInterface.OnClickListener)
    : BaseDialogChooserCommand(clickListener) {

    override fun getMenuItemId(which: Int): Int {
        return when (which) {
            0 -> R.id.action_pick_gallery
            1 -> R.id.action_take_photo
            2 -> R.id.action_delete_photo
            else -> R.id.action_pick_gallery
        }
    }

}
