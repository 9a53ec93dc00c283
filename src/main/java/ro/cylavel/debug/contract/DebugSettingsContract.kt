/*
 * Declares the debug settings screen's contract: the view only displays an environment, while its
 * actions load the stored one or change it.
 */
package ro.cylavel.debug.contract

import ro.cylavel.debug.data.repository.DebugSettingsRepository.Environment
import ro.cylavel.utilities.interfaces.BaseView

class DebugSettingsContract {
    interface View : BaseView {
        fun showCurrentEnvironment(environment: Environment)
    }

    interface ViewActions {
        fun loadSettings()

        fun setEnvironment(environment: Environment)
    }
}
