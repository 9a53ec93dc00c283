/*
 * A single shared presenter for the messages screen. It shows authentication when the user is
 * signed out, and while a view is attached it listens on the bus for badge updates.
 */
package ro.cylavel.messenger.presenter

import com.squareup.otto.Subscribe

import ro.cylavel.messenger.contract.MessagesContract
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.bus.BusProvider
import ro.cylavel.utilities.bus.Event
import ro.cylavel.utilities.bus.KeyEvent
import ro.cylavel.utilities.presenters.BasePresenter

class MessagesPresenter private constructor() : BasePresenter<MessagesContract.View>(), MessagesContract.ViewActions {

    companion object {
        val instance = MessagesPresenter()
        const val TAG = "messages_presenter"
    }

    override fun onAttach() {
        super.onAttach()
        // Registers under the same TAG on both the IO and the UI bus, and onDetach unregisters
        // from both before the base detach runs.
        BusProvider.registerOnIO(TAG, this)
        BusProvider.registerOnUI(TAG, this)
    }

    override fun onDetach() {
        BusProvider.unregisterFromIO(TAG, this)
        BusProvider.unregisterFromUI(TAG, this)
        super.onDetach()
    }

    override fun checkAuth() {
        if (!UserUtils.isAuthenticated()) {
            view?.showAuth()
        }
    }

    @Subscribe
    fun onEvent(event: Event<*>) {
        // Only a KeyEvent whose key is update_notifications_badges refreshes the tab headers.
        // Because of the IO registration, this can run off the UI thread.
        if (event is KeyEvent) {
            if (event.key == "update_notifications_badges") {
                view?.updateTabsHeaders()
            }
        }
    }
}
