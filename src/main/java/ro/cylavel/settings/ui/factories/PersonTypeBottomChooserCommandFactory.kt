/*
 * Builds the chooser command for person-type menus and passes the click listener through. The
 * menu_person_type branch and the fallback return the same command type, so every menu id yields a
 * PersonTypeBottomChooserCommand.
 */
package ro.cylavel.settings.ui.factories

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.settings.ui.commands.PersonTypeBottomChooserCommand
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand
import ro.cylavel.utilities.bottomchooser.factories.BottomChooserCommandFactory

object PersonTypeBottomChooserCommandFactory : BottomChooserCommandFactory {

    override fun createChooserCommand(menu: Int, clickListener: DialogInterface.OnClickListener): BaseDialogChooserCommand {
        return when (menu) {
            R.menu.menu_person_type -> PersonTypeBottomChooserCommand(clickListener)

            else -> PersonTypeBottomChooserCommand(clickListener)
        }
    }

}
