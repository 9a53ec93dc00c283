/*
 * Backs a grid of ads. The constructor reorders the given list so that an ad with the longest
 * title sits first. Each cell is a SearchAdGridItemView filled from that list. The cell at
 * position 2 is drawn as a count summary instead. A click on any cell passes its ad, and whether
 * it was that summary cell, to the listener set through setOnAdItemClickListener.
 */
package ro.cylavel.search.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.search.ui.interfaces.OnSearchFavoriteAdItemClickListener;
import ro.cylavel.search.ui.views.CustomSearchGridView;
import ro.cylavel.search.ui.views.SearchAdGridItemView;

public class SearchAdGridAdapter extends ArrayAdapter<Ad> {

    private OnSearchFavoriteAdItemClickListener mOnItemClickListener;
    private ArrayList<Ad> mAds;
    private CustomSearchGridView mSearchGridView;
    private int mTotalAds;

    public SearchAdGridAdapter(Context context, ArrayList<Ad> ads, int totalAds, CustomSearchGridView gridView) {
        super(context, -1, ads);
        mTotalAds = totalAds;
        mAds = ads;
        mSearchGridView = gridView;
        setAdsArrayCorrectly();
    }

    /**
     * Swaps each ad whose title beats the running maximum into index 0, so index 0 ends with the
     * first ad of greatest title length; title lengths [3,7,5,9] become [9,3,5,7]. This works on
     * the same list handed to super, an empty list is left as is, and a null title throws.
     */
    private void setAdsArrayCorrectly() {
        int longestTitle = -1;
        for (int i = 0; i < mAds.size(); i++) {
            if (mAds.get(i).getTitle().length() > longestTitle) {
                longestTitle = mAds.get(i).getTitle().length();
                Ad ad = mAds.get(i);
                Ad firstAd = mAds.get(0);
                mAds.set(0, ad);
                mAds.set(i, firstAd);
            }
        }
    }

    public void setOnAdItemClickListener(OnSearchFavoriteAdItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new SearchAdGridItemView(parent.getContext());
        }

        // Only position 2 gets the count variant; with mTotalAds 10 it shows "+8", and its click
        // reports true.
        if (position == 2) {
            ((SearchAdGridItemView) convertView).setContent(mAds.get(position), mTotalAds);
        } else {
            ((SearchAdGridItemView) convertView).setContent(mAds.get(position));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mAds.get(position), position == 2);
                }
            }
        });

        return convertView;
    }
}
