/*
 * Shows a purchase screen for a package passed in the fragment arguments. It loads the available
 * payment methods from the API and lets the user buy once a payment is chosen and the terms box is
 * checked. onCreateView reads the package, resolves its category and wires the buy button and the
 * checkbox. onViewCreated fills the header, then builds one PaymentItemView per payment when the
 * response arrives. Picking a payment records it and its price string, then notifies every
 * registered listener, the fragment included, whose updateView refreshes the total label and the
 * buy button state.
 */
package ro.cylavel.profile.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.categories.data.model.Category
import ro.cylavel.categories.data.repository.CategoryRepository
import ro.cylavel.profile.data.models.PackageAd
import ro.cylavel.profile.ui.activities.MyPackagesThankYouPageActivity
import ro.cylavel.promotion.data.models.PromotionPayment
import ro.cylavel.promotion.data.utils.PromotionUtils
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener
import ro.cylavel.promotion.ui.views.PaymentItemView
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.webviews.presenters.SimpleWebViewPresenter
import ro.cylavel.webviews.ui.activities.SimpleWebViewActivity

/**
 * Acts as a PromotionUpdateSpecificViewListener so it can re-render its total and button whenever
 * a payment row is selected.
 */
class MyPackagesBuyPreselectedFragment: BaseFragment(),
    PromotionUpdateSpecificViewListener {

    private var packageAd: PackageAd? = null
    private var category: Category? = null
    /**
     * Cleared and rebuilt on every payments response; the fragment adds itself after the payment
     * views are set up.
     */
    private var mUpdateListeners: ArrayList<PromotionUpdateSpecificViewListener> = arrayListOf()

    private val promotionPayments: MutableList<PromotionPayment> = mutableListOf()
    private var selectedPromotionPayment: PromotionPayment? = null
    /**
     * Holds the price as text and is set together with selectedPromotionPayment; a missing price
     * becomes the string "null", not a null value, so the button can still enable.
     */
    private var selectedPromotionPaymentPrice: String? = null

    private var priceLabel: TextView? = null
    private var buyBtn: Button? = null
    private var tocCb: AppCompatCheckBox? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(
            R.layout.fragment_my_packages_buy_preselected,
            container, false)

        // If the argument is absent or of another type, packageAd stays null and later lookups
        // fall back to defaults.
        packageAd = requireArguments().getParcelable<Parcelable>("pack") as? PackageAd

        val categoriesRepository = CategoryRepository.CategoryRepositoryFactory.builder().build()
        // With no package or no category, the lookup is made with id 0.
        category = categoriesRepository.getWhereId(packageAd?.packageBuy?.category?.id ?: 0)

        priceLabel = view.findViewById(R.id.total_price_label)

        buyBtn = view.findViewById(R.id.buy_button)
        buyBtn?.setOnClickListener {
            // Sends the package id as text, which is "null" when no package is set, and expects a
            // payment to be selected already, since selectedPromotionPayment is read with !!.
            App.mApiInstance.buyPackage(
                hashMapOf(
                    "package_id" to (packageAd?.packageBuy?.id.toString()),
                    "payment" to (selectedPromotionPayment!!.type)
                ),
                object:
                    GenericCallback<String> {
                    override fun success(result: String) {
                        try {
                            // Newlines are stripped before the response is parsed as JSON.
                            val resultParsed = JSONObject(result.replace("\n", ""))

                            if (resultParsed.optString("type") == "success") {
                                // The host activity is finished first, and the thank-you screen is
                                // then started from the still-attached fragment.
                                requireActivity().finish()
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        MyPackagesThankYouPageActivity::class.java
                                    )
                                )
                            } else {
                                // optString yields an empty string when "html" is missing, so such
                                // a reply just closes the activity.
                                if (resultParsed.optString("html").isNotEmpty()) {
                                    requireActivity().finish()
                                    // The returned HTML is put into the shared presenter before
                                    // the web view activity is launched.
                                    SimpleWebViewPresenter.getInstance().setData(resultParsed.getString("html"))
                                    startActivity(
                                        Intent(
                                            requireContext(),
                                            SimpleWebViewActivity::class.java
                                        )
                                    )
                                } else
                                    requireActivity().finish()
                            }
                        }catch (e: Throwable) {
                            // Parse errors are rethrown as they are, so a malformed reply
                            // propagates out of the callback.
                            throw e
                        }
                    }

                    override fun failure(error: Exception?) {
                        // When the fragment is detached there is no context, so the error is
                        // dropped silently.
                        val ctx = context ?: return
                        Toast.makeText(
                            ctx,
                            error?.message ?: "",
                            Toast.LENGTH_LONG).show()
                    }

                })
        }

        tocCb = view.findViewById(R.id.toc_cb)
        // Both listener arguments are ignored, and any toggle re-evaluates the button from the
        // current state.
        tocCb?.setOnCheckedChangeListener { _, _ ->
            updateBuyButton()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val iconView = view.findViewById<ImageView>(R.id.iv_step_category_icon)

        // With no category, no drawable is set.
        iconView.background = (category?.iconResource ?: 0).takeIf { it != 0 }?.let {
            ResourcesCompat.getDrawable(
                resources,
                it, null)
        }

        val titleLabel = view.findViewById<TextView>(R.id.tv_step_category_title)
        titleLabel.text = category?.title

        val slotsNumber = view.findViewById<TextView>(R.id.tv_slots_number)
        // Shows, for example, "5 anunțuri", or "null anunțuri" when slots are unavailable.
        slotsNumber.text = ("${packageAd?.packageBuy?.slots} anunțuri")

        val promotionPaymentsWrapper = view.findViewById<LinearLayout>(R.id.promotion_payments_wrapper_view)

        // get payments for packages
        App.mApiInstance.getPaymentsForMyPackages(
            object : GenericCallback<String> {
                override fun success(result: String) {
                    // Clearing first makes a repeated response replace the rows instead of adding
                    // to them.
                    promotionPayments.clear()
                    promotionPayments.addAll(PromotionUtils.parseMyPackagesPayments(result))

                    promotionPaymentsWrapper.removeAllViews()
                    mUpdateListeners.clear()

                    promotionPayments.forEach {
                        // This local view shadows the fragment's root view parameter inside the
                        // loop.
                        val view = PaymentItemView(context)
                        view.tag = it.type
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        params.weight = 1F
                        params.topMargin = 50
                        view.layoutParams = params

                        promotionPaymentsWrapper?.addView(view)

                        view.setContent(it, { promo ->
                            promotionPayments.forEach { promo -> promo.setCheckedState(false) }
                            promo.setCheckedState(true)
                            selectedPromotionPayment = promo
                            // For example, type "sms" takes priceSms, while any other type takes
                            // price.
                            selectedPromotionPaymentPrice = (if (promo.type == "sms") packageAd?.packageBuy?.priceSms else packageAd?.packageBuy?.price).toString()
                            mUpdateListeners.forEach { listener -> listener.updateView() }
                        }, mUpdateListeners)

                        // Here a missing price falls back to 0F, unlike the selection path, which
                        // stores "null".
                        val price = if (it.type == "sms") {
                            packageAd?.packageBuy?.priceSms ?: 0F
                        } else {
                            packageAd?.packageBuy?.price ?: 0F
                        }

                        view.updatePrice(price)
                    }

                    // Appended after the loop, so a selection reaches the fragment after any
                    // listeners the payment views registered.
                    mUpdateListeners.add(this@MyPackagesBuyPreselectedFragment)
                }

                override fun failure(error: Exception) {
                    val ctx = context ?: return
                    Toast.makeText(
                        ctx,
                        error.message ?: "",
                        Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    private fun updateBuyButton() {
        // For example, the checkbox is checked but no payment is selected yet, so the price is
        // null and the button stays disabled with the gray background.
        val shouldEnable = tocCb != null && tocCb!!.isChecked && selectedPromotionPaymentPrice != null
        buyBtn?.isEnabled = shouldEnable

        if (shouldEnable) {
            buyBtn?.background = resources.getDrawable(R.drawable.primary_action_button_round_background)
            buyBtn?.setTextColor(resources.getColor(R.color.white))
        } else {
            buyBtn?.background = resources.getDrawable(R.drawable.primary_action_button_round_gray_background_darkgray_border_disabled)
            buyBtn?.setTextColor(resources.getColor(R.color.dark_gray_b2c))
        }
    }

    override fun updateView() {
        // Inserts the selected price string into the formatted total text and renders it as HTML.
        priceLabel?.text = Html.fromHtml(getString(R.string.promotion_total_price_b2c, selectedPromotionPaymentPrice))
        updateBuyButton()
    }

    /**
     * Push notifications are ignored on this screen.
     */
    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {

    }
}
