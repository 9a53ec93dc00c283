/*
 * Connects the debug settings view to the repository: loading reads the stored environment, and
 * changing it saves first, then shows the new value to the attached view.
 */
package ro.cylavel.debug.presenter

import ro.cylavel.debug.contract.DebugSettingsContract
import ro.cylavel.debug.data.repository.DebugSettingsRepository
import ro.cylavel.utilities.presenters.BasePresenter

class DebugSettingsPresenter(private val debugSettingsRepository: DebugSettingsRepository) :
        BasePresenter<DebugSettingsContract.View>(), DebugSettingsContract.ViewActions {

    override fun loadSettings() {
        // The view call is null-safe, so calls made after detachView do nothing.
        view?.showCurrentEnvironment(debugSettingsRepository.getEnvironment())
    }

    override fun setEnvironment(environment: DebugSettingsRepository.Environment) {
        debugSettingsRepository.setEnvironment(environment)
        view?.showCurrentEnvironment(environment)
    }
}
