/*
 * Base bottom sheet fragment that builds its dialog with the BottomSheetDialogTheme style, which
 * getTheme supplies to onCreateDialog.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet

import android.app.Dialog
import android.os.Bundle

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ro.cylavel.R

abstract class RoundedBottomSheet: BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
