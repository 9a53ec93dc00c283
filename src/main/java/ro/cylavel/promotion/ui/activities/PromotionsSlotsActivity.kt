/*
 * Shows the user's promotion slots in a vertical list with three filter chips (premium, home page,
 * top list), and acts as the view for the shared PromotionsSlotsPresenter singleton. Filter taps
 * and confirmed stop requests are passed to the presenter. The contract's view callbacks fill the
 * list, mark the active filter, toggle the loader and show toasts. The view is attached and the
 * slots reloaded on every onResume, and detached on onPause, so each return to this screen
 * refreshes the list. The transfer action opens PromotionsSlotsChangeActivity with the promotion
 * id and ad id.
 */
package ro.cylavel.promotion.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.RemoteMessage

import ro.cylavel.R
import ro.cylavel.promotion.contracts.PromotionsSlotsContract
import ro.cylavel.promotion.data.models.PromotionSlot
import ro.cylavel.promotion.presenters.PromotionsSlotsPresenter
import ro.cylavel.promotion.ui.adapter.SlotsAdapter
import ro.cylavel.promotion.ui.views.DisablePromotionDialog
import ro.cylavel.promotion.ui.views.PromotionSlotItemView
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.views.IconFilterItemView

class PromotionsSlotsActivity: BaseActivity(), PromotionsSlotsContract.View,
        PromotionSlotItemView.OnActionButtonsClickListeners {

    private lateinit var toolbar: Toolbar

    private lateinit var premiumFilter: IconFilterItemView
    private lateinit var topListFilter: IconFilterItemView
    private lateinit var homePageFilter: IconFilterItemView

    private lateinit var promoSlotsList: RecyclerView

    private lateinit var emptyLayout: LinearLayout
    private lateinit var emptyImage: ImageView

    private lateinit var loader: ProgressBar

    /**
     * Built during field initialisation with this activity as its argument; the activity
     * implements the item action-button listener whose transfer and stop callbacks are handled
     * below.
     */
    private val adapter = SlotsAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotions_slots)

        setViews(savedInstanceState)
    }

    /**
     * Every lateinit view is bound here in onCreate, before onResume can trigger presenter
     * callbacks such as updateFilter or changeLoadingState that touch them.
     */
    private fun setViews(savedInstanceState: Bundle?) {
        setFilters()

        setToolbar()

        setList()
    }

    private fun setFilters() {
        premiumFilter = findViewById(R.id.premium_filter)
        homePageFilter = findViewById(R.id.home_page_filter)
        topListFilter = findViewById(R.id.top_list_filter)

        premiumFilter.setContent(R.drawable.ic_premium_promotion, getString(R.string.premium_filter))
        homePageFilter.setContent(R.drawable.ic_homepage_promotion, getString(R.string.home_page_filter))
        topListFilter.setContent(R.drawable.ic_top_listing_promo, getString(R.string.top_list_filter))

        // A tap only asks the presenter to switch; chips are highlighted solely through
        // updateFilter, not here.
        premiumFilter.setOnClickListener { PromotionsSlotsPresenter.getInstance().changeFilter(PromotionsSlotsPresenter.PremiumSlotsFilter.PREMIUM) }
        homePageFilter.setOnClickListener { PromotionsSlotsPresenter.getInstance().changeFilter(PromotionsSlotsPresenter.PremiumSlotsFilter.HOMEPAGE) }
        topListFilter.setOnClickListener { PromotionsSlotsPresenter.getInstance().changeFilter(PromotionsSlotsPresenter.PremiumSlotsFilter.TOP_LIST) }
    }

    private fun setToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.promotions_slots)
    }

    private fun setList() {
        promoSlotsList = findViewById(R.id.promo_slots_list)

        val manager = LinearLayoutManager(this@PromotionsSlotsActivity)
        manager.orientation = RecyclerView.VERTICAL

        promoSlotsList.layoutManager = manager
        promoSlotsList.adapter = adapter

        // The empty-state views and the loader are bound here as well, so setList must run before
        // any callback that changes their visibility or image.
        emptyLayout = findViewById(R.id.empty_layout)
        emptyImage = findViewById(R.id.empty_image)

        loader = findViewById(R.id.loader)
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like back; the call still falls through to super,
            // whose result is returned.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showPromotionsSlots(promotionsSlots: List<PromotionSlot>) {
        // The adapter receives a copy of the list. An empty list shows the empty layout, and any
        // non-empty list hides it.
        adapter.setData(ArrayList(promotionsSlots))

        if(promotionsSlots.isEmpty()) emptyLayout.visibility = View.VISIBLE
        else  emptyLayout.visibility = View.GONE
    }

    override fun updateFilter(filter: PromotionsSlotsPresenter.PremiumSlotsFilter) {
        // For a known filter value, exactly one chip is active. For example, TOP_LIST activates
        // only topListFilter and picks ic_top_listing_promo for the empty image.
        premiumFilter.setActive(filter == PromotionsSlotsPresenter.PremiumSlotsFilter.PREMIUM)
        topListFilter.setActive(filter == PromotionsSlotsPresenter.PremiumSlotsFilter.TOP_LIST)
        homePageFilter.setActive(filter == PromotionsSlotsPresenter.PremiumSlotsFilter.HOMEPAGE)

        // PREMIUM and any other enum value fall to the else branch and use the premium icon.
        val imageRes: Int = when(filter) {
            PromotionsSlotsPresenter.PremiumSlotsFilter.HOMEPAGE -> R.drawable.ic_homepage_promotion
            PromotionsSlotsPresenter.PremiumSlotsFilter.TOP_LIST -> R.drawable.ic_top_listing_promo
            else -> R.drawable.ic_premium_promotion
        }

        emptyImage.setImageDrawable(ResourcesCompat.getDrawable(resources, imageRes, null))
    }

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> {
        return ArrayList()
    }

    /**
     * The extra keys "promotion_id" and "ad_id" must match the keys PromotionsSlotsChangeActivity
     * reads in loadAdSlots.
     */
    override fun onTransferPromotionListener(promotionId: String, adId: String) {
        val intent = Intent(this@PromotionsSlotsActivity, PromotionsSlotsChangeActivity::class.java)

        val bundle = Bundle()

        bundle.putString("promotion_id", promotionId)
        bundle.putString("ad_id", adId)

        intent.putExtras(bundle)

        startActivity(intent)
    }

    override fun onStopPromotionListener(promotionId: String, adId: String) {
        // Only the submit button triggers removal, and it dismisses the dialog afterwards; closing
        // the dialog any other way removes nothing.
        val dialog = DisablePromotionDialog(this)
        dialog.show()
        dialog.setOnSubmitClickListener {
            PromotionsSlotsPresenter.getInstance().removePromotion(promotionId, adId)
            dialog.dismiss()
        }
    }

    override fun showMessage(message: String) {
        Toast.makeText(this@PromotionsSlotsActivity, message, Toast.LENGTH_LONG).show()
    }

    override fun changeLoadingState(loading: Boolean) {
        // The list and the loader are never visible together; the empty layout's visibility is
        // left as it was.
        if(loading) {
            promoSlotsList.visibility = View.GONE
            loader.visibility = View.VISIBLE
        } else {
            promoSlotsList.visibility = View.VISIBLE
            loader.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Attaching before loading gives the presenter a view when loadPromotionsSlots starts.
        // This also runs when returning from PromotionsSlotsChangeActivity, so the list refreshes
        // after a transfer.
        PromotionsSlotsPresenter.getInstance().attachView(this@PromotionsSlotsActivity)

        PromotionsSlotsPresenter.getInstance().loadPromotionsSlots()
    }

    override fun onPause() {
        super.onPause()

        // Pairs with attachView in onResume.
        PromotionsSlotsPresenter.getInstance().detachView()
    }
}
