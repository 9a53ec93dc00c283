/*
 * Shows the optional cross-site add-on for a promotion package as a checkbox, a subtitle ending in
 * a highlighted site name, the child's normal price struck through and the add-on price.
 * setContent picks the site color and fills prices, visibility and checked state. It also
 * registers a refresh listener in the shared list and routes clicks to
 * Promotion.selectCommonPromotion, followed by the screen-wide update. The view hides itself
 * unless the package offers the add-on and one of its children is selected. Prices come from the
 * selected child, or from the first child before any is chosen.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionChildPackage;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.data.models.PromotionPayment;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateViewsListener;

public class CommonPromotionItemView extends RelativeLayout {

    private RelativeLayout mWrapper;
    private TextView mSubtitleTextView;
    private TextView mNormalPriceTextView;
    private TextView mDiffPriceTextView;
    private AppCompatCheckBox mCheckBox;
    private int mWebsiteColor;

    public CommonPromotionItemView(Context context) {
        super(context);
        init(context);
    }

    public CommonPromotionItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonPromotionItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.common_promotion_item_view, this);
        mWrapper = findViewById(R.id.common_promotion_wrapper);
        mSubtitleTextView = findViewById(R.id.common_promotion_subtitle);
        mNormalPriceTextView = findViewById(R.id.common_promotion_normal_price);
        mDiffPriceTextView = findViewById(R.id.common_promotion_diff_price);
        mCheckBox = findViewById(R.id.check_common_promotion);
    }

    public void setContent(final PromotionPackage promotionPackage, final Promotion promotion,
                           final PromotionUpdateViewsListener promotionUpdateViewsListener,
                           @Nullable ArrayList<PromotionUpdateSpecificViewListener> updateViewsListenersArray) {
        // A null package leaves the view with its layout defaults and no listeners.
        if (promotionPackage == null) {
            return;
        }

        // All binding sits inside this check, including prices, visibility and both click
        // handlers, so without a subtitle view nothing is wired.
        if (mSubtitleTextView != null) {
            // "instant" packages are renewals, every other package is a promotion
            int subtitleRes = !promotionPackage.getName().equals("instant")
                    ? R.string.common_promotion_switch : R.string.common_renew_switch;
            // The trailing space separates the subtitle text from the site label appended further
            // down.
            String subtitleText = getContext().getString(subtitleRes) + " ";
            String commonSiteLabel = promotionPackage.getCommonSiteLabel();
            // The label must be non-null, because switching on a null string throws; any label not
            // listed gets the main site color.
            switch (commonSiteLabel) {
                case "Cylavel.ro": {
                    mWebsiteColor = R.color.main_cylavel;
                    break;
                }
                case "JobZZ.ro": {
                    mWebsiteColor = R.color.main_jobzz;
                    break;
                }
                case "CarZZ.ro": {
                    mWebsiteColor = R.color.main_carzz;
                    break;
                }
                case "HomeZZ.ro": {
                    mWebsiteColor = R.color.main_homezz;
                    break;
                }
                default: {
                    mWebsiteColor = R.color.main_cylavel;
                }
            }
            updatePrice(promotionPackage, promotion);
            updateVisibility(promotionPackage);
            updateCheckedStatus(promotionPackage);
            // Refreshes visibility, price and checked state from the current model each time it
            // runs, not from values captured at bind time.
            PromotionUpdateSpecificViewListener updateSpecificViewListener = new PromotionUpdateSpecificViewListener() {
                @Override
                public void updateView() {
                    updateVisibility(promotionPackage);
                    updatePrice(promotionPackage, promotion);
                    updateCheckedStatus(promotionPackage);
                }
            };

            if (updateViewsListenersArray != null) {
                updateViewsListenersArray.add(updateSpecificViewListener);
            }

            // One handler serves both the checkbox and the wrapper, so tapping either one selects
            // the add-on for this package and then calls the screen-wide update.
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    promotion.selectCommonPromotion(promotionPackage);
                    if (promotionUpdateViewsListener != null) {
                        promotionUpdateViewsListener.updateViews();
                    }
                }
            };
            mCheckBox.setOnClickListener(onClickListener);
            mWrapper.setOnClickListener(onClickListener);
            subtitleText = subtitleText + commonSiteLabel;
            // SPANNABLE makes getText return a Spannable, which the cast on the next line relies
            // on.
            mSubtitleTextView.setText(subtitleText, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) mSubtitleTextView.getText();
            // The label is the tail of the text: a 10-character subtitle plus the space gives 11
            // characters, and the label "JobZZ.ro" adds 8, so start = 19 - 8 = 11 and end = 19,
            // which covers only the label.
            int start = subtitleText.length() - commonSiteLabel.length();
            int end = start + commonSiteLabel.length();

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), mWebsiteColor, null));
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            // EXCLUSIVE_EXCLUSIVE keeps the color and the bold style from spreading to text
            // inserted at either edge of the label.
            spannable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void updatePrice(PromotionPackage promotionPackage, Promotion promotion) {
        if (promotionPackage != null && promotion != null) {
            PromotionPayment selectedPromotionPayment = promotion.getSelectedPromotionPayment();
            // Without a selected payment there is no price to show, and the price views keep their
            // previous text.
            if (selectedPromotionPayment == null) {
                return;
            }
            PromotionChildPackage selectedChildPackage;
            // Before any child is chosen the first child is used, so the package needs at least
            // one child; get(0) throws on an empty list.
            if (promotionPackage.isChildSelected()) {
                selectedChildPackage = promotionPackage.getSelectedChildPackage();
            } else {
                selectedChildPackage = promotionPackage.getPromotionChildrenPackages().get(0);
            }
            if (selectedChildPackage == null) {
                return;
            }

            if (mNormalPriceTextView != null) {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setDecimalSeparatorAlwaysShown(false);
                // Formatted like the child tiles, with no separator for whole amounts and commas
                // turned into dots; the strike-through sets it apart from the add-on price beside
                // it.
                String normalPrice = decimalFormat.format(selectedChildPackage.getNormalPrice(selectedPromotionPayment)).replace(",", ".") + getContext().getString(R.string.euroSymbol);
                mNormalPriceTextView.setText(normalPrice);
                mNormalPriceTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (mDiffPriceTextView != null) {
                // Built by plain string concatenation, not with the DecimalFormat used above, so
                // the text follows the value's own string form.
                String diffPrice = selectedChildPackage.getCommonPrice(selectedPromotionPayment) + getContext().getString(R.string.euroSymbol);
                mDiffPriceTextView.setText(diffPrice);
            }
        }
    }

    public void updateCheckedStatus(@NonNull PromotionPackage promotionPackage) {
        if (promotionPackage != null) {
            // The checkbox shows the model's add-on flag, not simply the result of the last tap.
            boolean isChecked = promotionPackage.isCommonChecked();
            mCheckBox.setChecked(isChecked);
            if (isChecked) {
                updateWrapper(R.dimen.package_promo_side_margin_selected, 15);
            } else {
                updateWrapper(R.dimen.package_promo_side_margin_unselected, 5);
            }
        }
    }

    private void updateWrapper(final int dimension, final int elevation) {
    }

    private void updateVisibility(@NonNull PromotionPackage promotionPackage) {
        // GONE rather than INVISIBLE, so the hidden view takes no space; it comes back on the next
        // refresh once both conditions hold.
        boolean isVisible = promotionPackage.hasCommonPromotion()
                && promotionPackage.isChildSelected();
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
