/*
 * Builds the command for a bottom chooser menu as a singleton factory.
 */
package ro.cylavel.ads.ui.factories

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.ads.ui.command.SortBottomChooserCommand
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand
import ro.cylavel.utilities.bottomchooser.factories.BottomChooserCommandFactory

object SortBottomChooserCommandFactory : BottomChooserCommandFactory {

    /**
     * Both branches build the same command, so R.menu.menu_sorting and any other menu id get a
     * SortBottomChooserCommand wrapping the given click listener.
     */
    override fun createChooserCommand(menu: Int, clickListener: DialogInterface.OnClickListener): BaseDialogChooserCommand {
        return when (menu) {
            R.menu.menu_sorting -> SortBottomChooserCommand(clickListener)
            else -> SortBottomChooserCommand(clickListener)
        }
    }

}
