/*
 * Maps the tapped position in the person-type chooser to a menu item id: 0 gives person, 1 gives
 * company, and any other position falls back to person.
 */
package ro.cylavel.settings.ui.commands

import android.content.DialogInterface

import ro.cylavel.R
import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand

class PersonTypeBottomChooserCommand(clickListener: DialogInterface.OnClickListener)
    : BaseDialogChooserCommand(clickListener) {

    override fun getMenuItemId(which: Int): Int {
        return when (which) {
            0 -> R.id.action_pick_person
            1 -> R.id.action_pick_company
            else -> R.id.action_pick_person
        }
    }

}
