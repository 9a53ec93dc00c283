/*
 * Renders one selectable bundle card in a promotion package list: title, icon, power label, an
 * optional struck-through old price, the current price and a check icon. setContent binds it to a
 * shared Promotion and registers a refresh callback in a caller-owned list. A tap selects this
 * bundle within its package on the model, then notifies the all-views listener. The price and its
 * color depend on the payment currently selected on the Promotion, which is why each refresh
 * recomputes them.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.promotion.data.models.PromoBundle;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateViewsListener;

public class PromoBundleViewItem extends LinearLayout {
    private TextView mPowerView;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mOldPrice;
    private TextView mPrice;
    private ImageView mCheckIcon;

    public PromoBundleViewItem(Context context) {
        super(context);
        init();
    }

    public PromoBundleViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromoBundleViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.promo_bundle_pack_view_item, this);
        mPowerView = findViewById(R.id.power_view);
        mIcon = findViewById(R.id.promo_bundle_pack_icon);
        mTitle = findViewById(R.id.promo_bundle_pack_title);
        mOldPrice = findViewById(R.id.promo_bundle_pack_old_price);
        mPrice = findViewById(R.id.promo_bundle_pack_price);
        mCheckIcon = findViewById(R.id.promo_bundle_pack_check_icon);
    }

    public void setContent(final Promotion promotion, final PromotionPackage promotionPackage, final PromoBundle promoBundle, final PromotionUpdateViewsListener promotionUpdateViewsListener, ArrayList<PromotionUpdateSpecificViewListener> updateViewsListenersArray) {
        if (mTitle != null) {
            mTitle.setText(promoBundle.getTitle());
        }

        if (mIcon != null) {
            mIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), promoBundle.getIcon(), null));
        }

        if (mPowerView != null) {
            mPowerView.setText(promoBundle.getPromoPower());
        }

        if (mOldPrice != null) {
            // An empty old price makes the view INVISIBLE, not GONE, so it keeps its space in the
            // layout. The strike-through flag is OR'd into the existing paint flags so flags
            // already set on the view are kept.
            if (promoBundle.getOldPrice().isEmpty()) {
                mOldPrice.setVisibility(View.INVISIBLE);
            } else {
                mOldPrice.setVisibility(View.VISIBLE);
                String priceString = getContext().getString(R.string.euro_price, promoBundle.getOldPrice());
                mOldPrice.setText(priceString);
                mOldPrice.setPaintFlags(mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }


        updateCheckState(promoBundle.isChecked());
        updatePrice(promotion, promoBundle);

        // Recomputes check state and price from the model each time; every setContent call adds
        // another callback to the list.
        final PromotionUpdateSpecificViewListener updateViewsListener = new PromotionUpdateSpecificViewListener() {
            @Override
            public void updateView() {
                updateCheckState(promoBundle.isChecked());
                updatePrice(promotion, promoBundle);
            }
        };

        if (updateViewsListenersArray != null) {
            updateViewsListenersArray.add(updateViewsListener);
        }

        // Only the model changes here; this card's check icon and price update when its refresh
        // callback runs.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                promotion.selectPromotionPackage(promotionPackage, promoBundle);

                //call updateViewsListener
                if (promotionUpdateViewsListener != null) {
                    promotionUpdateViewsListener.updateViews();
                }
            }
        });
    }

    /**
     * The amount comes from getNormalPrice for the selected payment, and isPriceReduced picks red
     * over grayText; both price views must exist or nothing updates. The comma-to-dot swap runs on
     * the whole euro_price string, so 9,5 from a comma-decimal locale ends up as 9.5.
     */
    private void updatePrice(Promotion promotion, PromoBundle promoBundle) {
        if (mPrice != null && mOldPrice != null) {
            DecimalFormat df = new DecimalFormat();
            df.setDecimalSeparatorAlwaysShown(false);

            float normalPrice = promoBundle.getNormalPrice(promotion.getSelectedPromotionPayment());
            String priceString = getContext().getString(R.string.euro_price, df.format(normalPrice))
                    .replace(",", ".");
            mPrice.setText(priceString);
            if (promoBundle.isPriceReduced(promotion.getSelectedPromotionPayment())) {
                mPrice.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red, null));
            } else {
                mPrice.setTextColor(ResourcesCompat.getColor(getResources(), R.color.grayText, null));
            }
        }
    }

    /**
     * Checked cards get the round primary check tinted with the check color, and if that drawable
     * fails to load the previous image stays; unchecked cards get the plain uncheck drawable,
     * untinted.
     */
    private void updateCheckState(boolean checked) {
        if (checked) {
            final Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_round_primary_check, null);
            if (icon != null) {
                icon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.check_promotion_button_color, null), PorterDuff.Mode.SRC_IN);
                mCheckIcon.setImageDrawable(icon);
            }

        } else {
            mCheckIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_round_uncheck, null));
        }
    }
}
