/*
 * Returns a contact chooser command wired to the given click listener. The phone menu and every
 * other menu id yield the same ContactBottomChooserCommand, so the menu argument never changes the
 * result.
 */
package ro.cylavel.messenger.ui.factories

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.messenger.ui.commands.ContactBottomChooserCommand
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand
import ro.cylavel.utilities.bottomchooser.factories.BottomChooserCommandFactory

object ContactBottomChooserCommandFactory : BottomChooserCommandFactory {

    override fun createChooserCommand(menu: Int, clickListener: DialogInterface.OnClickListener): BaseDialogChooserCommand {
        return when (menu) {
            R.menu.menu_phone -> ContactBottomChooserCommand(clickListener)
            else -> ContactBottomChooserCommand(clickListener)
        }
    }
}
