/*
 * Builds a tappable card for one promotion package. The card shows an icon and a duration label
 * picked by the package name, a title, a description, the normal price for the current payment and
 * a checked or unchecked style. setContent fills the card once, then adds a refresh listener to
 * the caller's list so the card can be restyled, repriced and re-laid-out after the promotion
 * changes elsewhere. Tapping the card selects the package's first child through the promotion,
 * notifies the shared update listener and restyles the card. changeCheckedButtonView, updatePrice
 * and updateViewDependingOnCurrentState are public, so they can also be called separately.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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

public class SinglePackageView extends FrameLayout {
	private TextView mTitleView;
	private TextView mDescriptionView;
	private TextView mPriceView;

	private TextView mDaysTextView;

	private CardView mCardView;
	private ImageView mIconImageView;
	private LinearLayout mPriceViewContainer;
	
	public SinglePackageView(Context context) {
		super(context);
		init();
	}

	public SinglePackageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SinglePackageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Attaches the layout directly into this FrameLayout and caches the child views that every
	 * later method writes to.
	 */
	private void init() {
		inflate(getContext(), R.layout.new_promotion_single_package_view, this);

		mTitleView = (TextView) findViewById(R.id.package_title_view);
		mDescriptionView = (TextView) findViewById(R.id.package_description_view);
		mPriceView = (TextView) findViewById(R.id.package_price_view);
		mDaysTextView = (TextView) findViewById(R.id.package_price_title_view);
		mCardView = (CardView) findViewById(R.id.card);
		mIconImageView = (ImageView) findViewById(R.id.package_icon_imageview);
		mPriceViewContainer = (LinearLayout) findViewById(R.id.package_price_container);

	}
	
	public void setContent(final Promotion promotion,
						   final PromotionPackage promotionPackage,
						   final PromotionUpdateViewsListener promotionUpdateViewsListener,
						   ArrayList<PromotionUpdateSpecificViewListener> updateViewsListenersArray) {

		// A null package leaves the card as inflated, with no click handler and no refresh
		// listener registered.
		if (promotionPackage == null) return;

		String title = promotionPackage.getTitle();

		// A null title keeps whatever text the layout already had.
		if (mTitleView != null && title != null) {
			mTitleView.setText(title);
		}

		String description = promotionPackage.getDescription();

		// An empty or null description keeps the layout's text instead of clearing it.
		if (mDescriptionView != null && description != null && !description.isEmpty()) {
			mDescriptionView.setText(description);
		}
		// The first child's title is used as the duration label for "homepage" and "standard"; it
		// is null when there is no first child.
		String childTitle = promotionPackage.getFirstChild() != null ? promotionPackage.getFirstChild().getTitle() : null;
		// Switching on a String throws NullPointerException if getName returns null. Names other
		// than the three listed keep the layout's icon and label, and "instant" sets only the
		// icon.
		switch(promotionPackage.getName()) {
			case "homepage":
				mIconImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cards_b2c, null));
				mDaysTextView.setText(childTitle);
				break;
			case "standard":
				mIconImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle_star_b2c, null));
				mDaysTextView.setText(childTitle);
				break;
			case "instant":
				mIconImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_instant_b2c, null));
				break;
		}

		// Initial fill: price first, then the check style, then the layout for the current status.
		updatePrice(promotionPackage, promotion);
		changeCheckedButtonView(promotionPackage);
		updateViewDependingOnCurrentState(promotionPackage.getCurrentStatus(), promotionPackage.getTitle());

		// The lambda captures the package and promotion, so each refresh reads their state at that
		// moment; it runs the same three steps with the check style first.
		PromotionUpdateSpecificViewListener updateListener = () -> {
			changeCheckedButtonView(promotionPackage);
			updatePrice(promotionPackage, promotion);
			updateViewDependingOnCurrentState(promotionPackage.getCurrentStatus(), promotionPackage.getTitle());
		};

		// With a null list the card is never refreshed from outside and only updates itself on its
		// own clicks.
		if (updateViewsListenersArray != null ) {
			updateViewsListenersArray.add(updateListener);
		}

		// Does nothing when the package has no children or no first child. A tap always selects
		// the first child, never another one.
		OnClickListener clickListener = (View view) -> {
			if (promotionPackage.getPromotionChildrenPackages() != null && !promotionPackage.getPromotionChildrenPackages().isEmpty()) {
				PromotionChildPackage selectedChild = promotionPackage.getFirstChild();
				if (selectedChild == null) return;
				promotion.selectPromotionPackage(promotionPackage, selectedChild);
				if (promotionUpdateViewsListener != null) {
					promotionUpdateViewsListener.updateViews();
				}
				// Reads isChildSelected after the selection instead of assuming true, so the style
				// matches whatever selectPromotionPackage left.
				updateCheck(promotionPackage.isChildSelected());
			}
		};
		mCardView.setOnClickListener(clickListener);
	}

	public void changeCheckedButtonView(PromotionPackage promotionPackage) {

		if (promotionPackage == null) return;
		// Packages without children never change their check style.
		if (promotionPackage.getPromotionChildrenPackages() != null && !promotionPackage.getPromotionChildrenPackages().isEmpty()) {
			updateCheck(promotionPackage.isChildSelected());
		}
	}

	/**
	 * Checked means white text on the primary rounded background. Unchecked means a white
	 * background with a grey border, the price in the primary colour and the duration label in
	 * black.
	 */
	public void updateCheck(boolean checked) {
		int white = ResourcesCompat.getColor(getResources(), R.color.white, null);
		int primary = ResourcesCompat.getColor(getResources(), R.color.primary, null);
		int czarny = ResourcesCompat.getColor(getResources(), R.color.black, null);
		int szary = ResourcesCompat.getColor(getResources(), R.color.grey, null);
		if (checked) {
			mDaysTextView.setTextColor(white);
			mPriceView.setTextColor(white);
			mPriceViewContainer.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_background_primary, null));
		} else {
			mPriceViewContainer.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_background_white_border_gray, null));
			mPriceView.setTextColor(primary);
			mDaysTextView.setTextColor(czarny);
		}
	}

	/**
	 * Shows only the normal price, never the common one. It uses the selected child, or else the
	 * first child, for the promotion's selected payment.
	 */
	public void updatePrice(PromotionPackage promotionPackage, Promotion promotion) {

		if (promotionPackage == null || promotion == null || mPriceView == null) return;

		PromotionPayment selectedPayment = promotion.getSelectedPromotionPayment();
		// Without a selected payment the previous price text stays as it was.
		if ( selectedPayment == null) return;

		PromotionChildPackage selectedChild = null;

		if (promotionPackage.isChildSelected()) {
			selectedChild = promotionPackage.getSelectedChildPackage();
		} else if (promotionPackage.getPromotionChildrenPackages() != null && !promotionPackage.getPromotionChildrenPackages().isEmpty()) {
			selectedChild = promotionPackage.getPromotionChildrenPackages().get(0);
		}
		// When no child is found, the view keeps its earlier price text.
		float price = 0;
		if (selectedChild != null) {
			DecimalFormat df = new DecimalFormat();
			df.setDecimalSeparatorAlwaysShown(false);
			price = selectedChild.getNormalPrice(selectedPayment);
			// The comma replacement makes the decimal part show with a dot, so 9.5 displays as
			// "9.5" in any locale; the result is then placed into the euro_price string.
			String priceString = df.format(price).replace(",", ".");
			priceString = getResources().getString(R.string.euro_price, priceString);
			mPriceView.setText(priceString);
		}
	}

	/**
	 * Only "pending" and "active" change the layout, and both apply the same changes. Other states
	 * leave it as it is, and nothing in this class sets the price or description back to VISIBLE.
	 * A null state throws NullPointerException in the String switch.
	 */
	public void updateViewDependingOnCurrentState(String currentState,
												  String title) {
		switch (currentState) {
			case "pending": {

				// The cast needs the title's parent to be a RelativeLayout; CENTER_VERTICAL
				// re-centres the title once the description below it is hidden.
				mTitleView.setText(title);
				((RelativeLayout.LayoutParams) mTitleView
						.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
				mPriceView.setVisibility(GONE);
				mDescriptionView.setVisibility(GONE);
				break;
			}
			case "active": {
				mTitleView.setText(title);
				((RelativeLayout.LayoutParams) mTitleView
						.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
				mDescriptionView.setVisibility(GONE);
				mPriceView.setVisibility(GONE);
				break;
			}
		}
	}
}
