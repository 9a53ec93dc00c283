/*
 * Shows one bundle tip entry, made of a round icon, a count and a title, styled from a
 * PromoBundle.PromotionType: active types keep their own background color with a white title and
 * gold count, and all others are greyed.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ro.cylavel.R;
import ro.cylavel.promotion.data.models.PromoBundle;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.views.RoundIconWithBackground;

public class PromoBundleTipViewItem extends LinearLayout {
    private RoundIconWithBackground mIcon;
    private TextView mCount;
    private TextView mTitle;

    public PromoBundleTipViewItem(Context context) {
        super(context);
        init();
    }

    public PromoBundleTipViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromoBundleTipViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.promo_bundle_tip_item_view, this);
        mIcon = findViewById(R.id.promo_bundle_tip_icon);
        mCount = findViewById(R.id.promo_bundle_tip_bonus);
        mTitle = findViewById(R.id.promo_bundle_tip_title);
    }

    public void setContent(PromoBundle.PromotionType type) {
        int titleColor;
        int bonusColor;

        // The status match is exact and case-sensitive, so any other value takes the grey branch.
        // titleColor and bonusColor hold resource ids resolved only when applied, while bgColor is
        // resolved here.
        boolean active = type.getStatus().equals("active");

        int bgColor;
        if (active) {
            bgColor = ResourcesCompat.getColor(getResources(), type.getBackgroundColor(), null);
            titleColor = R.color.white;
            bonusColor = R.color.gold;
        } else {
            bgColor = ResourcesCompat.getColor(getResources(), R.color.grey, null);
            titleColor = R.color.grey;
            bonusColor = R.color.grey;
        }


        if (mTitle != null) {
            mTitle.setText(type.getTitle());
            mTitle.setTextColor(ResourcesCompat.getColor(getResources(), titleColor, null));
        }

        if (mCount != null) {
            mCount.setText(type.getCount());
            mCount.setTextColor(ResourcesCompat.getColor(getResources(), bonusColor, null));
        }

        // The icon is inset by 5 dp on every side, converted with Utils.dpToPx, inside a round
        // background of bgColor.
        if (mIcon != null) {
            int padding = Utils.dpToPx(5);

            mIcon.setIconMargins(padding, padding, padding, padding);
            mIcon.setRealRoundBackgroundColor(bgColor);
            mIcon.setIconFromDrawable(ResourcesCompat.getDrawable(getResources(), type.getIcon(), null));
        }
    }
}
