package ro.cylavel.utilities.in_app_update

abstract class BaseInAppUpdateHelper {

    companion object {
        const val LIVE_VERSION_NAME = "live_version_name"
        const val UPDATE_APP_IMMEDIATE_FLOW_REQUEST_CODE = 1
        const val UPDATE_APP_FLEXIBLE_FLOW_REQUEST_CODE = 2
    }

    enum class UpdateType {
        FLEXIBLE_UPDATE,
        IMMEDIATE_UPDATE,
        NO_UPDATE
    }

    fun updateTypeByVersion(liveVersionName: String, currentVersionName: String): UpdateType {
        val liveVersionParts = liveVersionName.split('.')

        val currentVersionParts = currentVersionName.split('.')

        if (liveVersionParts.size == 3 || currentVersionParts.size == 3)
            try {

                val liveMajor = Integer.parseInt(liveVersionParts[0])
                val liveMinor = Integer.parseInt(liveVersionParts[1])
                val liveBugFix = Integer.parseInt(liveVersionParts[2])

                val currentMajor = Integer.parseInt(currentVersionParts[0])
                val currentMinor = Integer.parseInt(currentVersionParts[1])
                val currentBugFix = Integer.parseInt(currentVersionParts[2])

                //force update when the major version of live is greater than the major version from current version
                if (currentMajor < liveMajor)
                    return UpdateType.IMMEDIATE_UPDATE

                //no update when the current version is already ahead of the live one
                if (currentMajor > liveMajor || currentMajor == liveMajor && currentMinor > liveMinor)
                    return UpdateType.NO_UPDATE

                return if (currentMinor < liveMinor && liveMinor-currentMinor >= 2) { //force update when the live minor version is at least two ahead of the current one
                    UpdateType.IMMEDIATE_UPDATE
                } else if(currentBugFix < liveBugFix) { //offer an flexible in app update when a bug fix is available
                    UpdateType.FLEXIBLE_UPDATE
                } else {
                    UpdateType.NO_UPDATE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        return UpdateType.NO_UPDATE
    }

    abstract fun checkForUpdate()

    abstract fun unregister()
}
