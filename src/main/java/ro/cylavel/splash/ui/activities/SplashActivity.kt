/*
 * Launch screen that registers itself with the shared splash presenter, starts the sync, and on
 * syncDone opens MainActivity and finishes.
 */
package ro.cylavel.splash.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ro.cylavel.R
import ro.cylavel.main.ui.activity.MainActivity
import ro.cylavel.splash.contract.SplashContract
import ro.cylavel.splash.presenter.SplashPresenter

/**
 * The launcher: syncs the user, categories, cities and counties, then opens the main screen.
 */
class SplashActivity : AppCompatActivity(), SplashContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        SplashPresenter.instance.attachView(this)
        SplashPresenter.instance.sync()
    }

    override fun syncDone() {
        if (isFinishing) return

        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        // The presenter is a single shared instance, so a screen detaches it only while it is
        // still the attached view and never clears a newer splash screen's registration.
        if (SplashPresenter.instance.view === this) {
            SplashPresenter.instance.detachView()
        }
        super.onDestroy()
    }
}
