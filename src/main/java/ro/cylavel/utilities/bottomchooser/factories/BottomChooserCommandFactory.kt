/*
 * Picks the BaseDialogChooserCommand for a given menu value, wrapping the listener that will
 * receive the mapped menu item ids.
 */
package ro.cylavel.utilities.bottomchooser.factories

import android.content.DialogInterface
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand

interface BottomChooserCommandFactory {
    fun createChooserCommand(menu: Int, clickListener: DialogInterface.OnClickListener): BaseDialogChooserCommand
}
