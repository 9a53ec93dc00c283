/*
 * Builds the profile screen on top of BaseProfileFragment and adds the courier, privacy-policy,
 * promotion-slot and agency-statistics entries. The presenter is created when the fragment is
 * constructed and is bound to this view only between onAttach and onDetach. Clicks go through
 * onClick: the base handler runs first, and then this class handles its extra ids. Courier
 * navigation goes through the presenter, while showCourier starts CourierActivity.
 */
package ro.cylavel.profile.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ro.cylavel.R
import ro.cylavel.courier.ui.activities.CourierActivity
import ro.cylavel.profile.contract.ProfileContract
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.profile.presenter.ProfilePresenter
import ro.cylavel.profile.ui.view.ProfileMenuItemView
import ro.cylavel.promotion.ui.activities.PromotionsSlotsActivity
import ro.cylavel.statistics.ui.activites.OverviewStatsActivity
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity

class ProfileFragment : BaseProfileFragment<ProfileContract.View>() {
    private var menuCourier: ProfileMenuItemView? = null

    init {
        // The presenter is built in init so that it already exists when onAttach attaches this
        // view to it.
        profilePresenter = ProfilePresenter.ProfilePresenterFactory.builder().build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the layout and may return null, so the policy entry is wired
        // through safe calls.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.findViewById<View>(R.id.menu_policy)?.setOnClickListener { showPolicy() }
        return view
    }

    private fun showPolicy() {
        val intent = Intent(context, ComplexWebViewActivity::class.java)
        val bundle = Bundle()
        // The policy address and title travel to the web-view screen as the "url" and "title"
        // extras.
        bundle.putString("url", getString(R.string.policy_url))
        bundle.putString("title", getString(R.string.policy))
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Courier is wired for every user; the two agency entries stay at their layout visibility and
     * are not wired unless an agency id is present.
     */
    override fun setExtraMenuViews(rootView: View) {
        menuCourier = rootView.findViewById(R.id.menu_courier)
        menuCourier?.setOnClickListener(this)
        // An agency account (the check that hides My Packages) also gets its promotion slots and
        // agency statistics.
        if (UserUtils.getAgencyId() != null) {
            for (id in intArrayOf(R.id.menu_promotions_slots, R.id.menu_agency_stats)) {
                rootView.findViewById<View>(id)?.let { it.visibility = View.VISIBLE; it.setOnClickListener(this) }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        profilePresenter.attachView(this)
    }

    override fun onDetach() {
        super.onDetach()
        profilePresenter.detachView()
    }

    override fun onClick(v: View?) {
        // The base handler sees every click first; ids not matched below are left to it alone.
        super.onClick(v)
        when (v?.id) {
            // openCourier exists only on the concrete ProfilePresenter type, hence the cast from
            // the generic presenter field.
            R.id.menu_courier -> {
                (profilePresenter as ProfilePresenter).openCourier()
            }
            R.id.menu_promotions_slots -> startActivity(Intent(context, PromotionsSlotsActivity::class.java))
            R.id.menu_agency_stats -> startActivity(Intent(context, OverviewStatsActivity::class.java))
        }
    }

    override fun showCourier() {
        startActivity(Intent(context, CourierActivity::class.java))
    }
}
