/*
 * Reports which payment option the user picked.
 */
package ro.cylavel.promotion.ui.views;

import ro.cylavel.promotion.data.models.PromotionPayment;

public interface PaymentItemViewSelectListener {
    void onPaymentSelected(PromotionPayment promotionPayment);
}
