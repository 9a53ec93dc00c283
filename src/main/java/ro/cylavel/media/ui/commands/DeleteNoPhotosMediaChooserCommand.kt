/*
 * Resolves every tapped row to the delete menu item id, whatever its position, so any tap acts as
 * delete.
 */
package ro.cylavel.media.ui.commands

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand

class DeleteNoPhotosMediaChooserCommand(clickListener: DialogInterface.OnClickListener) : BaseDialogChooserCommand(clickListener) {

    override fun getMenuItemId(which: Int): Int {
        return R.id.action_delete
    }
}
