/*
 * Supplies the add-ad screen's styles and colors, binds the currency view and makes it a two-way
 * currency toggle.
 */
package ro.cylavel.ads.ui.fragments

import android.view.View

import ro.cylavel.R

abstract class BaseAddAdFragment : FlavourBaseBaseAddAdFragment() {

    override fun getEditTextHintStyle(): Int {
        return R.style.Text_Primary
    }

    override fun getBottomButtonDrawable(): Int {
        return R.drawable.border_bottom_button
    }

    override fun getElementsColor(): Int {
        return R.color.accent
    }

    override fun initCurrencyView(rootView: View) {
        currencyInput = rootView.findViewById(R.id.currency)
    }

    override fun initCurrency() {
        // Needs currencyInput from initCurrencyView. A tap stores and shows the other currency:
        // "eur" becomes "lei" and anything else becomes "eur". An empty value first takes the
        // default, so with "lei" as default the first tap gives "eur".
        currencyInput.setOnClickListener {
            if (currencyInput.isEnabled) {
                var currency = mParams.get("currency")
                if (currency == null || currency.isEmpty()) {
                    currency = defaultCurrencyValue
                }
                currency = if (currency == "eur") "lei" else "eur"
                mParams.put("currency", currency)
                updateCurrencyInput(currency)
            }
        }
    }

    override fun initExtraVerticalFeatures(rootView: View) {}

    override fun resumeExtraVerticalFeatures() {

    }

    override fun treatBottomExtraForActions() {

    }
}
