/*
 * Persists the chosen debug environment as an integer in shared preferences and maps that integer
 * back to an Environment constant when read.
 */
package ro.cylavel.debug.data.repository

import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils

/**
 * Repository class responsible for storage and retrieval of debug settings
 */
class DebugSettingsRepository(private val sharedPreferencesUtils: SharedPreferencesUtils) {

    companion object {
        const val ENVIRONMENT = "ENVIRONMENT"
    }

    fun getEnvironment(): Environment {
        // An unset preference gives PRODUCTION through the 0 default; a stored 2 yields BETA,
        // while a number matching no constant makes first throw.
        return enumValues<Environment>().first {
            it.value == sharedPreferencesUtils.getInt(ENVIRONMENT, Environment.PRODUCTION.value)
        }
    }

    fun setEnvironment(environment: Environment) {
        sharedPreferencesUtils.putInt(ENVIRONMENT, environment.value)
    }

    enum class Environment(val value: Int) {PRODUCTION(0), DEVELOPMENT(1), BETA(2), V7(3)}
}
