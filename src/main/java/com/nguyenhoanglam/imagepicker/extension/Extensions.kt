/*
 * Adds a Context extension that shows a Toast, using the short duration unless another is given.
 */
package com.nguyenhoanglam.imagepicker.extension

import android.content.Context
import android.widget.Toast

fun Context.showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, text, duration).show()
}
