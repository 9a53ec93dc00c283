/*
 * Signals a database sync whenever the stored app_version int (0 if absent) differs from 158;
 * updateAppVersion stores 158, turning it off.
 */
package ro.cylavel.utilities.sharedprefs

import android.content.Context

object SharedPrefsAppVersioningUtils {
    private const val appVersion = "app_version"
    @JvmStatic
    fun shouldSyncLocalDatabase(context: Context?) =
        158 != SharedPreferencesUtils.getInstance(context).getInt(appVersion, 0)

    @JvmStatic
    fun updateAppVersion(context: Context?) {
        SharedPreferencesUtils.getInstance(context).putInt(appVersion, 158)
    }
}
