/*
 * Runs the startup sync for the splash screen as a single shared presenter. sync() starts a fresh
 * set of four sync tasks. Each "sync_finish" key event on the bus then checks whether every listed
 * task reports synced before telling the attached view. The bus subscription is registered in
 * onAttach and removed in onDetach, so finish events reach this presenter only while it is
 * attached; onDetach also drops the task list.
 */
package ro.cylavel.splash.presenter

import com.squareup.otto.Subscribe

import ro.cylavel.splash.contract.SplashContract
import ro.cylavel.utilities.bus.BusProvider
import ro.cylavel.utilities.bus.Event
import ro.cylavel.utilities.bus.KeyEvent
import ro.cylavel.utilities.presenters.BasePresenter
import ro.cylavel.utilities.sync.BaseSyncTask
import ro.cylavel.utilities.sync.SyncCategoriesTask
import ro.cylavel.utilities.sync.SyncCitiesTask
import ro.cylavel.utilities.sync.SyncCountiesTask
import ro.cylavel.utilities.sync.SyncLoggedUserTask

class SplashPresenter private constructor()
    : BasePresenter<SplashContract.View>(), SplashContract.ViewActions {

    private val syncTasks: MutableList<BaseSyncTask> = arrayListOf()

    companion object {

        const val TAG = "splash_presenter"

        val instance = SplashPresenter()

    }

    @Subscribe
    fun onEvent(event: Event<*>) {
        if (event is KeyEvent) {
            when (event.getKey()) {
                "sync_finish" -> {
                    for (task in syncTasks) {
                        // Any task that is still unsynced ends the handler early, so only the
                        // event that finds all listed tasks synced reaches syncDone.
                        if (!task.isSynced()) return
                    }

                    view?.syncDone()
                }

            }
        }
    }

    override fun sync() {
        // Tasks from an earlier call are cancelled before the list is replaced, so a repeated sync
        // never mixes old tasks with the new set.
        for (task in syncTasks) {
            task.cancel(true)
        }

        syncTasks.clear()

        syncTasks.add(SyncLoggedUserTask())
        syncTasks.add(SyncCategoriesTask())
        syncTasks.add(SyncCitiesTask())
        syncTasks.add(SyncCountiesTask())

        for (task in syncTasks) {
            task.execute()
        }
    }

    override fun onAttach() {
        super.onAttach()

        BusProvider.registerOnIO(TAG, this)
    }

    override fun onDetach() {
        syncTasks.clear()

        BusProvider.unregisterFromIO(TAG, this)

        super.onDetach()
    }

}
