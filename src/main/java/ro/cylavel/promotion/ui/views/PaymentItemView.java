/*
 * Renders one selectable payment option row (title, tinted icon, optional price and a radio-style
 * check) and keeps it in step with a shared Promotion model. A setContent overload binds the row
 * once, adds a refresh callback to a caller-owned list, and puts one click handler on both the row
 * and the radio button. A click either selects the payment on the Promotion and fires the
 * all-views listener, or hands the payment to a select listener. Each bind or refresh applies
 * checked colors first and disabled colors second, so the disabled styling wins, while setSelected
 * separately animates margins, elevation, check size and alpha over 300 ms.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionPayment;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateViewsListener;

public class PaymentItemView extends RelativeLayout {
    private ConstraintLayout mPaymentWrapper;
    private AppCompatRadioButton mCheckView;
    private ImageView mPaymentTypeIconImageView;
    private TextView mPaymentTypeTitleTextView;
    private TextView mPriceView;

    /**
     * When true, changeDisableStatus greys the row and disables the radio button whatever the
     * payment's own disabled flag says; it is read only when a bind or refresh runs, so set it
     * before setContent.
     */
    public boolean isForDemo = false;

    public PaymentItemView(Context context) {
        super(context);
        init();
    }

    public PaymentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaymentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates into this view itself, so the children looked up below are descendants of this
        // layout; a lookup returns null if the layout lacks the id, which is why the binding code
        // checks them.
        inflate(getContext(), R.layout.promo_payment_type, this);
        mPaymentWrapper = findViewById(R.id.promo_payment_wrapper);
        mCheckView = findViewById(R.id.promo_payment_check);
        mPaymentTypeIconImageView = findViewById(R.id.promo_payment_icon);
        mPaymentTypeTitleTextView = findViewById(R.id.promo_payment_title);
        mPriceView = findViewById(R.id.promotion_payment_price_view);

        if (mCheckView != null) {
            // ColorStateList takes the first state set that matches, so an unchecked button is
            // tinted grey and a checked one takes the check color.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked}  // checked
                    },
                    new int[]{
                            ResourcesCompat.getColor(getResources(), R.color.grey, null),
                            ResourcesCompat.getColor(getResources(), R.color.check_promotion_button_color, null)
                    }
            );

            mCheckView.setSupportButtonTintList(colorStateList);
        }
    }

    public void setContent(final Promotion promotion, final PromotionPayment promotionPayment, final PromotionUpdateViewsListener promotionUpdateAllViewsListener, ArrayList<PromotionUpdateSpecificViewListener> updateViewsListenersArray) {
        if (mPaymentTypeTitleTextView != null) {
            // The title match ignores case but the icon switch below is case-sensitive, so a type
            // such as "Account" gets the suffixed title but keeps whatever icon the layout had.
            if (promotionPayment.getType().equalsIgnoreCase("account")) {
                mPaymentTypeTitleTextView.setText(promotionPayment.getTitle() + " " + "Marketplace.example");
            } else {
                mPaymentTypeTitleTextView.setText(promotionPayment.getTitle());
            }

        }
        if (mPaymentTypeIconImageView != null) {
            // Types other than account, card or sms leave the icon untouched, and a card or sms
            // drawable that fails to load sets nothing; updateCheckedButtonView then sets the
            // ImageView's own color filter right after.
            switch (promotionPayment.getType()) {
                case "account":

                    mPaymentTypeIconImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_logo_promo_32dp, null));
                    mPaymentTypeIconImageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.payment_icon_color, null), PorterDuff.Mode.SRC_IN);
                    break;
                case "card": {
                    final Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_plata_card_b2c_ljm, null);
                    if (icon != null) {
                        icon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.payment_icon_color, null), PorterDuff.Mode.SRC_IN);
                        mPaymentTypeIconImageView.setImageDrawable(icon);
                    }
                }
                break;
                case "sms": {
                    final Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_plata_sms_b2c_ljm, null);
                    if (icon != null) {
                        icon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.payment_icon_color, null), PorterDuff.Mode.SRC_IN);
                        mPaymentTypeIconImageView.setImageDrawable(icon);
                    }
                }
                break;
            }

        }

        // Order matters: the checked styling paints white or primary colors, then
        // changeDisableStatus repaints disabled rows in primaryLighter; swapping the calls would
        // let the checked colors hide the disabled look.
        updateCheckedButtonView(promotionPayment);
        updatePrice(promotion.getTotalAmount(promotionPayment.getType()));
        changeDisableStatus(promotionPayment);

        //listener that refreshes this view when the promotion changes
        final PromotionUpdateSpecificViewListener updateViewsListener = new PromotionUpdateSpecificViewListener() {
            @Override
            public void updateView() {
                updateCheckedButtonView(promotionPayment);
                updatePrice(promotion.getTotalAmount(promotionPayment.getType()));
                changeDisableStatus(promotionPayment);
            }
        };

        // Each call appends another callback, so binding the same view twice leaves two entries in
        // the caller's list; a null list skips registration.
        if (updateViewsListenersArray != null) {
            updateViewsListenersArray.add(updateViewsListener);
        }

        //onClick listener on payment type
        final OnClickListener onClickListener = view -> {
            promotion.selectPromotionPayment(promotionPayment);

            //call updateViewsListener
            if (promotionUpdateAllViewsListener != null) {
                promotionUpdateAllViewsListener.updateViews();
            }
        };
        // Without the same handler on the radio button, a tap on the button would toggle the
        // button alone and never reach the model.
        setOnClickListener(onClickListener);
        mCheckView.setOnClickListener(onClickListener);
    }

    /**
     * Variant without a Promotion: no price is shown, the refresh re-reads only checked and
     * disabled state, and selection is handed to selectListener.
     */
    public void setContent(final PromotionPayment promotionPayment, final PaymentItemViewSelectListener selectListener, ArrayList<PromotionUpdateSpecificViewListener> updateViewsListenersArray) {
        if (mPaymentTypeTitleTextView != null) {
            if (promotionPayment.getType().equalsIgnoreCase("account")) {
                mPaymentTypeTitleTextView.setText(promotionPayment.getTitle() + " " + "Marketplace.example");
            } else {
                mPaymentTypeTitleTextView.setText(promotionPayment.getTitle());
            }

        }
        if (mPaymentTypeIconImageView != null) {
            switch (promotionPayment.getType()) {
                case "account":

                    mPaymentTypeIconImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_logo_promo_32dp, null));
                    mPaymentTypeIconImageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.payment_icon_color, null), PorterDuff.Mode.SRC_IN);
                    break;
                case "card": {
                    final Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_plata_card_b2c_ljm, null);
                    if (icon != null) {
                        icon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.payment_icon_color, null), PorterDuff.Mode.SRC_IN);
                        mPaymentTypeIconImageView.setImageDrawable(icon);
                    }
                }
                break;
                case "sms": {
                    final Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_plata_sms_b2c_ljm, null);
                    if (icon != null) {
                        icon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.payment_icon_color, null), PorterDuff.Mode.SRC_IN);
                        mPaymentTypeIconImageView.setImageDrawable(icon);
                    }
                }
                break;
            }

        }

        updateCheckedButtonView(promotionPayment);
        changeDisableStatus(promotionPayment);

        final PromotionUpdateSpecificViewListener updateViewsListener = () -> {
            updateCheckedButtonView(promotionPayment);
            changeDisableStatus(promotionPayment);
        };

        if (updateViewsListenersArray != null) {
            updateViewsListenersArray.add(updateViewsListener);
        }

        //onClick listener on payment type
        final View.OnClickListener onClickListener = view -> selectListener.onPaymentSelected(promotionPayment);
        setOnClickListener(onClickListener);
        mCheckView.setOnClickListener(onClickListener);
    }

    /**
     * Uses a default-locale DecimalFormat that omits a trailing separator and keeps at most three
     * fraction digits, then turns commas into dots; for example 12.0 shows as 12 and 12,5 as 12.5
     * inside euro_price. Zero or negative amounts hide the view with GONE instead.
     */
    public void updatePrice(final float totalAmount) {
        if (mPriceView != null) {
            DecimalFormat df = new DecimalFormat();
            df.setDecimalSeparatorAlwaysShown(false);

            if (totalAmount <= 0) {
                mPriceView.setVisibility(GONE);
            } else {
                String priceString = df.format(totalAmount)
                        .replace(",", ".");
                mPriceView.setText(getContext().getString(R.string.euro_price, priceString));
                mPriceView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Copies isChecked onto the radio button and swaps colors: checked rows get a primary
     * background with white icon, title and price, unchecked rows the reverse. A null payment or
     * missing radio button leaves the row as it is.
     */
    public void updateCheckedButtonView(PromotionPayment promotionPayment) {
        if (mCheckView != null && promotionPayment != null) {
            mCheckView.setChecked(promotionPayment.isChecked());

            if (promotionPayment.isChecked()) {
                mPaymentWrapper.setBackgroundColor(getResources().getColor(R.color.primary));
                mPaymentTypeIconImageView.setColorFilter(getResources().getColor(R.color.white));
                mPaymentTypeTitleTextView.setTextColor(getResources().getColor(R.color.white));
                mPriceView.setTextColor(getResources().getColor(R.color.white));
            } else {
                mPaymentWrapper.setBackgroundColor(getResources().getColor(R.color.white));
                mPaymentTypeIconImageView.setColorFilter(getResources().getColor(R.color.primary));
                mPaymentTypeTitleTextView.setTextColor(getResources().getColor(R.color.primary));
                mPriceView.setTextColor(getResources().getColor(R.color.primary));
            }
        }
    }

    /**
     * Drives only the selection animation and leaves the radio button's checked state alone:
     * selected rows go to the selected margin, elevation 15 and alpha 1, unselected rows to the
     * unselected margin, elevation 5 and alpha 0.4.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            updateWrapper(R.dimen.package_promo_side_margin_selected, 15);
            updateCheckIcon(R.dimen.payment_check_image_selected, 1f);
        } else {
            updateWrapper(R.dimen.package_promo_side_margin_unselected, 5);
            updateCheckIcon(R.dimen.payment_check_image_unselected, 0.4f);
        }
    }

    /**
     * Each frame reads the current width and alpha back from the views and moves a fraction of the
     * remaining gap, so progress compounds across frames and lands on the target at time 1; for
     * example 40 px toward 60 px at time 0.5 gives 50. Width and height get the same value.
     */
    private void updateCheckIcon(final int dimenRes, final float deltaAlpha) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int fromValue = mCheckView.getLayoutParams().width;
                // getDimension already returns pixels.
                int toValue = (int) getResources().getDimension(dimenRes);

                int value = (int) (fromValue + (toValue - fromValue) * interpolatedTime);

                float transparency = mCheckView.getAlpha();
                float valueTransparency = transparency + (deltaAlpha - transparency) * interpolatedTime;

                mCheckView.getLayoutParams().width = value;
                mCheckView.getLayoutParams().height = value;

                mCheckView.setAlpha(valueTransparency);
                mPaymentTypeIconImageView.setAlpha(valueTransparency);

                mCheckView.requestLayout();
                mPaymentTypeIconImageView.requestLayout();
            }
        };

        a.setDuration(300);
        mCheckView.startAnimation(a);
    }

    /**
     * Same compounding interpolation as updateCheckIcon, applied to the wrapper's side margins
     * (read from leftMargin) and its elevation; the cast requires the wrapper's parent to be a
     * RelativeLayout.
     */
    private void updateWrapper(final int dimenId, final int elevation) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPaymentWrapper.getLayoutParams();
                int finalMarginPixel = (int) getResources().getDimension(dimenId);

                int newMargin = (int) (layoutParams.leftMargin
                        + (finalMarginPixel - layoutParams.leftMargin) * interpolatedTime);

                // Start and end margins exist from API 17 and are written along with left and
                // right, so rows laid out right to left get the same margin; elevation below needs
                // API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.setMarginEnd(newMargin);
                    layoutParams.setMarginStart(newMargin);
                }

                layoutParams.setMargins(newMargin, layoutParams.topMargin, newMargin, layoutParams.bottomMargin);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    float elev = mPaymentWrapper.getElevation();
                    float delta = elevation - elev;

                    mPaymentWrapper.setElevation(elev + delta*interpolatedTime);
                }

                mPaymentWrapper.setLayoutParams(layoutParams);
                mPaymentWrapper.requestLayout();
            }
        };

        a.setDuration(300);
        mPaymentWrapper.startAnimation(a);
    }

    /**
     * A disabled payment, or any row when isForDemo is set, gets primaryLighter icon, title and
     * price and an unchecked, disabled radio button. An enabled payment returns without changes,
     * so the colors from updateCheckedButtonView stay.
     */
    public void changeDisableStatus(PromotionPayment promotionPayment) {
        if (promotionPayment == null) {
            return;
        }

        if (promotionPayment.isDisabled() || isForDemo) {
            if (mPaymentTypeIconImageView != null) {
                mPaymentTypeIconImageView.setColorFilter(
                        ResourcesCompat.getColor(getResources(), R.color.primaryLighter, null),
                        PorterDuff.Mode.SRC_IN
                );
            }
            if (mPaymentTypeTitleTextView != null) {
                mPaymentTypeTitleTextView.setTextColor(
                        ResourcesCompat.getColor(getResources(), R.color.primaryLighter, null)
                );
            }
            if (mCheckView != null) {
                mCheckView.setEnabled(false);
                mCheckView.setChecked(false);
            }
            if (mPriceView != null) {
                mPriceView.setTextColor(
                        ResourcesCompat.getColor(getResources(), R.color.primaryLighter, null)
                );
            }
        }
    }
}
