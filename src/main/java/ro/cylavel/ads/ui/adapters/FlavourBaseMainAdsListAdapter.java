/*
 * Turns a flat mAllItems list of mixed objects into RecyclerView rows. The row type is chosen from
 * each object's class: Google banners, ad cards, section headers, local ads, an active-filters
 * strip, a favorite-search toggle and an empty-list message. addElements and setAll fill the list,
 * grouping promoted ads under their own header, and report each insertion through lastPosition.
 * onCreateViewHolder picks a card view that matches the list, grid or gallery layout id. Helper
 * rows are made full-width in the staggered grid. onBindViewHolder fills each row and, for ad
 * cards, moves a running position counter that it reports to an optional listener. Subclasses
 * supply addAd, which runs for each non-promoted ad, and resizeThumb.
 */
package ro.cylavel.ads.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.model.EmptyAdsListType;
import ro.cylavel.ads.data.model.GoogleAd;
import ro.cylavel.ads.data.model.LocalAd;
import ro.cylavel.ads.data.model.Section;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.interfaces.UpdateAdsCounterListener;
import ro.cylavel.ads.ui.views.AdItemView;
import ro.cylavel.ads.ui.views.GalleryAdItemView;
import ro.cylavel.ads.ui.views.GridAdItemView;
import ro.cylavel.ads.ui.views.ListAdItemView;
import ro.cylavel.advertise.AdsUtils;
import ro.cylavel.favorite.data.model.FavoriteSearchType;
import ro.cylavel.favorite.ui.view.FavoriteSearchSelectView;
import ro.cylavel.filters.data.models.PresentActiveFilter;
import ro.cylavel.filters.data.models.helpers.ActiveFiltersListType;
import ro.cylavel.filters.ui.view.PresentActiveFilterListView;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.adapters.BaseListAdapter;
import ro.cylavel.utilities.interfaces.OnItemTouchListener;
import ro.cylavel.utilities.listener.OnItemClickListener;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.utilities.views.SectionHeaderListView;

public abstract class FlavourBaseMainAdsListAdapter extends BaseListAdapter {

    public static final int K = 8;

    /**
     * The three listeners are set only by the longer constructor. With the shorter one they stay
     * null.
     */
    protected View.OnClickListener onFavoriteSearchClickListener;
    protected AdItemView.OnAdItemViewActionsListener onAdItemViewActionsListener;

    UpdateAdsCounterListener mUpdateAdsCounterListener;

    /**
     * Running ad counter: mCurrentAdPosition shifts by the distance between consecutive bound
     * positions, which mPreviousPosition remembers.
     */
    private int mCurrentAdPosition = 0;
    private int mPreviousPosition = 0;

    /**
     * Index of the last item reported with notifyItemInserted. It starts at -1 so the first insert
     * reports position 0, and clear() sets it back.
     */
    private int lastPosition = -1;
    /**
     * Read at bind time as the selected state of the favorite-search row.
     */
    protected boolean filtersSavedToFavorites = false;

    /**
     * Set back to false by setAll after every fill.
     */
    protected boolean mLocalAdAdded = false;

    protected AdRequest mAdRequest = new AdRequest.Builder().build();

    public FlavourBaseMainAdsListAdapter(Context context, ArrayList<Object> allItems, int layoutId, OnItemTouchListener onItemTouchListener) {
        super(context, allItems, layoutId, onItemTouchListener);
    }

    protected OnItemClickListener<PresentActiveFilter> onActiveFilterOnItemClickListener = null;

    public FlavourBaseMainAdsListAdapter(Context context,
                                         ArrayList<Object> allItems, int layoutId,
                                         OnItemTouchListener onItemTouchListener,
                                         OnItemClickListener<PresentActiveFilter> onActiveFilterOnItemClickListener,
                                         View.OnClickListener onFavoriteSearchClickListener,
                                         AdItemView.OnAdItemViewActionsListener onAdItemViewActionsListener) {
        super(context, allItems, layoutId, onItemTouchListener);
        this.onActiveFilterOnItemClickListener = onActiveFilterOnItemClickListener;
        this.onFavoriteSearchClickListener = onFavoriteSearchClickListener;
        this.onAdItemViewActionsListener = onAdItemViewActionsListener;
    }

    /**
     * Add UpdateAdsCounterListener
     *
     * @param listener listener
     */
    public void setUpdateAdsCounterListener(UpdateAdsCounterListener listener) {
        mUpdateAdsCounterListener = listener;
    }

    @Override
    protected void addElement(Object adsVisit) {
        // Assumes lastPosition equals mAllItems.size() - 1, so the pre-incremented value is the
        // index just added.
        mAllItems.add(adsVisit);
        notifyItemInserted(++lastPosition);
    }

    @Override
    protected void addElements(ArrayList<Ad> adsIn) {
        if (mAllItems == null) {
            mAllItems = new ArrayList<>();
        }
        if (adsIn == null || adsIn.isEmpty()) {
            return;
        }

        // The promoted-ads count comes from a shared singleton, not from adsIn. It must not be
        // larger than adsIn.size(), because the first loop reads that many items. For example, 10
        // ads with a count of 3 add a PROMOTED header, 3 ads, an OTHERS header and 7 ads: 12 rows,
        // with lastPosition moving by 12.
        int promoUrgentAdsCount = AdsListUtilities.getInstance().getPromoAdsCount();

        // section header for the promoted ads
        if (promoUrgentAdsCount != 0) {
            mAllItems.add(new Section(Section.PROMOTED));
            notifyItemInserted(++lastPosition);
        }
        for (int i = 0; i < promoUrgentAdsCount; i++) {
            mAllItems.add(adsIn.get(i));
            notifyItemInserted(++lastPosition);
        }
        // section header for the remaining ads
        if (promoUrgentAdsCount != 0 && adsIn.size() - promoUrgentAdsCount != 0) {
            mAllItems.add(new Section(Section.OTHERS));
            notifyItemInserted(++lastPosition);
        }
        for (int i = promoUrgentAdsCount; i < adsIn.size(); i++) {
            mAllItems.add(adsIn.get(i));
            // Runs after the ad is appended and before its insertion is reported. i is the index
            // in adsIn, not in mAllItems.
            addAd(i);
            notifyItemInserted(++lastPosition);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Resources resources = mContext.getResources();

        // AdMob
        if (viewType == 1) {
            // This pre-draw listener is never removed and returns true, so the banner is marked
            // full-span again on every draw whatever the layout id. setFullSpanForView acts only
            // in the grid and only once.
            View adContainerView = AdsUtils.INSTANCE.createAdsListBanner(mContext, parent);
            setFullSpanForView(adContainerView);

            adContainerView.getViewTreeObserver().addOnPreDrawListener(() -> {
                ViewGroup.LayoutParams layoutParams = adContainerView.getLayoutParams();
                if(layoutParams instanceof StaggeredGridLayoutManager.LayoutParams){
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                }
                return true;
            });

            return new ViewHolderAdItem(adContainerView, this.mOnItemTouchListener);
        }

        if (viewType == 2) {
            // The layout id passed to the constructor decides which card view and margins ad rows
            // get. Any id other than gallery or staggered grid gets the list card.
            if (mLayoutId == R.layout.classifieds_gallery_item) {
                GalleryAdItemView itemAd = new GalleryAdItemView(mContext);
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.MATCH_PARENT,
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT
                );
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.default_view_elements_vertical_margin);
                itemAd.setLayoutParams(layoutParams);

                return new GalleryAdViewHolder(itemAd);

            } else if (mLayoutId == R.layout.classifieds_staggered_grid_item) {
                GridAdItemView itemAd = new GridAdItemView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMarginStart((int) resources.getDimension(R.dimen.default_view_elements_horizontal_half_margin));
                layoutParams.setMarginEnd((int) resources.getDimension(R.dimen.default_view_elements_horizontal_half_margin));
                layoutParams.bottomMargin = (int) resources.getDimension(R.dimen.default_view_elements_vertical_margin);
                itemAd.setLayoutParams(layoutParams);

                return new GridAdViewHolder(itemAd);
            } else {
                ListAdItemView itemAd = new ListAdItemView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMarginStart((int) resources.getDimension(R.dimen.default_view_elements_horizontal_margin));
                layoutParams.setMarginEnd((int) resources.getDimension(R.dimen.default_view_elements_horizontal_margin));
                layoutParams.bottomMargin = (int) resources.getDimension(R.dimen.default_view_elements_vertical_margin);
                itemAd.setLayoutParams(layoutParams);

                return new ListAdViewHolder(itemAd);
            }
        } else if (viewType == 5) {

            View activeFilterListView = new PresentActiveFilterListView(mContext);
            activeFilterListView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            setFullSpanForView(activeFilterListView);

            return new ViewHolderFiltersList((PresentActiveFilterListView) activeFilterListView);

        } else if (viewType == 4) {

            //Classic local ad
            final View dynamicAdBannerLayout = LayoutInflater.from(mContext).inflate(R.layout.local_ad_banner, parent, false);
            setFullSpanForView(dynamicAdBannerLayout);
            return new ViewHolderLocalAd(dynamicAdBannerLayout);
        } else if (viewType == 6) {

            View favoriteSearchSelectView = new FavoriteSearchSelectView(mContext);
            favoriteSearchSelectView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            setFullSpanForView(favoriteSearchSelectView);
            return new ViewHolderFavoriteSearch((FavoriteSearchSelectView) favoriteSearchSelectView);
        } else if (viewType == 7) {
            TextView emptyTextView = new TextView(mContext);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            emptyTextView.setLayoutParams(layoutParams);

            ((ViewGroup.MarginLayoutParams) emptyTextView.getLayoutParams()).leftMargin = Utils.dpToPx(resources.getDimension(R.dimen.default_view_elements_horizontal_margin));
            ((ViewGroup.MarginLayoutParams) emptyTextView.getLayoutParams()).rightMargin = Utils.dpToPx(resources.getDimension(R.dimen.default_view_elements_horizontal_margin));
            ((ViewGroup.MarginLayoutParams) emptyTextView.getLayoutParams()).topMargin = Utils.dpToPx(resources.getDimension(R.dimen.default_view_elements_vertical_margin));
            ((RelativeLayout.LayoutParams)emptyTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

            // setFullSpanForView repeats this layout check itself, so this check only adds a
            // guard.
            if (mLayoutId == R.layout.classifieds_staggered_grid_item) {
                setFullSpanForView(emptyTextView);

            }

            emptyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            emptyTextView.setTextSize(18);
            emptyTextView.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.grayText, null));

            return new ViewHolderEmptyAdsList(emptyTextView);
        } else {
            //Type = 3 is used as a layout containing the section header
            SectionHeaderListView headerView = new SectionHeaderListView(mContext);
            headerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setFullSpanForView(headerView);
            return new ViewHolderHeader(headerView);
        }
    }

    /**
     * The views are created before they are attached, so the full-span flag is set in the first
     * pre-draw pass, once the RecyclerView has given them StaggeredGridLayoutManager params.
     * invalidateSpanAssignments makes the manager recompute columns for the new span. The listener
     * removes itself, so this runs once per view, and nothing happens outside the staggered grid
     * layout.
     */
    private void setFullSpanForView(View view) {
        if (mLayoutId != R.layout.classifieds_staggered_grid_item) {
            return;
        }

        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams1 =
                            (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    layoutParams1.setFullSpan(true);
                    view.setLayoutParams(layoutParams1);

                    if (view.getParent() != null && view.getParent() instanceof RecyclerView) {
                        if (((RecyclerView) view.getParent()).getLayoutManager() != null) {
                            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) ((RecyclerView) view.getParent()).getLayoutManager();
                            if (layoutManager != null) {
                                layoutManager.invalidateSpanAssignments();
                            }
                        }
                    }


                }
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void setHalfSpanForView(View view) {
        if (mLayoutId != R.layout.classifieds_staggered_grid_item) {
            return;
        }

        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams1 =
                            (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    layoutParams1.setFullSpan(false);
                    layoutParams1.width = view.getWidth() / 2;
                    view.setLayoutParams(layoutParams1);

                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) ((RecyclerView) view.getParent()).getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int pos) {
        // Uses the holder's current adapter position rather than pos. The click listener below
        // captures this value when the row is bound.
        int position = holder.getAbsoluteAdapterPosition();

        if (mAllItems.get(position) instanceof Section) {
            Section section = (Section) mAllItems.get(position);
            ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
            viewHolderHeader.mSectionListView.setContents(section);

            // In the grid the header gets brand-new full-span layout params on every bind, which
            // replace whatever params it had.
            if (mLayoutId == R.layout.classifieds_staggered_grid_item) {
                StaggeredGridLayoutManager.LayoutParams layoutParams =
                        new StaggeredGridLayoutManager.LayoutParams(
                                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                                StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
                        );
                layoutParams.setFullSpan(true);
                viewHolderHeader.mSectionListView.setLayoutParams(layoutParams);
                viewHolderHeader.mSectionListView.hideBorder();
            }

            if(mLayoutId == R.layout.classifieds_gallery_item){
                viewHolderHeader.mSectionListView.hideBorder();
            }
        }
        if (mAllItems.get(position) instanceof Ad) {
            if (holder.getItemViewType() == 2) {
                Ad ad = (Ad) mAllItems.get(position);
                if (holder instanceof AdViewHolder) {
                    View.OnClickListener onClickListener = v -> mOnItemTouchListener.onItemClick(v, position);
                    ((AdViewHolder) holder).getView().setOnClickListener(onClickListener);

                    boolean isMyAd = false;
                    // The card counts as the user's own only when signed in and the ad carries a
                    // user whose id matches the signed-in one.
                    if (UserUtils.isAuthenticated() && ad.getUser() != null) {
                        isMyAd = ad.getUser().getId().equals(UserUtils.getUserId());
                    }

                    ((AdViewHolder) holder).getView().setContent(ad, isMyAd, false,
                            onAdItemViewActionsListener, onClickListener);
                }

                if (mUpdateAdsCounterListener != null) {
                    // For example, with the previous bind at 4 and this one at 7, the counter
                    // grows by 3. Scrolling back makes it shrink. The listener gets a 1-based
                    // value, so the first bind at position 0 reports 1. mPreviousPosition is
                    // updated for every row type, so header and helper rows count in the distance
                    // too.
                    mCurrentAdPosition += position - mPreviousPosition;
                    mUpdateAdsCounterListener.updateViewAdsCount(mCurrentAdPosition + 1);
                }
            }
        }

        if (mAllItems.get(position) instanceof LocalAd) {

            LocalAd localAd = (LocalAd) mAllItems.get(position);

            // Recycled holders may have shown the other kind, so each branch sets both views'
            // visibility and only one of them is shown.
            if (localAd.showAdInWebView()) {
                ViewHolderLocalAd viewHolder = (ViewHolderLocalAd) holder;

                viewHolder.mDynamicAdWebView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.mDynamicAdWebView.loadUrl(localAd.getImageUrl());

                viewHolder.mDynamicAdWebView.setVisibility(View.VISIBLE);
                viewHolder.mStaticAdImageView.setVisibility(View.GONE);
                viewHolder.mDynamicAdWebView.setOnClickListener(v -> {
                    if (localAd.getAdUrl() != null) {
                        try {
                            // Opens the ad URL with any app that handles ACTION_VIEW. If none is
                            // found, it falls back to Utils.openLocalAdInGooglePlay with the same
                            // URL. Null URLs do nothing.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(localAd.getAdUrl())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Utils.openLocalAdInGooglePlay(mContext, localAd.getAdUrl());
                        }
                    }
                });

            } else {

                // getImageUrl() must not be null here. An empty URL shows the bundled drawable
                // instead of loading an image.
                if (localAd.getImageUrl().isEmpty()) {
                    ((ViewHolderLocalAd) holder).mStaticAdImageView.setImageDrawable(
                            ResourcesCompat.getDrawable(mContext.getResources(), localAd.getDrawable(), null)
                    );
                } else {
                    ImageLoaderUtils.INSTANCE.loadImage(
                            mContext,
                            localAd.getImageUrl(),
                            ((ViewHolderLocalAd) holder).mStaticAdImageView,
                            true,
                            null,
                            null,
                            null,
                            null
                    );
                }

                ViewHolderLocalAd viewHolder = (ViewHolderLocalAd) holder;
                viewHolder.mStaticAdImageView.setOnClickListener(v -> {
                    if (localAd.getAdUrl() != null) {
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(localAd.getAdUrl())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Utils.openLocalAdInGooglePlay(mContext, localAd.getAdUrl());
                        }
                    }
                });

                viewHolder.mDynamicAdWebView.setVisibility(View.GONE);
                viewHolder.mStaticAdImageView.setVisibility(View.VISIBLE);
            }
        }

        if (mAllItems.get(position) instanceof ActiveFiltersListType) {
            // Without a filter listener the strip is bound with no content call.
            if (onActiveFilterOnItemClickListener != null) {
                ((ViewHolderFiltersList) holder).presentActiveFilterListView
                        .setContent(onActiveFilterOnItemClickListener);
            }
        }

        if (mAllItems.get(position) instanceof FavoriteSearchType) {
            ViewHolderFavoriteSearch viewHolder = (ViewHolderFavoriteSearch) holder;
            viewHolder.favoriteSearchSelectView.setOnClickListener(onFavoriteSearchClickListener);
            viewHolder.favoriteSearchSelectView.setSelectState(filtersSavedToFavorites);
        }

        if (mAllItems.get(position) instanceof EmptyAdsListType) {
            ViewHolderEmptyAdsList viewHolder = (ViewHolderEmptyAdsList) holder;
            viewHolder.emptyListTextView.setText(mContext.getString(R.string.no_ads_message));
        }

        mPreviousPosition = position;
    }

    // 1 = Google ad, 2 = ad item, 3 = section header, 4 = local ad,
    // 5 = active filters, 6 = favorite search, 7 = empty list
    @Override
    public int getItemViewType(int position) {
        // Checks run in this order, so an object matching more than one type gets the first match.
        // Any unknown class is shown as an ad card.
        if (mAllItems.get(position) instanceof ActiveFiltersListType) {
            return 5;
        } else if (mAllItems.get(position) instanceof FavoriteSearchType) {
            return 6;
        } else if (mAllItems.get(position) instanceof EmptyAdsListType) {
            return 7;
        } else if (mAllItems.get(position) instanceof Section) {
            return 3;
        } else if (mAllItems.get(position) instanceof Ad) {
            return 2;
        } else if (mAllItems.get(position) instanceof GoogleAd) {
            return 1;
        } else if (mAllItems.get(position) instanceof LocalAd) {
            return 4;
        } else {
            return 2;
        }
    }

    protected abstract void addAd(int position);

    protected abstract boolean resizeThumb();

    @Override
    public void setAll(ArrayList<Ad> adsIn) {
        // A null or empty input adds a single EmptyAdsListType row. That path reports the insert
        // from the list size and does not move lastPosition.
        if (adsIn == null || adsIn.isEmpty()) {
            mAllItems.add(new EmptyAdsListType());
            notifyItemInserted(mAllItems.size() - 1);
        } else {
            addElements(adsIn);
        }

        mLocalAdAdded = false;
    }

    @Override
    public void clear() {
        // The counters are reset before the base class clears the items, so the next fill starts
        // again at position 0 and the reported ad count restarts from 1.
        lastPosition = -1;
        mCurrentAdPosition = 0;
        mPreviousPosition = 0;
        super.clear();
    }

    public void updateAd(Ad adIn) {
        // Replaces only the first Ad row with the same id and refreshes just that row. Nothing
        // happens if no row matches. adIn must not be null.
        for (int i = 0; i < mAllItems.size(); i++) {
            if (mAllItems.get(i) instanceof Ad) {
                if (((Ad) mAllItems.get(i)).getId().equals(adIn.getId())) {
                    mAllItems.set(i, adIn);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
