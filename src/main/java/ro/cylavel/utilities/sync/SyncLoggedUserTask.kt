/*
 * Loads the logged-in user through App and finishes the sync however that call ends; the returned
 * user is not used here.
 */
package ro.cylavel.utilities.sync

import ro.cylavel.App
import ro.cylavel.profile.data.models.User
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.api.interfaces.GenericCallback

/**
 * Refreshes the stored data of a logged-in user; with nobody logged in there is nothing to do.
 */
class SyncLoggedUserTask : BaseSyncTask() {

    override fun sync() {
        if (!UserUtils.isAuthenticated()) {
            // Still finishes here, so anything waiting on isSynced or sync_finish is released.
            finishSync()
            return
        }

        App.getLoggedInUserFromNetwork(object : GenericCallback<User> {
            override fun success(result: User?) = finishSync()

            override fun failure(error: Exception?) = finishSync()
        })
    }
}
