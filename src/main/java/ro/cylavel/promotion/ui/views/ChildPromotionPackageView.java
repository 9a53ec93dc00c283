/*
 * Renders one selectable child option of a promotion package as a rounded tile with a title and a
 * euro price. setContent binds the tile to the shared Promotion model. A click asks the model to
 * select this child under its parent package and then calls the screen-wide update listener. A
 * per-tile listener, added to the shared list, re-reads the checked flag and the price so the tile
 * can follow changes made elsewhere. The price depends on the payment currently selected in the
 * Promotion.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionChildPackage;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateViewsListener;

public class ChildPromotionPackageView extends LinearLayout {

    private LinearLayout mContainer;
    private TextView mTitleView;
    private TextView mPriceView;

    public ChildPromotionPackageView(Context context) {
        super(context);
        init(context);
    }

    public ChildPromotionPackageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChildPromotionPackageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates into this view itself, so the layout's views become its children; every constructor
     * calls this, so the three fields are set before setContent.
     */
    private void init(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.new_promotion_child_item_view_layout, this);
        mContainer = findViewById(R.id.container);
        mTitleView = findViewById(R.id.child_package_title_view);
        mPriceView = findViewById(R.id.child_package_price_view);
    }

    public void setContent(final Promotion promotion, final PromotionChildPackage promotionChildPackage,
                           final PromotionPackage promotionPackage,
                           final PromotionUpdateViewsListener promotionUpdateViewsListener,
                           @Nullable ArrayList<PromotionUpdateSpecificViewListener> updateViewsListenersArray) {
        // A null child leaves the tile unbound, with no text, no listener registration and no
        // click handler.
        if (promotionChildPackage == null) {
            return;
        }
        if (mTitleView != null && promotionChildPackage.getTitle() != null) {
            mTitleView.setText(promotionChildPackage.getTitle());
        }
        updatePrice(promotion, promotionChildPackage);
        updateCheckedButtonView(promotionChildPackage.isChecked());

        // Captures the model objects themselves, so each later call reads their current state
        // rather than values fixed at bind time.
        PromotionUpdateSpecificViewListener updateSpecificViewListener = new PromotionUpdateSpecificViewListener() {
            @Override
            public void updateView() {
                updateCheckedButtonView(promotionChildPackage.isChecked());
                updatePrice(promotion, promotionChildPackage);
            }
        };

        if (updateViewsListenersArray != null) {
            updateViewsListenersArray.add(updateSpecificViewListener);
        }

        // The click does not restyle the tile directly; it changes the model and leaves redrawing
        // to the update listeners.
        ChildPromotionPackageView.this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                promotion.selectPromotionPackage(promotionPackage, promotionChildPackage);
                if (promotionUpdateViewsListener != null) {
                    promotionUpdateViewsListener.updateViews();
                }
            }
        });
    }

    private void updatePrice(Promotion promotion, @NonNull PromotionChildPackage promotionChildPackage) {
        if (mPriceView!=null) {
            // With the default pattern a whole price prints without a separator, e.g. 10.0 gives
            // "10", and the replace turns a locale decimal comma such as "12,5" into "12.5".
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setDecimalSeparatorAlwaysShown(false);
            // The price comes from the payment option selected in the Promotion, so it must be
            // recomputed whenever that selection changes.
            float price = promotionChildPackage.getNormalPrice(promotion.getSelectedPromotionPayment());
            String formattedPrice = getContext().getString(R.string.euro_price, decimalFormat.format(price)).replace(",", ".");
            mPriceView.setText(formattedPrice);
        }
    }

    /**
     * Uses the three views without null checks, so it relies on init having found them. Checked
     * gives a primary background with white title and price; unchecked gives a white bordered
     * background, a black title and a primary-colored price.
     */
    public void updateCheckedButtonView(boolean isChecked) {
        int primaryColor = ResourcesCompat.getColor(getResources(), R.color.primary, null);
        int white = ResourcesCompat.getColor(getResources(), R.color.white, null);
        int black = ResourcesCompat.getColor(getResources(), R.color.black, null);
        if (isChecked) {
            mContainer.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_background_primary, null));
            mTitleView.setTextColor(white);
            mPriceView.setTextColor(white);
        } else {
            mContainer.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_background_white_border_gray, null));
            mTitleView.setTextColor(black);
            mPriceView.setTextColor(primaryColor);
        }
    }
}
