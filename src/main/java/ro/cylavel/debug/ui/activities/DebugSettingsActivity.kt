/*
 * Shows one radio button per environment, each labelled with its server address, and sends
 * selections through the presenter into persisted settings. onCreate builds the views, attaches
 * itself to the presenter and asks it to load the stored value, which the presenter returns
 * through showCurrentEnvironment. That callback checks the matching button and remembers the
 * value, so a later differing choice prompts a restart notice. onDestroy detaches the view so the
 * presenter stops calling back.
 */
package ro.cylavel.debug.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.google.firebase.messaging.RemoteMessage

import ro.cylavel.R
import ro.cylavel.debug.contract.DebugSettingsContract
import ro.cylavel.debug.data.repository.DebugSettingsRepository
import ro.cylavel.debug.data.repository.DebugSettingsRepository.Environment
import ro.cylavel.debug.presenter.DebugSettingsPresenter
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils

/**
 * Activity used for changing/seeing app debug settings
 */
class DebugSettingsActivity : BaseActivity(), DebugSettingsContract.View {

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, DebugSettingsActivity::class.java))
        }
    }

    /**
     * Environment last shown, null until the first showCurrentEnvironment, which is how the
     * initial load avoids the restart toast.
     */
    private var envLastValue: Environment? = null

    private lateinit var envRadioGroup: RadioGroup
    /**
     * The presenter below shares this repository, so both read and write the same ENVIRONMENT
     * preference.
     */
    private val debugSettingsRepository = DebugSettingsRepository(SharedPreferencesUtils.getInstance(this))
    private val debugSettingsPresenter = DebugSettingsPresenter(debugSettingsRepository)

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> {
        return ArrayList<BaseFragment>()
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_settings)
        // Must run before loadSettings, because showCurrentEnvironment uses envRadioGroup, a
        // lateinit that throws if not yet assigned.
        setViews()
        debugSettingsPresenter.attachView(this)
        debugSettingsPresenter.loadSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        debugSettingsPresenter.detachView()
    }

    private fun setViews() {
        setToolbar()

        envRadioGroup = findViewById(R.id.env_radio_group)
        // Also fires when showCurrentEnvironment checks a different button, so the value is saved
        // again and the view is called back; ids not listed are ignored.
        envRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.env_production_radio_button -> debugSettingsPresenter.setEnvironment(Environment.PRODUCTION)
                R.id.env_development_radio_button -> debugSettingsPresenter.setEnvironment(Environment.DEVELOPMENT)
                R.id.env_beta_radio_button -> debugSettingsPresenter.setEnvironment(Environment.BETA)
                R.id.env_v7_radio_button -> debugSettingsPresenter.setEnvironment(Environment.V7)
            }
        }

        // Each label's format string receives that environment's base address as its argument.
        envRadioGroup.findViewById<RadioButton>(R.id.env_production_radio_button).text =
                getString(R.string.debug_settings_env_production_label, "https://app.example/")
        envRadioGroup.findViewById<RadioButton>(R.id.env_development_radio_button).text =
                getString(R.string.debug_settings_env_development_label, "https://test.app.example/")
        envRadioGroup.findViewById<RadioButton>(R.id.env_beta_radio_button).text =
                getString(R.string.debug_settings_env_beta_label, "https://dev.app.example/")
        envRadioGroup.findViewById<RadioButton>(R.id.env_v7_radio_button).text =
                getString(R.string.debug_settings_env_v7_label, "https://v7.shop.example/")
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Home triggers back navigation, yet the item is still passed on to super.
        return super.onOptionsItemSelected(item)
    }

    override fun showCurrentEnvironment(environment: Environment) {
        when (environment) {
            Environment.PRODUCTION -> envRadioGroup.check(R.id.env_production_radio_button)
            Environment.DEVELOPMENT -> envRadioGroup.check(R.id.env_development_radio_button)
            Environment.BETA -> envRadioGroup.check(R.id.env_beta_radio_button)
            Environment.V7 -> envRadioGroup.check(R.id.env_v7_radio_button)
        }
        // Runs before envLastValue is updated, so it compares against the previously shown
        // environment.
        showRestartMessage(environment)
        envLastValue = environment
    }

    private fun showRestartMessage(newEnvironment: Environment) {
        // Example: DEVELOPMENT was shown and the user picks BETA, so the toast appears;
        // reselecting the same value or the first load shows nothing.
        envLastValue?.let {
            if (it != newEnvironment) {
                Toast.makeText(this, getString(R.string.env_change_app_restart_required), Toast.LENGTH_LONG).show()
            }
        }
    }
}
