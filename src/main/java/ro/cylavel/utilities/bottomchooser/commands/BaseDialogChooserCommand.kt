/*
 * Subclasses supply the position-to-id mapping in getMenuItemId, and onClick forwards the same
 * dialog with that id in place of the raw position, so the wrapped listener never sees positions.
 */
package ro.cylavel.utilities.bottomchooser.commands

import android.content.DialogInterface

/**
 * Click listener for a bottom sheet menu: turns the clicked position into the menu item id the
 * wrapped listener switches on.
 */
abstract class BaseDialogChooserCommand(private val clickListener: DialogInterface.OnClickListener) :
    DialogInterface.OnClickListener {

    abstract fun getMenuItemId(which: Int): Int

    override fun onClick(dialog: DialogInterface?, which: Int) {
        clickListener.onClick(dialog, getMenuItemId(which))
    }
}
