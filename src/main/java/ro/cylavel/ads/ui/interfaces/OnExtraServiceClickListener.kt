/*
 * Single-method interface, so callers can pass a lambda taking the url.
 */
package ro.cylavel.ads.ui.interfaces

fun interface OnExtraServiceClickListener {
    fun onClick(url: String)
}
