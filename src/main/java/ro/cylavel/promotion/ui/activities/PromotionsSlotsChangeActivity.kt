/*
 * Lets the user choose which ad a promotion should move to. It receives a promotion id and an ad
 * id, lists the available ads and saves through the shared PromotionsSlotsChangePresenter
 * singleton. Row selections go to the presenter through selectAd. The contract's view callbacks
 * fill the list, mark the selected ad, enable the save button and close the screen on success. The
 * ids come from the launching intent or from saved state, and ads are loaded only on the first
 * resume of each activity instance.
 */
package ro.cylavel.promotion.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.RemoteMessage

import ro.cylavel.R
import ro.cylavel.promotion.contracts.PromotionsSlotsChangeContract
import ro.cylavel.promotion.data.models.SlotAd
import ro.cylavel.promotion.presenters.PromotionsSlotsChangePresenter
import ro.cylavel.promotion.ui.adapter.AdsSlotsAdapter
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

class PromotionsSlotsChangeActivity: BaseActivity(), PromotionsSlotsChangeContract.View,
        AdsSlotsAdapter.OnSlotAdSelectListener {

    private lateinit var toolbar: Toolbar

    private lateinit var list: RecyclerView

    private var adapter = AdsSlotsAdapter(this)

    private lateinit var submitButton: Button

    /**
     * Both ids are lateinit and assigned in loadAdSlots during onCreate, which must run before
     * onResume or onSaveInstanceState reads them; a missing value becomes an empty string.
     */
    private lateinit var promoId: String
    /**
     * Not written to the saved state, so a recreated activity starts at false and loads the ads
     * again.
     */
    private var loaded: Boolean = false
    private lateinit var adId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotions_slots_change_activity)

        setViews(savedInstanceState)

        loadAdSlots(savedInstanceState)
    }

    private fun setViews(savedInstanceState: Bundle?) {
        setToolbar()
        setList()

        submitButton = findViewById(R.id.save_promo)
        // enableSubmit decides whether this listener can fire at all, because it sets isEnabled.
        submitButton.setOnClickListener {
            PromotionsSlotsChangePresenter.getInstance().savePromoAd()
        }
    }

    private fun setToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.select_ad_change_promo)
    }

    private fun setList() {
        list = findViewById(R.id.ads_list)

        val manager = LinearLayoutManager(this@PromotionsSlotsChangeActivity)
        manager.orientation = RecyclerView.VERTICAL

        list.layoutManager = manager
        list.adapter = adapter
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadAdSlots(savedInstanceState: Bundle?) {
        // On a fresh launch the extras put by PromotionsSlotsActivity are read; after recreation,
        // the values written in onSaveInstanceState are used instead.
        if(savedInstanceState == null) {
            adId = intent.extras?.getString("ad_id") ?: ""
            promoId = intent.extras?.getString("promotion_id") ?: ""
        } else {
            adId = savedInstanceState.getString("ad_id", "")
            promoId = savedInstanceState.getString("promotion_id", "")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("ad_id", adId)
        outState.putString("promotion_id", promoId)
        super.onSaveInstanceState(outState)
    }

    override fun showAds(slotAds: ArrayList<SlotAd>) {
        adapter.setSlotAds(slotAds)
    }

    override fun showSelectedAd(adId: String) {
        adapter.setSelectedSlotAd(adId)
    }

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> {
        return ArrayList()
    }

    override fun selectSlotAd(adId: String) {
        PromotionsSlotsChangePresenter.getInstance().selectAd(adId)
    }

    override fun enableSubmit(enable: Boolean) {
        // The tint and the enabled flag change together: the primary colour when enabled, light
        // grey when not.
        submitButton.backgroundTintList = if(enable) ContextCompat.getColorStateList(this@PromotionsSlotsChangeActivity, R.color.primary) else ContextCompat.getColorStateList(this@PromotionsSlotsChangeActivity, R.color.light_gray)
        submitButton.isEnabled = enable
    }

    override fun onResume() {
        super.onResume()

        PromotionsSlotsChangePresenter.getInstance().attachView(this@PromotionsSlotsChangeActivity)

        // Stops the ads from reloading on every resume, for example after returning from another
        // app, while the view is still reattached each time.
        if(!loaded) {
            loaded = true
            PromotionsSlotsChangePresenter.getInstance().loadAds(promoId, adId)
        }
    }

    /**
     * When launched from PromotionsSlotsActivity, finishing returns there, and its onResume
     * reloads the slots.
     */
    override fun adSavedSuccessfully() {
        this@PromotionsSlotsChangeActivity.finish()
    }

    override fun onPause() {
        super.onPause()

        PromotionsSlotsChangePresenter.getInstance().detachView()
    }

    override fun showErrorMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
