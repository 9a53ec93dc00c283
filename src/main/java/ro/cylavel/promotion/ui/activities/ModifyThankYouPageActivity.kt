/*
 * A screen whose buttons each close it and open another screen. The choices are promoting an ad in
 * "modify" mode, creating a new ad, opening the user's ads, or searching. onCreate captures the
 * launching intent's extras, and promoteAd passes them on to PromoStepTwoActivity.
 */
package ro.cylavel.promotion.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.ads.ui.activities.CreateNewAdActivity
import ro.cylavel.ads.ui.activities.MyAdsActivity
import ro.cylavel.profile.ui.activities.UserSettingsActivity
import ro.cylavel.promotion.presenters.PromoStepTwoPresenter
import ro.cylavel.search.ui.activities.SearchActivity

class ModifyThankYouPageActivity : AppCompatActivity() {

    private var extras: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extras = intent.extras

        setContentView(R.layout.activity_thank_you_page_modify)
        // Two views, the button and the icon, both lead to promoteAd.
        findViewById<View>(R.id.btn_action).setOnClickListener { promoteAd() }
        findViewById<View>(R.id.iv_action).setOnClickListener { promoteAd() }
        findViewById<View>(R.id.btn_primary).setOnClickListener { showAddNewAd() }
        findViewById<View>(R.id.btn_secondary).setOnClickListener { showMyAds() }
        findViewById<View>(R.id.tv_ternary).setOnClickListener { showAds() }

    }

    private fun promoteAd() {
        // finish only schedules this activity to close, so the startActivity below still runs.
        finish()
        val intent = Intent(this, PromoStepTwoActivity::class.java)
        if (extras != null) {
            intent.putExtras(extras!!)
        }

        extras?.putString("action", "modify")
        // The "modify" action is set on the PromoStepTwoPresenter instance before the next screen
        // starts.
        PromoStepTwoPresenter.getInstance().setAction("modify")
        startActivity(intent)
    }

    private fun showAddNewAd() {
        this.finish()

        val intent = Intent(App.getAppContext(), CreateNewAdActivity::class.java)
        // NO_ANIMATION suppresses the transition animation into the new-ad screen.
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(intent)
    }

    private fun showAds() {
        this.finish()
        val intent = Intent(this, SearchActivity::class.java)
        startActivity(intent)
    }

    private fun showMyAccount() {
        this.finish()

        val intent = Intent(this, UserSettingsActivity::class.java)
        startActivity(intent)
    }

    private fun showMyAds() {
        this.finish()

        val intent = Intent(this, MyAdsActivity::class.java)
        // REORDER_TO_FRONT brings an existing MyAdsActivity in the task to the front instead of
        // creating another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }
}
