/*
 * Picks the chooser command that turns tapped row positions into menu item ids, based on which
 * menu resource is shown. Every command gets the same click listener that was passed in. An
 * unknown menu id falls back to the two-row default command, so a menu with a delete row would
 * then map row 0 to the gallery instead of to delete.
 */
package ro.cylavel.media.ui.factories

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.media.ui.commands.DefaultMediaChooserCommand
import ro.cylavel.media.ui.commands.DeleteDefaultMediaChooserCommand
import ro.cylavel.media.ui.commands.DeleteNoPhotosMediaChooserCommand
import ro.cylavel.media.ui.commands.DeleteNoVideoMediaChooserCommand
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand
import ro.cylavel.utilities.bottomchooser.factories.BottomChooserCommandFactory

object MediaBottomChooserCommandFactory : BottomChooserCommandFactory {

    override fun createChooserCommand(menu: Int, clickListener: DialogInterface.OnClickListener): BaseDialogChooserCommand {
        return when (menu) {
            R.menu.menu_camera -> DefaultMediaChooserCommand(clickListener)
            R.menu.menu_camera_delete -> DeleteDefaultMediaChooserCommand(clickListener)
            R.menu.menu_camera_delete_no_video -> DeleteNoVideoMediaChooserCommand(clickListener)
            R.menu.menu_camera_delete_no_photo -> DeleteNoPhotosMediaChooserCommand(clickListener)
            else -> DefaultMediaChooserCommand(clickListener)
        }
    }
}
