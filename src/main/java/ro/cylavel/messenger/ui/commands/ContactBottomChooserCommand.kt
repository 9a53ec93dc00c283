/*
 * Maps a tapped contact chooser row to a menu item id: 0 calls, 1 sends an SMS, 2 saves, 3 copies,
 * and any other position falls back to call.
 */
package ro.cylavel.messenger.ui.commands

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand

class ContactBottomChooserCommand(clickListener: DialogInterface.OnClickListener) : BaseDialogChooserCommand(clickListener) {

    override fun getMenuItemId(which: Int): Int {
        return when (which) {
            0 -> R.id.action_call
            1 -> R.id.action_sms
            2 -> R.id.action_save
            3 -> R.id.action_copy
            else -> R.id.action_call
        }
    }
}
