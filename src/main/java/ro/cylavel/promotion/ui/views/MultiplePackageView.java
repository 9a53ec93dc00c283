/*
 * Renders one promotion package as a card with an icon, a title, a description and a row of child
 * option tiles. setContent fills the text, applies the active or pending state and picks an icon
 * by package name. It then builds one ChildPromotionPackageView per child, passing on the same
 * Promotion, screen-wide update listener and shared listener list. The list therefore gains one
 * entry for this card and one per child. Each refresh re-applies the status text.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionChildPackage;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateViewsListener;

public class MultiplePackageView extends FrameLayout {

    private CardView mCardView;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private LinearLayout mChildPackagesWrapperView;
    private ImageView mIconImageView;

    public MultiplePackageView(@NonNull Context context) {
        super(context);
        init();
    }

    public MultiplePackageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiplePackageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The inherited View.inflate attaches the layout to this frame; every constructor calls it, so
     * the fields exist before setContent.
     */
    private void init() {
        inflate(getContext(), R.layout.new_promotion_multiple_package_view, this);
        mCardView = findViewById(R.id.card);
        mTitleView = findViewById(R.id.package_title_view);
        mDescriptionView = findViewById(R.id.package_description_view);
        mIconImageView = findViewById(R.id.package_icon_imageview);
        mChildPackagesWrapperView = findViewById(R.id.child_packages_wrapper);
    }

    public void setContent(final Promotion promotion, final PromotionPackage promotionPackage,
                           PromotionUpdateViewsListener promotionUpdateViewsListener,
                           @Nullable ArrayList<PromotionUpdateSpecificViewListener> updateViewsListenersArray) {
        if (promotionPackage == null) {
            return;
        }
        String title = promotionPackage.getTitle();
        if (mTitleView != null && title != null) {
            mTitleView.setText(title);
        }
        String description = promotionPackage.getDescription();
        // A null or empty description leaves the layout's own text in place.
        if (mDescriptionView != null && description != null && !description.isEmpty()) {
            mDescriptionView.setText(description);
        }
        // Runs before the children are built, so an active or pending package already has its
        // wrapper hidden when the loop below checks the status.
        updateViewDependingOnCurrentState(promotionPackage.getCurrentStatus(), promotionPackage.getTitle());
        // Reads status and title from the package on each call, so a refresh picks up status
        // changes made in the model.
        PromotionUpdateSpecificViewListener updateSpecificViewListener = () -> {
            updateViewDependingOnCurrentState(promotionPackage.getCurrentStatus(), promotionPackage.getTitle());
            updateCheck(promotionPackage.isChildSelected());
        };

        if (updateViewsListenersArray != null) {
            updateViewsListenersArray.add(updateSpecificViewListener);
        }

        // The name must be non-null, because switching on a null string throws; any name other
        // than these three keeps the icon the layout sets.
        switch (promotionPackage.getName()) {
            case "homepage": {
                mIconImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cards_b2c, null));
                break;
            }
            case "standard": {
                mIconImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle_star_b2c, null));
                break;
            }
            case "instant": {
                mIconImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_instant_b2c, null));
                break;
            }
        }

        if (mChildPackagesWrapperView != null) {
            ArrayList<PromotionChildPackage> promotionChildrenPackages = promotionPackage.getPromotionChildrenPackages();
            // Children are appended in list order; this method only adds to the wrapper and never
            // clears it.
            for (PromotionChildPackage promotionChildPackage : promotionChildrenPackages) {
                ChildPromotionPackageView childPromotionPackageView = createChildPromotionView(promotion, promotionChildPackage,
                        promotionPackage, promotionUpdateViewsListener, updateViewsListenersArray);
                mChildPackagesWrapperView.addView(childPromotionPackageView);
                // The wrapper becomes visible only when at least one child exists. It stays
                // hidden for active or pending packages.
                String currentStatus = promotionPackage.getCurrentStatus();
                if (!"active".equals(currentStatus) && !"pending".equals(currentStatus)) {
                    mChildPackagesWrapperView.setVisibility(VISIBLE);
                }
            }
        }
        updateCheck(promotionPackage.isChildSelected());
    }

    private ChildPromotionPackageView createChildPromotionView(Promotion promotion, PromotionChildPackage promotionChildPackage, PromotionPackage promotionPackage,
                                                               PromotionUpdateViewsListener promotionUpdateViewsListener,
                                                               @Nullable ArrayList<PromotionUpdateSpecificViewListener> updateViewsListenersArray) {
        // Each tile gets centered wrap-content params, and its own setContent registers its
        // refresh listener in the same shared list.
        ChildPromotionPackageView childPromotionPackageView = new ChildPromotionPackageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        childPromotionPackageView.setLayoutParams(layoutParams);
        childPromotionPackageView.setContent(promotion, promotionChildPackage, promotionPackage,
                promotionUpdateViewsListener, updateViewsListenersArray);
        return childPromotionPackageView;
    }

    private void updateCheck(boolean isChecked) {
        ResourcesCompat.getColor(getResources(), R.color.primary, null);
        ResourcesCompat.getColor(getResources(), R.color.black, null);
        ResourcesCompat.getColor(getResources(), R.color.white, null);
        ResourcesCompat.getColor(getResources(), R.color.grey, null);
    }

    /**
     * Only active and pending change the view: the title is replaced by a formatted string built
     * from the package title, and both the children and the description are hidden. Any other
     * state returns without changes, so nothing here shows those views again.
     */
    public void updateViewDependingOnCurrentState(@NonNull String currentState, @NonNull String title) {
        switch (currentState) {
            case "active": {
                mTitleView.setText(getResources().getString(R.string.promotion_is_active, title));
                mChildPackagesWrapperView.setVisibility(View.GONE);
                mDescriptionView.setVisibility(View.GONE);
                break;
            }
            case "pending": {
                mTitleView.setText(getResources().getString(R.string.promotion_is_pending, title));
                mChildPackagesWrapperView.setVisibility(View.GONE);
                mDescriptionView.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }
    }
}
