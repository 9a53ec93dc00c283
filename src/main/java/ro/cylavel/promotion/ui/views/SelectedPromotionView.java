/*
 * Shows a summary of a promotion's chosen packages, or hides itself entirely when nothing paid is
 * enabled. setContent first checks whether any package that is not of type "free" has the status
 * "enable". If none does, or the promotion is null, the view and all its parts go GONE. Otherwise
 * it rebuilds the package list from scratch. The list is either a single free-package row, with
 * the modify link and total hidden, or one SelectedPackageView per package that has a selected
 * child, followed by the total for the selected payment type.
 */
package ro.cylavel.promotion.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ro.cylavel.R;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.data.models.PromotionPayment;

public class SelectedPromotionView extends RelativeLayout {

	private LinearLayout mSelectedPromotionPackagesLayoutView;
	private TextView mTotalTextView;
	private RelativeLayout mTotalPriceWrapper;
	private TextView mModifyView;

	public SelectedPromotionView(Context context) {
		super(context);
		init(context);
	}

	public SelectedPromotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SelectedPromotionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater mInflater;
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.select_promotion_view, this);

		mModifyView = (TextView) this.findViewById(R.id.modify_active_packages_view);
		mSelectedPromotionPackagesLayoutView = (LinearLayout) this
				.findViewById(R.id.active_promotion_wrapper);
		mTotalPriceWrapper = (RelativeLayout) this.findViewById(R.id.promotion_total_price_wrapper);
		mTotalTextView = (TextView) this.findViewById(R.id.active_promotions_total_price);
	}


	public void setContent(Promotion promotion) {

		// A null promotion counts as nothing selected, which also keeps the loop below from
		// running on null.
		boolean nothingSelected = promotion == null ? true : false;
		if (!nothingSelected) {
			// Starts from true and is flipped by any non-free package whose status is "enable";
			// the loop does not stop early, but the result is the same.
			nothingSelected = true;
			for (PromotionPackage pp : promotion.getPromotionPackages()) {
				if (!pp.getType().equals("free")) {
					if (pp.getCurrentStatus().equals("enable")) {
						nothingSelected = false;
					}
				}
			}
		}
		if (nothingSelected) {
			setVisibility(GONE);
			// The parts are hidden along with the view; the visible path below sets every one of
			// them again.
			mSelectedPromotionPackagesLayoutView.setVisibility(GONE);
			mTotalPriceWrapper.setVisibility(GONE);
			mModifyView.setVisibility(GONE);
			return;
		}

		setVisibility(VISIBLE);
		mSelectedPromotionPackagesLayoutView.setVisibility(VISIBLE);

		// Clearing first stops repeated setContent calls from stacking duplicate rows.
		mSelectedPromotionPackagesLayoutView.removeAllViews();
		PromotionPayment selectedPayment = promotion.getSelectedPromotionPayment();
		// The free-package row is shown when no package is selected, or when the free package has
		// its child selected; existsFreePackage is tested before getFreePackage is read.
		if (!promotion.isAnyPackageSelected() || (promotion.existsFreePackage() && promotion.getFreePackage().isChildSelected())) {
			SelectedFreePackageView selectedView = new SelectedFreePackageView(getContext());
			mSelectedPromotionPackagesLayoutView.addView(selectedView);
			mModifyView.setVisibility(GONE);
			mTotalPriceWrapper.setVisibility(GONE);
		}
		else {
			// set promotion packages details
			for (int i = 0; i < promotion.getPromotionPackages().size(); i++) {
				PromotionPackage activePromotionPackage = promotion.getPromotionPackages().get(i);
				if (activePromotionPackage.isChildSelected()) {
					SelectedPackageView selectedView = new SelectedPackageView(getContext());
					selectedView.setContent(activePromotionPackage, selectedPayment);
					mSelectedPromotionPackagesLayoutView.addView(selectedView);
				}
			}
			mModifyView.setVisibility(VISIBLE);

			// The total is turned into text with String.valueOf, without the rounding
			// SelectedPackageView applies, and is inserted into the price_with_euro_and_tva
			// string.
			String totalPriceString = String.valueOf(promotion.getTotalAmount(promotion.getSelectedPromotionPayment().getType()));
			mTotalTextView.setText(getContext().getString(R.string.price_with_euro_and_tva, totalPriceString));
			mTotalPriceWrapper.setVisibility(VISIBLE);
		}
	}
}
