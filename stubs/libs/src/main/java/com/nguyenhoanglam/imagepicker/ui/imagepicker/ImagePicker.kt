// Stand-in for com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker (ImagePicker library, not
// served here): a builder that opens ImagePickerActivity for a result; the chosen images come back
// as an ArrayList<Image> extra under ImagePicker.EXTRA_IMAGES ("ImagePickerImages").
package com.nguyenhoanglam.imagepicker.ui.imagepicker

import android.content.Intent
import androidx.fragment.app.Fragment

class ImagePicker private constructor(private val fragment: Fragment) {

    private val intent = Intent(fragment.requireContext(), ImagePickerActivity::class.java)
    /**
     * Left unset, results come back under request code 0, whereas the library falls back to its
     * own default request code.
     */
    private var requestCode = 0

    fun setMaxSize(maxSize: Int) = apply { intent.putExtra(EXTRA_MAX_SIZE, maxSize) }

    /** The picker offers no camera tile; the app asks for none. */
    fun setShowCamera(showCamera: Boolean) = this

    fun setImageTitle(title: String) = apply { intent.putExtra(EXTRA_TITLE, title) }

    fun setToolbarColor(color: String) = apply { intent.putExtra(EXTRA_TOOLBAR_COLOR, color) }

    fun setBackgroundColor(color: String) = apply { intent.putExtra(EXTRA_BACKGROUND_COLOR, color) }

    fun setLimitMessage(message: String) = apply { intent.putExtra(EXTRA_LIMIT_MESSAGE, message) }

    fun setRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    fun start() {
        fragment.startActivityForResult(intent, requestCode)
    }

    companion object {
        const val EXTRA_IMAGES = "ImagePickerImages"
        internal const val EXTRA_MAX_SIZE = "ImagePickerMaxSize"
        internal const val EXTRA_TITLE = "ImagePickerTitle"
        internal const val EXTRA_TOOLBAR_COLOR = "ImagePickerToolbarColor"
        internal const val EXTRA_BACKGROUND_COLOR = "ImagePickerBackgroundColor"
        internal const val EXTRA_LIMIT_MESSAGE = "ImagePickerLimitMessage"

        @JvmStatic
        fun with(fragment: Fragment) = ImagePicker(fragment)
    }
}
