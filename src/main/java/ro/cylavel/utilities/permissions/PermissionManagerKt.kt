/*
 * Recursively unwraps ContextWrapper base contexts until an AppCompatActivity is found, returning
 * null if the chain ends first.
 */
package ro.cylavel.utilities.permissions

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity

fun Context.scanForActivity(): AppCompatActivity? {
    return when (this) {
        is AppCompatActivity -> this
        is ContextWrapper -> baseContext.scanForActivity()
        else -> null
    }
}
