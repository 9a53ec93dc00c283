/*
 * Sets up the price and currency inputs of the ad form. The category id decides whether the price
 * field shows and whether it is labelled as salary or price. The currency is taken from mParams,
 * with a fixed default when it is missing or empty.
 */
package ro.cylavel.ads.ui.fragments

import android.view.View

import ro.cylavel.R
import ro.cylavel.categories.data.model.Category
import ro.cylavel.categories.ui.activities.CategoriesActivity

class ModifyAdFragment : FlavourBaseModifyAdFragment() {

    override fun setPriceInput() {

        // The id comes from mParams first, then from a Category object in mSpecialFields, and is
        // otherwise 0; a null Category also gives 0. Integer.valueOf throws if the mParams value
        // is not a number.
        val categoryId : Int = if (mParams.containsKey("category")) {
            Integer.valueOf(mParams["category"])
        } else if (mSpecialFields.containsKey("category")) {
            val category : Category? = mSpecialFields["category"] as Category?
            category?.id ?: 0
        } else {
            0
        }
        // 14 and 15 are the job categories, 62 has no price
        when (categoryId) {
            14, 15 -> {
                priceWrapper.visibility = View.VISIBLE
                priceLabel.text = getString(R.string.salary)
            }
            62 -> priceWrapper.visibility = View.GONE
            // An id of 0 (no category) and any id not listed above both show the price field with
            // the plain price label.
            0 -> {
                priceWrapper.visibility = View.VISIBLE
                priceLabel.text = getString(R.string.price)
            }
            else -> {
                priceWrapper.visibility = View.VISIBLE
                priceLabel.text = getString(R.string.price)
            }
        }
    }

    override fun getCategoryActivityClass(): Class<*> {
        return CategoriesActivity::class.java
    }

    override fun getDefaultCurrencyValue(): String {
        return "lei"
    }

    /**
     * A null mParams gives the default, and a missing or empty currency in mParams also falls back
     * to it. For example, a currency of "" becomes "lei", so updateCurrencyInput never gets null
     * or an empty string.
     */
    override fun setCurrencyValueInView() {
        val receivedCurrencyValue = if (mParams != null) {
            mParams["currency"]
        } else {
            this.defaultCurrencyValue
        }
        updateCurrencyInput(if (receivedCurrencyValue.isNullOrEmpty()) this.defaultCurrencyValue else receivedCurrencyValue)
    }
}
