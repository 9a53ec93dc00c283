/*
 * Decides whether to run a Play in-app update, and which kind. checkForUpdate fetches Remote
 * Config and compares its live version string with the installed versionName through
 * updateTypeByVersion. It then asks AppUpdateManager whether Play has an update and which flow it
 * allows. A flexible flow first registers installListener, which prompts once the download
 * finishes. unregister removes that listener again.
 */
package ro.cylavel.utilities.in_app_update

import android.app.Activity
import android.app.AlertDialog
import android.util.Log

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import ro.cylavel.R

class InAppUpdateHelper(
        private val activity: Activity
) : BaseInAppUpdateHelper() {

    private val appUpdateManager: AppUpdateManager =
            AppUpdateManagerFactory.create(activity.applicationContext)

    /**
     * Called for each install state change. Only DOWNLOADED opens the prompt, and the prompt uses
     * the constructor's activity.
     */
    private val installListener: InstallStateUpdatedListener =
            InstallStateUpdatedListener { state ->
                if (state.installStatus() == com.google.android.play.core.install.model.InstallStatus.DOWNLOADED) {
                    showInstallAppUpdateDialog(activity)
                }
            }

    override fun checkForUpdate() {
        FirebaseRemoteConfig.getInstance().apply {
                    fetch()
                            .addOnCompleteListener {
                                // Runs whether the fetch succeeded or failed, so the value read is
                                // whatever Remote Config holds for the key at that moment.
                                val liveVersionName = getString(LIVE_VERSION_NAME)
                                // Example: live 2.0.0 against installed 1.9.9 gives
                                // IMMEDIATE_UPDATE. Live 1.4.2 against 1.2.0 is also IMMEDIATE,
                                // because the minor gap is two. Live 1.2.5 against 1.2.3 gives
                                // FLEXIBLE_UPDATE.
                                val updateType = updateTypeByVersion(liveVersionName,
                                        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName)

                                val appUpdateInfoTask = appUpdateManager.appUpdateInfo

                                // An update runs only when the version rule asks for one and Play
                                // reports one available. If Play disallows the matching flow type,
                                // nothing starts.
                                appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                                    if (updateType != UpdateType.NO_UPDATE &&
                                            appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                                        if (updateType == UpdateType.IMMEDIATE_UPDATE &&
                                                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                            startUpdateImmediateFlow(appUpdateInfo, activity)
                                        } else if (updateType == UpdateType.FLEXIBLE_UPDATE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                            // Registered before the flow starts so the DOWNLOADED
                                            // state reaches the listener.
                                            registerUpdateDownloaded()
                                            startUpdateFlexibleFlow(appUpdateInfo, activity)
                                        }
                                    }
                                }.addOnFailureListener {
                                    // Failures are only logged, so no flow starts.
                                    Log.e("InAppUpdateHelper", "App update info failed with exception: ${it.message}")
                                }
                            }
                }
    }

    override fun unregister() {
        appUpdateManager.unregisterListener(installListener)
    }

    private fun startUpdateImmediateFlow(appUpdateInfo: AppUpdateInfo, activity: Activity) {
        // The request code lets the activity's result callback tell this flow apart from the
        // flexible one.
        appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                AppUpdateType.IMMEDIATE,
                activity,
                UPDATE_APP_IMMEDIATE_FLOW_REQUEST_CODE)
    }

    private fun registerUpdateDownloaded() {
        appUpdateManager.registerListener(installListener)
    }

    private fun completeUpdate() {
        appUpdateManager.completeUpdate()
    }

    private fun startUpdateFlexibleFlow (appUpdateInfo: AppUpdateInfo, activity: Activity) {
        appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                AppUpdateType.FLEXIBLE,
                activity,
                UPDATE_APP_FLEXIBLE_FLOW_REQUEST_CODE)
    }

    private fun showInstallAppUpdateDialog(activity: Activity) {
        // The positive button is the only action. It completes the update and then dismisses the
        // dialog.
        AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.in_app_update_dialog_title))
                .setMessage(activity.getString(R.string.in_app_update_dialog_message))
                .setPositiveButton(activity.getString(R.string.in_app_update_dialog_positive_button))
                { dialog, _ ->
                    completeUpdate()
                    dialog.dismiss()
                }
                .create()
                .show()
    }
}
