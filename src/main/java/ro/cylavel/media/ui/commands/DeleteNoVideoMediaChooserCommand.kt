/*
 * Maps tapped rows to menu item ids the same way the default delete chooser does: 0 deletes, 1
 * picks from the gallery, 2 takes a photo, and anything else deletes.
 */
package ro.cylavel.media.ui.commands

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand

class DeleteNoVideoMediaChooserCommand(clickListener: DialogInterface.OnClickListener) : BaseDialogChooserCommand(clickListener) {

    override fun getMenuItemId(which: Int): Int {
        return when (which) {
            0 -> R.id.action_delete
            1 -> R.id.action_pick_gallery
            2 -> R.id.action_take_photo
            else -> R.id.action_delete
        }
    }
}
