/*
 * Maps chooser positions 0 to 3 onto menu ids 1 to 4, for example position 2 gives 3. Any other
 * position gives -1.
 */
package ro.cylavel.ads.ui.command

import android.content.DialogInterface

import ro.cylavel.utilities.bottomchooser.commands.BaseDialogChooserCommand

class SortBottomChooserCommand(clickListener: DialogInterface.OnClickListener) : BaseDialogChooserCommand(clickListener) {

    override fun getMenuItemId(which: Int): Int {
        return when (which) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 4
            else -> -1
        }
    }
}
