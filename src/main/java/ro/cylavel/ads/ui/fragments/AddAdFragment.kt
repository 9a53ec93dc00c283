/*
 * Fills in the add-ad screen's hooks: the category picker activity, "lei" as default currency,
 * which price fields to show per category, and when a draft must be saved. After the view is
 * created it binds two banner views and asks the API for banner data. The callback parses the
 * JSON, picks the entry for this screen and hands it to showSpecialBanner, which shows the image
 * and wires taps to an in-app web view.
 */
package ro.cylavel.ads.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.google.firebase.messaging.RemoteMessage

import java.util.HashMap

import org.json.JSONObject

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.categories.data.model.Category
import ro.cylavel.categories.ui.activities.SuggestedCategoriesActivity
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.network.ImageLoaderUtils
import ro.cylavel.webviews.ui.utils.SimpleWebViewActivityStarter

class AddAdFragment : FlavourBaseAddAdFragment() {

    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {}

    override fun getCategoryActivityClass(): Class<*>? {
        return SuggestedCategoriesActivity::class.java
    }

    override fun getDefaultCurrencyValue(): String {
        return "lei"
    }

    override fun getSpecificAppParams(): HashMap<String, String> {
        return HashMap()
    }

    override fun setOtherParamsForSavedAd(staticKey: String) {}

    override fun setCurrencyForSavedAd() {
        // A null mParams gives "lei". A map without a currency entry falls back to
        // getDefaultCurrencyValue, which here is also "lei".
        var currency: String? = if (mParams != null) mParams.get("currency") else "lei"
        if (currency == null) {
            currency = defaultCurrencyValue
        }

        updateCurrencyInput(currency)
    }

    /**
     * Only when mSaveAdRequired is set, it returns true if at least one of price, title,
     * description and category_id holds a non-empty value. For example, a filled title alone gives
     * 1 filled field and true, while four empty fields give false.
     */
    override fun saveAdInputsRequired(): Boolean {
        if (mSaveAdRequired) {
            val requiredFields = arrayOf("price", "title", "description", "category_id")

            var filledFields = 0

            for (requiredField in requiredFields) {
                // A missing key and an empty string both count as empty.
                val isEmpty = mParams.get(requiredField) == null || mParams.get(requiredField)!!.length == 0
                if (!isEmpty) {
                    filledFields++
                }
            }

            return filledFields > 0
        }

        return false
    }

    override fun setPriceInput() {
        // The category comes first from the category_id parameter, parsed by Integer.valueOf, so
        // it must be numeric text. Next it comes from a Category in mSpecialFields, and it is -1
        // when neither is present.
        val categoryId: Int
        if (mParams.containsKey("category_id") && mParams.get("category_id") != null) {
            categoryId = Integer.valueOf(mParams.get("category_id"))
        } else if (mSpecialFields.containsKey("category")) {
            categoryId = if ((mSpecialFields.get("category") as Category?) != null) {
                (mSpecialFields.get("category") as Category).id
            } else {
                -1
            }
        } else {
            categoryId = -1
        }

        // Nothing changes until both price views exist.
        if (priceWrapper != null && currencyInput != null) {
            if (categoryId != -1) {
                when (categoryId) {
                    14, 15 -> {
                        priceWrapper.visibility = View.VISIBLE
                        currencyInput.visibility = View.VISIBLE
                        priceLabel.text = getString(R.string.salary)
                    }
                    // Category 62 hides price and currency and leaves the label as it was.
                    62 -> {
                        priceWrapper.visibility = View.GONE
                        currencyInput.visibility = View.GONE
                    }
                    else -> {
                        priceWrapper.visibility = View.VISIBLE
                        currencyInput.visibility = View.VISIBLE
                        priceLabel.text = getString(R.string.price)
                    }
                }
            } else {
                // With no known category the plain price label is shown.
                priceWrapper.visibility = View.VISIBLE
                currencyInput.visibility = View.VISIBLE
                priceLabel.text = getString(R.string.price)
            }
        }
    }

    override fun setRequiredExtraParams() {}

    /**
     * Bound in onViewCreated before the banner request is made, so showSpecialBanner can use them.
     */
    private lateinit var banner: ImageView
    private lateinit var bannerSubtitle: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        banner = view.findViewById(R.id.banner)
        bannerSubtitle = view.findViewById(R.id.bannerSubtitle)

        loadBanner()
    }

    private fun loadBanner() {
        val callback: GenericCallback<String> = object : GenericCallback<String> {
            override fun success(result: String) {
                try {
                    val obj = JSONObject(result)
                    // If the screens array is missing, optJSONArray returns null and the call on
                    // it below throws inside this try, so the error is only printed.
                    val array = obj.optJSONArray("screens")
                    var dataItem: Map<String, String>? = null

                    // Each entry whose bannerName matches the screen key, ignoring case,
                    // overwrites dataItem, so with duplicates the last match wins. optString turns
                    // missing fields into empty strings.
                    for (i in 0 until array.length()) {
                        if (array.getJSONObject(i).getString("bannerName")
                                .equals("ecranAdaugaAnunt", ignoreCase = true)
                        ) {
                            dataItem = mapOf(
                                "bannerName" to array.getJSONObject(i).optString("bannerName"),
                                "bannerImage" to array.getJSONObject(i).optString("bannerImage"),
                                "bannerUrl" to array.getJSONObject(i).optString("bannerUrl"),
                                "bannerAction" to array.getJSONObject(i).optString("bannerAction")
                            )
                        }
                    }

                    if (dataItem != null) {
                        showSpecialBanner(dataItem)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun failure(error: Exception) {
                error.printStackTrace()
            }

        }

        // The request is sent with an empty parameter map.
        val params = HashMap<String, String>()
        App.mApiInstance.loadBanner(params, callback)
    }

    /**
     * The image shows only for a non-empty address. A click listener is set whenever bannerUrl is
     * present, but it opens the web view only for a non-empty URL, so an empty URL gives a banner
     * that ignores taps.
     */
    fun showSpecialBanner(data: Map<String, Any>) {
        val bannerImage = data["bannerImage"] as? String
        if (bannerImage != null && bannerImage.length > 0) {
            banner.visibility = View.VISIBLE
            ImageLoaderUtils.loadImage(requireContext(), bannerImage, banner, false)
        }

        val bannerUrl = data["bannerUrl"] as? String
        if (bannerUrl != null) {
            banner.setOnClickListener {
                if (bannerUrl.length > 0) {
                    val simpleWebViewActivityStarter = SimpleWebViewActivityStarter.build()
                    simpleWebViewActivityStarter.startSimpleWebViewActivity(
                        requireActivity(),
                        bannerUrl,
                        true
                    )
                }
            }
        }

        val bannerAction = data["bannerAction"] as? String
        // A non-empty bannerAction reveals the subtitle with fixed HTML text, and tapping it opens
        // bannerAction itself in the web view.
        if (bannerAction != null && bannerAction.length > 0) {
            bannerSubtitle.visibility = View.VISIBLE
            bannerSubtitle.text =
                HtmlCompat.fromHtml("Vezi <a href>aici</a> regulamentul campaniei.", HtmlCompat.FROM_HTML_MODE_COMPACT)
            bannerSubtitle.setOnClickListener {
                val simpleWebViewActivityStarter = SimpleWebViewActivityStarter.build()
                simpleWebViewActivityStarter.startSimpleWebViewActivity(requireActivity(), bannerAction, true)
            }
        }
    }

}
