/*
 * Picks the avatar chooser command for a menu resource and passes the same click listener through
 * to it, so the command can turn a tapped position into a menu item id.
 */
package ro.cylavel.settings.ui.factories

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.settings.ui.commands.AvatarBottomChooserCommand
import ro.cylavel.settings.ui.commands.AvatarDeleteBottomChooserCommand
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand
import ro.cylavel.utilities.bottomchooser.factories.BottomChooserCommandFactory

object AvatarBottomChooserCommandFactory : BottomChooserCommandFactory {

    override fun createChooserCommand(menu: Int, clickListener: DialogInterface.OnClickListener): BaseDialogChooserCommand {
        // Only menu_avatar_delete gets the three-entry command with delete; menu_avatar and any
        // unknown menu id get the two-entry command rather than failing.
        return when (menu) {
            R.menu.menu_avatar -> AvatarBottomChooserCommand(clickListener)

            R.menu.menu_avatar_delete -> AvatarDeleteBottomChooserCommand(clickListener)

            else -> AvatarBottomChooserCommand(clickListener)
        }
    }

}
