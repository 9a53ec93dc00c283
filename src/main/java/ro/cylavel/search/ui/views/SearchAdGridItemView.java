/*
 * Draws one grid cell for an ad in one of two modes. The normal mode shows a thumbnail, title and
 * price. The summary mode shows the thumbnail under an overlay with a count of the remaining ads.
 * Each setContent call sets the visibility of the title, price, count and overlay views, so a
 * reused cell shows the mode of its last call.
 */
package ro.cylavel.search.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.utilities.network.ImageLoaderUtils;

public class SearchAdGridItemView extends LinearLayout {

    private ImageView mAdThumbnailImageView;

    private TextView mAdTitleTextView;
    private TextView mPriceTextView;
    private TextView mTotalAdsTextView;

    private View mThumbOverlay;

    public SearchAdGridItemView(Context context) {
        super(context);
        init();
    }

    public SearchAdGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchAdGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates the layout without a parent and then adds it as this view's child, so the
        // inflated LinearLayout nests inside this one; the child views are looked up once here and
        // reused by both setContent methods.
        LinearLayout linearLayout = (LinearLayout) inflate(getContext(), R.layout.search_ad_item_view, null);
        this.mAdThumbnailImageView = (ImageView) linearLayout.findViewById(R.id.ad_thumb);
        this.mAdTitleTextView = (TextView) linearLayout.findViewById(R.id.ad_title);
        this.mPriceTextView = (TextView) linearLayout.findViewById(R.id.ad_price);
        this.mTotalAdsTextView = (TextView) linearLayout.findViewById(R.id.ad_total_nr_label);
        this.mThumbOverlay = linearLayout.findViewById(R.id.thumb_overlay);

        addView(linearLayout);
    }

    public void setContent(Ad ad) {
        mAdTitleTextView.setText(ad.getTitle());
        mPriceTextView.setText(ad.getPriceCombined());

        ImageLoaderUtils.INSTANCE.loadImage(getContext(), ad.getFirstImage(), mAdThumbnailImageView, ImageLoaderUtils.INSTANCE.resizeFavoriteSearchAdGridItemView(), null, null, null, null);

        mAdTitleTextView.setVisibility(VISIBLE);
        mPriceTextView.setVisibility(VISIBLE);
        mTotalAdsTextView.setVisibility(GONE);
        mThumbOverlay.setVisibility(GONE);
    }

    public void setContent(Ad ad, int total) {
        // Shows the total minus two, e.g. a total of 10 gives "+8" above the localized ads label;
        // the title and price text keep their old values but are hidden.
        mTotalAdsTextView.setText("+" + (total - 2) + "\n" + getContext().getString(R.string.ads));

        ImageLoaderUtils.INSTANCE.loadImage(getContext(), ad.getFirstImage(), mAdThumbnailImageView, ImageLoaderUtils.INSTANCE.resizeFavoriteSearchAdGridItemView(), null, null, null, null);

        mAdTitleTextView.setVisibility(GONE);
        mPriceTextView.setVisibility(GONE);
        mTotalAdsTextView.setVisibility(VISIBLE);
        mThumbOverlay.setVisibility(VISIBLE);
    }

}
