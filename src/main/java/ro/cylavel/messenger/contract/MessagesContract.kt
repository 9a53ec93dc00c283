/*
 * Defines the messages screen's view callbacks and the presenter action that checks
 * authentication.
 */
package ro.cylavel.messenger.contract

import ro.cylavel.utilities.interfaces.BaseView

class MessagesContract {

    interface View : BaseView {

        fun showAuth()
        fun updateTabsHeaders()
    }

    interface ViewActions {

        fun checkAuth()
    }
}
