/*
 * The builder calls only store settings. checkAndRequestPermission narrows the list to the
 * permissions still missing, then answers true at once, shows the rationale first, or launches the
 * system request. The launcher is registered at construction and receives every answer; it may
 * offer the settings dialog and then calls whichever callback was stored last.
 */
package ro.cylavel.utilities.permissions

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Asks for a set of runtime permissions on behalf of a fragment. Build it in a field initialiser
 * (the result launcher must be registered before the fragment is created), then
 * request(..).rationale(..).permissionPermanentlyDeniedContent(..).checkAndRequestPermission { granted -> }.
 */
class PermissionManager private constructor(private val fragment: Fragment) {
    /**
     * While this is null, checkAndRequestPermission sees nothing missing and answers true at once.
     */
    private var permissions: Permissions? = null
    private var rationaleMessage: String? = null
    private var rationaleTitle: String? = null
    private var permanentlyDeniedMessage: String? = null
    /**
     * Overwritten by every check, so only the latest caller hears the launcher's result.
     */
    private var callback: ((Boolean) -> Unit)? = null

    /**
     * An empty result map counts as denied; otherwise every entry must be true, e.g. camera true
     * and audio false gives false.
     */
    private val launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        val granted = results.isNotEmpty() && results.values.all { it }
        // Denied without a rationale to show means "don't ask again": only the settings can grant it.
        if (!granted && permanentlyDeniedMessage != null && results.keys.none { fragment.shouldShowRequestPermissionRationale(it) }) {
            showPermanentlyDeniedDialog()
        }
        // Runs right after the settings dialog is shown, not after the user answers it.
        callback?.invoke(granted)
    }

    fun request(permissions: Permissions): PermissionManager {
        this.permissions = permissions
        return this
    }

    fun rationale(message: String, title: String): PermissionManager {
        rationaleMessage = message
        rationaleTitle = title
        return this
    }

    fun permissionPermanentlyDeniedContent(message: String): PermissionManager {
        permanentlyDeniedMessage = message
        return this
    }

    /**
     * Calls back true at once when every permission is held; otherwise asks (after the rationale,
     * when the system says one should be shown) and calls back with the answer.
     */
    fun checkAndRequestPermission(callback: (Boolean) -> Unit) {
        this.callback = callback
        // E.g. with camera held and storage not, only storage is requested.
        val wanted = permissions?.permissions ?: emptyArray()
        val context = fragment.requireContext()
        val missing = wanted.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        when {
            missing.isEmpty() -> callback(true)
            // Needs a rationale message and the system asking for a rationale on at least one
            // missing permission; cancelling answers false without making a request.
            rationaleMessage != null && missing.any { fragment.shouldShowRequestPermissionRationale(it) } ->
                AlertDialog.Builder(context)
                    .setTitle(rationaleTitle)
                    .setMessage(rationaleMessage)
                    .setPositiveButton(android.R.string.ok) { _, _ -> launcher.launch(missing.toTypedArray()) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> callback(false) }
                    .show()
            else -> launcher.launch(missing.toTypedArray())
        }
    }

    private fun showPermanentlyDeniedDialog() {
        // No dialog is shown if the fragment has been detached by the time the results arrive.
        val context = fragment.context ?: return
        AlertDialog.Builder(context)
            .setTitle(rationaleTitle)
            .setMessage(permanentlyDeniedMessage)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        fun from(fragment: Fragment): PermissionManager = PermissionManager(fragment)

        fun sdkEqOrAbove33(): Boolean = Build.VERSION.SDK_INT >= 33

        fun sdkEqOrAbove29(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
