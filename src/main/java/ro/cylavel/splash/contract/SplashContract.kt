/*
 * Pairs the splash screen's sync request with the view callback that reports completion.
 */
package ro.cylavel.splash.contract

import ro.cylavel.utilities.interfaces.BaseView

class SplashContract {

    interface ViewActions {

        fun sync()

    }

    interface View : BaseView {

        fun syncDone()

    }

}
