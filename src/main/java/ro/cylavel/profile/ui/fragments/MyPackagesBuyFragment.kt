/*
 * Runs a three-step purchase screen: choose a category, choose a package in it, then choose a
 * payment method and confirm. Choosing a category opens a picker for a result and at the same time
 * prefetches the payment methods; the returned category id switches steps 1 and 2 to their
 * selected layouts and loads that category's packages into a RecyclerView. Tapping a package marks
 * it selected, shows step 3 and rebuilds the payment rows with that package's prices. Payment rows
 * call back into this fragment as an update listener, which refreshes the total label and the buy
 * button state. A promotional banner is loaded on its own when the view is created.
 */
package ro.cylavel.profile.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.RemoteMessage

import org.json.JSONObject

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.categories.data.model.Category
import ro.cylavel.categories.data.repository.CategoryRepository
import ro.cylavel.categories.ui.activities.CategoriesActivity
import ro.cylavel.profile.data.models.PackageBuy
import ro.cylavel.profile.ui.activities.MyPackagesThankYouPageActivity
import ro.cylavel.promotion.data.models.PromotionPayment
import ro.cylavel.promotion.data.utils.PromotionUtils
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener
import ro.cylavel.promotion.ui.views.PaymentItemView
import ro.cylavel.utilities.EmailUtil
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.network.ImageLoaderUtils
import ro.cylavel.utilities.parsers.ParseJson
import ro.cylavel.webviews.presenters.SimpleWebViewPresenter
import ro.cylavel.webviews.ui.activities.SimpleWebViewActivity
import ro.cylavel.webviews.ui.utils.SimpleWebViewActivityStarter

/**
 * Implements PromotionUpdateSpecificViewListener so that the payment rows built in showPayments
 * can ask it to redraw the total price and the buy button.
 */
class MyPackagesBuyFragment : BaseFragment(), PromotionUpdateSpecificViewListener {

    /**
     * Each step has an unselected and a selected layout in the same screen, and progress is shown
     * only by flipping their visibility between GONE and VISIBLE.
     */
    private var step1Unselected: View? = null
    private var step1Selected: View? = null
    private var step2Unselected: View? = null
    private var step2Selected: View? = null
    private var step3Unselected: View? = null
    private var step3Selected: View? = null
    /**
     * Assigned in onCreateView before loadBanner starts its request, so showSpecialBanner can
     * reach them when the banner response arrives.
     */
    private lateinit var banner: ImageView
    private lateinit var bannerSubtitle: TextView
    private var footer: View? = null

    /**
     * These four are looked up only in selectStep2. They stay null until a package is picked, and
     * updateBuyButton treats a null checkbox as not checked.
     */
    private var tocCb: AppCompatCheckBox? = null
    private var priceLabel: TextView? = null
    private var dashedFirst: ImageView? = null
    private var dashedSecond: ImageView? = null

    /**
     * The adapter holds this same list instance, so the list is cleared and refilled in place
     * rather than replaced.
     */
    private val packages: MutableList<PackageBuy> = mutableListOf()
    /**
     * Filled by the prefetch in showCategoriesScreen and read by showPayments. If the prefetch has
     * not returned by the time showPayments runs, no rows are built.
     */
    private var promotionPayments: MutableList<PromotionPayment> = mutableListOf()
    /**
     * Set only from a payment row click while a package is chosen. The buy click reads it with !!,
     * relying on the button being enabled only once a payment price has been stored alongside it.
     */
    private var selectedPromotionPayment: PromotionPayment? = null
    /**
     * Price text of the chosen package for the chosen payment type. Being non-null is one of the
     * conditions for enabling the buy button.
     */
    private var selectedPromotionPaymentPrice: String? = null

    /**
     * Reset to contain only this fragment on every showPayments call and handed to each
     * PaymentItemView.
     */
    private var mUpdateListeners = ArrayList<PromotionUpdateSpecificViewListener>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_my_packages_buy, container, false)

        step1Unselected = root.findViewById(R.id.layout_step1_unselected)
        step1Selected = root.findViewById(R.id.layout_step1_selected)
        step2Unselected = root.findViewById(R.id.layout_step2_unselected)
        step2Selected = root.findViewById(R.id.layout_step2_selected)
        step3Unselected = root.findViewById(R.id.layout_step3_unselected)
        step3Selected = root.findViewById(R.id.layout_step3_selected)

        banner = root.findViewById(R.id.banner)
        bannerSubtitle = root.findViewById(R.id.bannerSubtitle)

        footer = root.findViewById(R.id.footer)
        // The contact button in the footer opens an email compose screen with a fixed recipient
        // and subject.
        footer?.findViewById<View>(R.id.btn_contact)?.setOnClickListener {
            EmailUtil.sendEmail(requireContext(), "contact@marketplace.example", "Formular contact - Pagina Cumpara Pachete", "")
        }

        // Both calls start network requests whose callbacks touch the views looked up above, so
        // they run only after those lookups.
        initViews()
        loadBanner()
        return root
    }

    /**
     * Request code 10 matches the one used in showCategoriesScreen. getInt yields 0 when the extra
     * is missing. The category is then read from the local repository, and a null lookup result
     * makes selectStep1 do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10 && resultCode.equals(Activity.RESULT_OK) && data != null) {
            val b: Bundle? = data.extras
            if (b != null) {
                val categoryId = b.getInt("category_id")
                val repository = CategoryRepository.CategoryRepositoryFactory.builder().build()
                val category = repository.getWhereId(categoryId)
                selectStep1(category)
            }
        }
    }

    /**
     * Does nothing when the category is null. Otherwise it marks step 1 done with the category
     * icon and title, reveals step 2 and the footer, and fills the step 3 preview with payment
     * rows. It then requests that category's packages.
     */
    private fun selectStep1(category: Category?) {
        category?.let {
            step1Unselected?.visibility = View.GONE
            step1Selected?.let { selected ->
                selected.visibility = View.VISIBLE
                selected.findViewById<AppCompatImageView>(R.id.iv_step_category_icon)
                    ?.setImageResource(category.iconResource)
                selected.findViewById<TextView>(R.id.tv_step_category_title).text = category.title
            }

            //step 2
            step2Unselected?.visibility = View.GONE
            step2Selected?.visibility = View.VISIBLE
            footer?.visibility = View.VISIBLE

            // Called without a package, so every row is built as a demo row and its click callback
            // makes no selection.
            step3Unselected?.findViewById<LinearLayout>(R.id.promotion_payments_wrapper_view)?.let { view ->
                showPayments(view)
            }

            // step 3
            step3Unselected?.findViewById<View>(R.id.iv_step_dash_second)?.visibility = View.VISIBLE

            // The request filter sends the category id as a string under the key categoryId.
            val filter = hashMapOf("categoryId" to it.id.toString())
            App.mApiInstance.getPackagesForCategory(filter, object : GenericCallback<String> {
                override fun success(result: String?) {
                    // Clearing first means picking another category replaces the previous packages
                    // instead of appending to them. The layout manager and adapter are set again
                    // on each response.
                    packages.clear()
                    packages.addAll(ParseJson.parsePackagesToBuy(result))
                    step2Selected?.findViewById<RecyclerView>(R.id.rv_packages)?.let {
                        it.layoutManager = LinearLayoutManager(requireContext())
                        it.adapter = packagesBuyAdapter
                    }
                }

                override fun failure(error: Exception?) {
                    // A failed package load is only logged, so step 2 keeps showing whatever list
                    // it had.
                    Log.d("DEV20000101", error?.message ?: "")
                }
            })
        }

    }

    /**
     * Runs on every package tap. notifyDataSetChanged redraws all rows so the new isSelected flags
     * show. Step 3 views are looked up again and their listeners are set again, so the buy click
     * always captures the package tapped last.
     */
    private fun selectStep2(packageBuy: PackageBuy) {
        packagesBuyAdapter.notifyDataSetChanged()

        step3Unselected?.visibility = View.GONE
        step3Selected?.visibility = View.VISIBLE

        priceLabel = step3Selected?.findViewById(R.id.total_price_label)

        dashedFirst = step3Selected?.findViewById(R.id.iv_dashed_disabled_first)

        dashedSecond = step3Selected?.findViewById(R.id.iv_dashed_disabled_second)

        buyBtn = step3Selected?.findViewById(R.id.buy_button)
        buyBtn?.let {
            it.setOnClickListener {
                // The purchase request sends the package id and the chosen payment type.
                val filter = hashMapOf(
                    "package_id" to packageBuy.id.toString(),
                    "payment" to selectedPromotionPayment!!.type
                )

                App.mApiInstance.buyPackage(filter, object : GenericCallback<String> {
                    override fun success(result: String) {
                        // Newlines are stripped before parsing. A response with type "success"
                        // closes the host activity and opens the thank-you page.
                        val jsonObject = JSONObject(result.replace("\n", ""))
                        if (jsonObject.optString("type") == "success") {
                            requireActivity().finish()
                            startActivity(
                                Intent(
                                    requireContext(),
                                    MyPackagesThankYouPageActivity::class.java
                                )
                            )
                        } else {
                            // For any other type the host activity closes as well. If an html
                            // field is present, it is stored in the shared SimpleWebViewPresenter
                            // instance before SimpleWebViewActivity starts, which is how that
                            // activity receives the markup.
                            if (jsonObject.optString("html").isNullOrEmpty()) {
                                requireActivity().finish()
                            } else {
                                requireActivity().finish()
                                val presenter = SimpleWebViewPresenter.getInstance()
                                presenter.data = jsonObject.getString("html")
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        SimpleWebViewActivity::class.java
                                    )
                                )
                            }
                        }
                    }

                    override fun failure(error: Exception?) {
                        // The context is null once the fragment is detached, and the toast is then
                        // skipped.
                        val ctx = context ?: return
                        Toast.makeText(ctx, error?.message ?: "", Toast.LENGTH_LONG)
                            .show()
                    }

                })

            }
        }

        tocCb = step3Selected?.findViewById(R.id.toc_cb)
        // Toggling the terms checkbox only recomputes the buy button state. The selection itself
        // is stored only through payment rows.
        tocCb?.let {
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                updateBuyButton()
            }
        }

        //promotion payments
        showPayments(
            step3Selected?.findViewById<LinearLayout>(R.id.promotion_payments_wrapper_view),
            packageBuy
        )
    }

    /**
     * Clears the container and rebuilds one PaymentItemView per prefetched payment. A row is a
     * demo row when no package is given, or when the package's priceSms is above 24.0 and the row
     * is of type sms. For example, priceSms 30.0 makes the sms row a demo row, while 20.0 keeps it
     * normal.
     */
    private fun showPayments(view: LinearLayout?, packageBuy: PackageBuy? = null) {
        view?.removeAllViews()
        mUpdateListeners.clear()
        mUpdateListeners.add(this)
        for (index in 0 until promotionPayments.size) {
            val payment = promotionPayments[index]
            val paymentItemView = PaymentItemView(context)
            paymentItemView.isForDemo =
                packageBuy == null || (packageBuy.priceSms > 24.0f && payment.type == "sms")
            // The payment type is stored as the view tag.
            paymentItemView.tag = payment.type
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.weight = 1.0f
            // The top margin is a raw pixel count, not dp.
            layoutParams.topMargin = 50
            paymentItemView.layoutParams = layoutParams
            view?.addView(paymentItemView)
            // The click callback acts only when a package exists. It unchecks every payment,
            // checks the clicked one and stores it. The price is priceSms for type sms and price
            // for any other type, so a card row takes price. It then notifies every listener,
            // including this fragment through updateView.
            paymentItemView.setContent(payment, { p ->
                if (packageBuy != null) {
                    for (index2 in 0 until promotionPayments.size) {
                        val payment = promotionPayments[index2]
                        payment.setCheckedState(false)
                    }
                    p.setCheckedState(true)
                    selectedPromotionPayment = p
                    selectedPromotionPaymentPrice =
                        if (p.type == "sms") packageBuy.priceSms.toString() else packageBuy.price.toString()
                    mUpdateListeners.forEach {
                        it.updateView()
                    }
                }
            }, mUpdateListeners)

            // Each row shows the same per-type price that its click would store.
            if (packageBuy != null) {
                if (payment.type == "sms") {
                    paymentItemView.updatePrice(packageBuy.priceSms)
                } else {
                    paymentItemView.updatePrice(packageBuy.price)
                }
            }

            // For a non-demo row of type account, its click handler is invoked right after the row
            // is built.
            if (!paymentItemView.isForDemo) {
                if (payment.type == "account") {
                    paymentItemView.callOnClick()
                }
            }
        }
    }

    /**
     * Assigned in selectStep2 and null before a package is chosen.
     */
    private var buyBtn: Button? = null
    /**
     * The button is enabled only when the checkbox exists and is checked and a payment price has
     * been stored. The button background, its text color and both dashed connector drawables
     * switch together between the active and the disabled look.
     */
    private fun updateBuyButton() {
        val enabled = (tocCb != null && tocCb!!.isChecked && selectedPromotionPaymentPrice != null)
        buyBtn?.let {
            it.isEnabled = enabled
        }

        if (enabled) {
            buyBtn?.let {
                it.background =
                    resources?.getDrawable(R.drawable.primary_action_button_round_background)
            }
            buyBtn?.let {
                it.setTextColor(resources.getColor(R.color.white))
            }

            dashedFirst?.let {
                it.background = resources?.getDrawable(R.drawable.dashed_line_vertical)
            }

            dashedSecond?.let {
                it.background = resources?.getDrawable(R.drawable.dashed_line_horizontal)
            }
        } else {
            buyBtn?.let {
                it.background =
                    resources?.getDrawable(R.drawable.primary_action_button_round_gray_background_darkgray_border_disabled)
            }
            buyBtn?.let {
                it.setTextColor(resources.getColor(R.color.dark_gray_b2c))
            }

            dashedFirst?.let {
                it.background = resources?.getDrawable(R.drawable.dashed_line_vertical_disabled)
            }

            dashedSecond?.let {
                it.background = resources?.getDrawable(R.drawable.dashed_line_horizontal_disabled)
            }
        }
    }

    /**
     * Called by the payment rows after a selection. It formats the stored price into the total
     * price string as HTML and then rechecks the button.
     */
    override fun updateView() {
        priceLabel?.text =
            Html.fromHtml(getString(R.string.promotion_total_price_b2c, selectedPromotionPaymentPrice))
        updateBuyButton()
    }

    /**
     * The categories response body is ignored. Its success only serves as the point at which click
     * listeners are attached to the category card in both step 1 layouts. On failure the card
     * stays without a listener and a toast shows the error.
     */
    private fun initViews() {
        App.mApiInstance.getCategoriesForPackages(object : GenericCallback<String> {
            override fun success(result: String?) {
                step1Unselected?.let {
                    it.findViewById<View>(R.id.cv_step_category)?.let {
                        it.setOnClickListener { showCategoriesScreen() }
                    }
                }
                step1Selected?.let {
                    it.findViewById<View>(R.id.cv_step_category)?.let {
                        it.setOnClickListener { showCategoriesScreen() }
                    }
                }
            }

            override fun failure(error: java.lang.Exception) {
                val ctx = context ?: return
                Toast.makeText(ctx, error.message ?: "", Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Opens the category picker with request code 10 and starts fetching payments in parallel. The
     * result replaces promotionPayments in place.
     */
    private fun showCategoriesScreen() {
        startActivityForResult(Intent(activity, CategoriesActivity::class.java), 10)
        //Prefetch payments
        App.mApiInstance.getPaymentsForMyPackages(object : GenericCallback<String> {
            override fun success(result: String?) {
                promotionPayments.clear()
                promotionPayments.addAll(PromotionUtils.parseMyPackagesPayments(result))
            }

            override fun failure(error: Exception) {
                val ctx = context ?: return
                Toast.makeText(ctx, error.message ?: "", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Created when the fragment is constructed, holding the packages list. A tap marks as selected
     * only the package whose id matches the tapped one, then moves on to step 2.
     */
    private val packagesBuyAdapter =
        MyPackagesBuyPackagesAdapter(packages, object : MyPackagesBuyPackageClickListener {
            override fun onBuyPackageClicked(packageBuy: PackageBuy) {
                packages.forEach {
                    it.isSelected = it.id == packageBuy.id
                }
                selectStep2(packageBuy)
            }
        })

    /**
     * Lets the view holders report a package tap back to the fragment without holding a reference
     * to it.
     */
    interface MyPackagesBuyPackageClickListener {
        fun onBuyPackageClicked(packageBuy: PackageBuy)
    }

    /**
     * Reads the list it was given directly, so its contents change whenever the fragment refills
     * that list.
     */
    private class MyPackagesBuyPackagesAdapter(
        val packages: List<PackageBuy>,
        val listener: MyPackagesBuyPackageClickListener
    ) : RecyclerView.Adapter<MyPackagesBuyPackagesAdapter.MyPackagesBuyViewHolder>() {
        class MyPackagesBuyViewHolder(
            itemView: View,
            val listener: MyPackagesBuyPackageClickListener
        ) :
            RecyclerView.ViewHolder(itemView) {
            /**
             * A non-empty special offer image URL shows the image and hides the title; otherwise
             * the title reads "<slots> anunțuri" and the image is INVISIBLE, which keeps its
             * space. Both selection branches set the background and both text colors, so a
             * recycled holder does not keep the previous row's styling.
             */
            fun bindView(packageBuy: PackageBuy) {
                itemView.setOnClickListener {
                    listener.onBuyPackageClicked(packageBuy)
                }

                itemView.findViewById<View>(R.id.iv_special_offer).visibility =
                    if (packageBuy.specialOfferImageUrl.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

                itemView.findViewById<TextView>(R.id.tv_title).visibility =
                    if (packageBuy.specialOfferImageUrl.isNullOrEmpty()) View.VISIBLE else View.GONE

                if (packageBuy.specialOfferImageUrl.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_title).text = "${packageBuy.slots} anunțuri"
                } else {
                    ImageLoaderUtils.loadImage(
                        itemView.context,
                        packageBuy.specialOfferImageUrl,
                        itemView.findViewById<ImageView>(R.id.iv_special_offer),
                        false
                    )
                }

                // The price is shown with a euro sign appended.
                itemView.findViewById<TextView>(R.id.tv_price).text = "${packageBuy.price} €"

                if (packageBuy.isSelected == true) {
                    itemView.findViewById<LinearLayout>(R.id.ll_container)?.let {
                        it.background = ResourcesCompat.getDrawable(
                            itemView.resources,
                            R.drawable.rounded_background_primary,
                            null
                        )
                    }
                    itemView.findViewById<TextView>(R.id.tv_title)?.let {
                        it.setTextColor(
                            ResourcesCompat.getColor(
                                itemView.resources,
                                R.color.white,
                                null
                            )
                        )
                    }
                    itemView.findViewById<TextView>(R.id.tv_price)?.let {
                        it.setTextColor(
                            ResourcesCompat.getColor(
                                itemView.resources,
                                R.color.white,
                                null
                            )
                        )
                    }
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_container)?.let {
                        it.background = ResourcesCompat.getDrawable(
                            itemView.resources,
                            R.drawable.rounded_background_white_border_gray,
                            null
                        )
                    }
                    itemView.findViewById<TextView>(R.id.tv_title)?.let {
                        it.setTextColor(
                            ResourcesCompat.getColor(
                                itemView.resources,
                                R.color.black,
                                null
                            )
                        )
                    }
                    itemView.findViewById<TextView>(R.id.tv_price)?.let {
                        it.setTextColor(
                            ResourcesCompat.getColor(
                                itemView.resources,
                                R.color.primary,
                                null
                            )
                        )
                    }
                }

            }
        }

        /**
         * Each holder gets the adapter's listener so bindView can forward taps.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPackagesBuyViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view =
                inflater.inflate(R.layout.item_my_packages_buy_package_for_category, parent, false)
            return MyPackagesBuyViewHolder(view, listener)
        }

        override fun getItemCount(): Int {
            return packages.size
        }

        override fun onBindViewHolder(holder: MyPackagesBuyViewHolder, position: Int) {
            holder.bindView(packages.get(position))
        }
    }

    /**
     * Looks through the screens array and keeps the last entry whose bannerName equals
     * ecranAdaugaAnunt, ignoring case. Missing optional fields become empty strings through
     * optString. A missing screens array or bannerName makes the code throw inside the try, and
     * the whole banner is then skipped with only a stack trace.
     */
    private fun loadBanner() {
        val callback: GenericCallback<String> = object : GenericCallback<String> {
            override fun success(result: String) {
                try {
                    val jsonObject = JSONObject(result)
                    val jsonArray = jsonObject.optJSONArray("screens")
                    var map: Map<String, String>? = null
                    for (i in 0 until jsonArray.length()) {
                        if (jsonArray.getJSONObject(i).getString("bannerName")
                                .equals("ecranAdaugaAnunt", ignoreCase = true)
                        ) {
                            map = mapOf(
                                "bannerName" to jsonArray.getJSONObject(i)
                                    .optString("bannerName"),
                                "bannerImage" to jsonArray.getJSONObject(i)
                                    .optString("bannerImage"),
                                "bannerUrl" to jsonArray.getJSONObject(i).optString("bannerUrl"),
                                "bannerAction" to jsonArray.getJSONObject(i)
                                    .optString("bannerAction"),
                            )
                        }
                    }
                    if (map != null) {
                        showSpecialBanner(map)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun failure(error: Exception) {
                error.printStackTrace()
            }
        }
        // The banner request is sent with an empty filter map.
        val filtersMap: HashMap<String, String> = HashMap()
        App.mApiInstance.loadBanner(filtersMap, callback)
    }

    /**
     * The image appears only when bannerImage is non-empty. A click listener is attached whenever
     * bannerUrl is a string, but it opens the web view only for a non-empty URL. A non-empty
     * bannerAction shows a fixed HTML subtitle, and tapping it opens bannerAction in the web view.
     */
    fun showSpecialBanner(data: Map<String, Any?>) {
        val bannerUrl = data["bannerImage"] as? String
        if (bannerUrl != null && bannerUrl.isNotEmpty()) {
            banner.visibility = View.VISIBLE
            ImageLoaderUtils.loadImage(requireContext(), bannerUrl, banner, false)
        }
        val bannerTarget = data["bannerUrl"] as? String
        if (bannerTarget != null) {
            banner.setOnClickListener {
                if (bannerTarget.isNotEmpty()) {
                    SimpleWebViewActivityStarter
                        .build()
                        .startSimpleWebViewActivity(
                            requireActivity(),
                            bannerTarget,
                            true
                        )
                }
            }
        }
        val bannerAction = data["bannerAction"] as? String
        if (bannerAction != null && bannerAction.isNotEmpty()) {
            val bannerText = "Vezi <a href>aici</a> regulamentul campaniei."
            bannerSubtitle.visibility = View.VISIBLE
            bannerSubtitle.text =
                HtmlCompat.fromHtml(bannerText, HtmlCompat.FROM_HTML_MODE_COMPACT)
            bannerSubtitle.setOnClickListener {
                SimpleWebViewActivityStarter
                    .build()
                    .startSimpleWebViewActivity(
                        requireActivity(),
                        bannerAction,
                        true
                    )
            }
        }
    }

    /**
     * Push messages are ignored by this screen.
     */
    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {

    }

}
