/*
 * Shows a user's own ads in a RecyclerView built from one flat, mixed list: an optional
 * placeholder at index 0 for a top button, then Ad objects and section header objects in display
 * order. getItemViewType picks a row kind from the class of each element, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills ad rows or hides repeated section
 * headers. One View.OnClickListener from the caller is shared by the top button and by several
 * views of each ad row. Those ad-row views carry the bound Ad as their tag, so the listener can
 * tell rows apart. The public mutators change mDataSource and then notify RecyclerView so rows are
 * rebuilt.
 */
package ro.cylavel.ads.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.model.MyAdsSection;
import ro.cylavel.ads.data.model.Section;
import ro.cylavel.ads.ui.views.MyAdsActionButtons;
import ro.cylavel.courier.ui.views.CourierIconView;
import ro.cylavel.favusers.data.models.FavUser;
import ro.cylavel.favusers.ui.interfaces.OpenFavUsersListListener;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.promotion.data.models.PromotionInfo;
import ro.cylavel.statistics.data.SimpleStats;
import ro.cylavel.statistics.ui.activites.AdStatsActivity;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.utilities.views.RoundIconWithBackground;
import ro.cylavel.utilities.views.transforms.CircleTransform;

public class MyAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType. RecyclerView keeps a separate holder pool per value,
     * so each value must stay distinct. Any element that is neither the top button nor an Ad gets
     * TYPE_SECTION.
     */
    private final static int TYPE_TOP_BUTTON = 1;
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SECTION = 2;

    /**
     * Decides whether index 0 is read as the top button. It must agree with whether a TopButton
     * really sits at index 0, which the constructor, clear and setAll keep in step.
     */
    private boolean mShowTopButton;
    /**
     * Mixed list of rows: a TopButton placeholder (only at index 0 and only while mShowTopButton
     * is true), Ad objects and section objects. Adapter positions are indexes into this list, so
     * the placeholder shifts every ad down by one.
     */
    private ArrayList<Object> mDataSource;
    /**
     * Used for inflating, image loading, building dialogs and starting the stats screen.
     */
    private Context mContext;
    /**
     * Shared handler for the top button, the ad row body, the action buttons and the bubble icon.
     * The holder constructors read it, so it has to be set before any holder is created, as the
     * adapter constructor does.
     */
    private View.OnClickListener mClickOptions;
    private OpenFavUsersListListener mOpenfavUsersListListener;
    /**
     * Passed to the image loader for each ad's main picture; only rows bound after a change use
     * the new value.
     */
    private boolean resizeImage = false; //option to load resized images


    //placeholder item for the top button
    private class TopButton {
    }

    /**
     * Holder for the top button row; its only job is to route a tap on the whole row to
     * mClickOptions.
     */
    public class TopButtonViewHolder extends RecyclerView.ViewHolder {
        public TopButtonViewHolder(View view) {
            super(view);

            view.setOnClickListener(mClickOptions);
        }
    }

    /**
     * Holder for a section header: the label text and the border under it, which onBindViewHolder
     * shows or hides together.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        View separatorBar;


        public SectionViewHolder(View view) {
            super(view);
            label = (TextView) itemView.findViewById(R.id.section_head);
            separatorBar = itemView.findViewById(R.id.bottom_border);
        }
    }


    /**
     * Holder for one ad row. Views are looked up once here and reused across recycles, so
     * onBindViewHolder sets each optional view's visibility both ways. The compact favorite users
     * and stats views are null-checked at bind time, so the row still binds when the layout lacks
     * them.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mParent;
        public TextView mTitle, mDate, mPrice;
        public ImageView mImage, mPromoted;
        public ImageView mVideo;
        public TextView mRemainingDays, mRemainingDaysLabel;
        public MyAdsActionButtons mAdsActionButtons;
        public Button mPublishButton;
        public ImageView mBubbleMoreIcon;
        public CourierIconView mCourierView;
        public ImageView mConfidentialIcon;
        public RelativeLayout mCompactFavUsersWrapper;
        public ImageView mPromotionInfoIcon;

        //simple ad stats
        public ConstraintLayout mStatsLayout;
        public TextView mViews, mPhones, mMessages;
        public LinearLayout mShowAdStatsDetails;

        //small section to show compact user thumbnails
        public LinearLayout mCompactFavUsersIconsWrapper;
        public TextView mCompactFavUsersSeeAll;

        public ItemViewHolder(View view) {
            super(view);
            mParent = (LinearLayout) view.findViewById(R.id.parent);
            // The body, action buttons and bubble icon all report to the same listener;
            // onBindViewHolder tags these views with the Ad so the listener can find which ad was
            // tapped.
            mParent.setOnClickListener(mClickOptions);

            mTitle = (TextView) view.findViewById(R.id.title);
            mDate = (TextView) view.findViewById(R.id.date);
            mPrice = (TextView) view.findViewById(R.id.price);
            mConfidentialIcon = (ImageView) view.findViewById(R.id.confidential_icon);

            mImage = (ImageView) view.findViewById(R.id.niv);

            mVideo = (ImageView) view.findViewById(R.id.ivVideo);
            mRemainingDays = (TextView) view.findViewById(R.id.remainingDays);
            mRemainingDaysLabel = (TextView) view.findViewById(R.id.days);
            mPromoted = (ImageView) view.findViewById(R.id.ivPromoted);

            mAdsActionButtons = (MyAdsActionButtons) view.findViewById(R.id.action_buttons_view);
            mAdsActionButtons.setOnClickListener(mClickOptions);

            mBubbleMoreIcon = (ImageView) view.findViewById(R.id.bubble_more_icon);
            mBubbleMoreIcon.setOnClickListener(mClickOptions);

            mCourierView = (CourierIconView) view.findViewById(R.id.courier);

            mPromotionInfoIcon = (ImageView) view.findViewById(R.id.promotion_info_icon);

            //fetching the wrapper for compact favorite users preview
            mCompactFavUsersWrapper = (RelativeLayout) view.findViewById(R.id.compact_favorite_users_wrapper);
            mCompactFavUsersIconsWrapper = (LinearLayout) view.findViewById(R.id.compact_users_icons);
            mCompactFavUsersSeeAll = (TextView) view.findViewById(R.id.see_all);

            //fetching the wrapper for simple ad stats section
            mStatsLayout = (ConstraintLayout) view.findViewById(R.id.stats_wrapper);
            mViews = (TextView) view.findViewById(R.id.views_label);
            mPhones = (TextView) view.findViewById(R.id.phone_label);
            mMessages = (TextView) view.findViewById(R.id.messages_label);
            mShowAdStatsDetails = (LinearLayout) view.findViewById(R.id.show_all_stats);
        }
    }

    /**
     * Update the list of favorite users for a specific ad
     */
    public void updateFavUsers(long adId, ArrayList<FavUser> favUsers) {
        //update the dataset with the new user list for this ad id
        for(int index=0;index<mDataSource.size();index++) {
            Object item = mDataSource.get(index);
            if (item instanceof Ad) {
                Ad ad = (Ad)item;
                // Matches the first Ad whose id, parsed as a long, equals adId; an id that is not
                // a decimal number makes parseLong throw. Only that ad's user list is replaced,
                // and the scan stops there.
                if (Long.parseLong(ad.getId()) == adId) {
                    ad.setFavUsers(favUsers);
                    // Refreshes every row rather than just this one; the new users appear when the
                    // row rebinds and reads getFavUsers.
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    /**
     * Copies the given elements into a new list after the optional TopButton placeholder; data
     * must not be null because addAll is called on it directly. Example: showButton true and three
     * ads give four rows, with the ads at positions 1 to 3.
     */
    public MyAdsAdapter(Context context, ArrayList<?> data, boolean showButton, View.OnClickListener
            clickOptions, OpenFavUsersListListener openFavUsersListListener) {
        mDataSource = new ArrayList<Object>();

        //Setting the top button to the adapter
        mShowTopButton = showButton;
        if (mShowTopButton) {
            mDataSource.add(new TopButton());
        }

        //Adding the list of data
        mDataSource.addAll(data);

        mContext = context;
        mClickOptions = clickOptions;
        mOpenfavUsersListListener = openFavUsersListListener;
    }



    @Override
    public int getItemViewType(int position) {

        // Index 0 is the button only while mShowTopButton is true. Otherwise the element's class
        // decides, and every non-Ad element, whatever its class, is treated as a section header.
        if (position == 0 && mShowTopButton) {
            return TYPE_TOP_BUTTON;
        }

        if(mDataSource.get(position) instanceof Ad) {
            return TYPE_ITEM;
        }
        else {
            return TYPE_SECTION;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        // Unknown view types fall through to the top button layout, so this always returns a
        // holder.
        switch(viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(mContext).inflate(R.layout.myads_list_item, parent, false);
                holder = new ItemViewHolder(view);
                break;
            case TYPE_SECTION:
                view = LayoutInflater.from(mContext).inflate(R.layout.section_header_view, parent, false);
                holder = new SectionViewHolder(view);
                break;
            case TYPE_TOP_BUTTON:
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.custom_top_list_button, parent, false);
                // This forwarding listener is replaced when the TopButtonViewHolder constructor
                // sets mClickOptions on the same view. In both cases the tap reaches mClickOptions
                // with the row view as its argument.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mClickOptions.onClick(view);
                    }
                });
                holder = new TopButtonViewHolder(view);
                break;
        }
        return holder;
    }

    public void setResizeImage(boolean resize) {
        this.resizeImage = resize;
    }

    /**
     *  This creates an view item which contains all promotion info
     */
    private View createPromotionInfoView(LayoutInflater inflater, PromotionInfo promotionInfo) {

        // Builds one dialog row for a promotion: a text line and a round colored icon. A null
        // promotion yields null, and each of the two views is filled only if the inflated layout
        // contains it.
        if (promotionInfo == null) {
            return null;
        }
        View infoView = inflater.inflate(R.layout.promotion_info_view_item, null);

        //setting title
        TextView titleView = (TextView) infoView.findViewById(R.id.promotion_info_item_title);
        if (titleView != null) {

            String daysLabel = mContext.getString(R.string.days);
            // The singular label is used only for exactly one day: 1 gives the day string, while 0
            // or 5 give the plural.
            if (promotionInfo.getDaysLeft() == 1) {
                daysLabel = mContext.getString(R.string.day);
            }
            String remainingText = mContext.getString(R.string.promotion_info_item, String.valueOf(promotionInfo.getDaysLeft()),
                    daysLabel, promotionInfo.getTitle());
            // Renewal details are appended only when the count is not -1 and a next renew value is
            // present. Example: renewsLeft 2 with a next date appends the promotion_remaining text
            // with the plural renews label, while renewsLeft 1 uses renew_single.
            if (promotionInfo.getRenewsLeft() != -1 && !promotionInfo.getNextRenew().isEmpty()) {
                String renewLabel = mContext.getString(R.string.renews);
                int renewsLeft = promotionInfo.getRenewsLeft();
                if (renewsLeft == 1) {
                    renewLabel = mContext.getString(R.string.renew_single);
                }
                String renewsRemainingText = mContext.getString(R.string.promotion_remaining, String.valueOf(renewsLeft),
                        renewLabel, promotionInfo.getNextRenew());
                remainingText = remainingText.concat(renewsRemainingText);
            }

            // The combined text is parsed as HTML, so markup inside the string resources is
            // rendered rather than shown literally.
            titleView.setText(Html.fromHtml(remainingText));
        }
        //setting icon view
        RoundIconWithBackground iconView = (RoundIconWithBackground) infoView.findViewById(R.id.promotion_info_item_icon);
        if (iconView != null) {
            //getting the icon background color
            int backgroundColor = R.color.promotion_premium;
            Drawable iconDrawable = null;

            // Homepage and renew each have their own icon and color. Standard and any other value
            // fall back to the premium pair, the same as the initial defaults.
            switch(promotionInfo.getType()) {
                case "homepage":
                    iconDrawable = ResourcesCompat
                            .getDrawable(mContext.getResources(), R.drawable.ic_homepage_promotion, null);
                    backgroundColor = R.color.promotion_homepage;
                    break;
                case "renew":
                    iconDrawable = ResourcesCompat
                            .getDrawable(mContext.getResources(), R.drawable.ic_instant_promotion, null);
                    backgroundColor = R.color.promotion_renew;
                    break;
                case "standard":
                default:
                    iconDrawable = ResourcesCompat
                            .getDrawable(mContext.getResources(), R.drawable.ic_premium_promotion, null);
                    backgroundColor = R.color.promotion_premium;
                    break;
            }
            // 5 dp is converted to pixels so the margin looks the same on every screen density.
            int margin = Utils.dpToPx(5);
            iconView.setIconFromDrawable(iconDrawable);
            iconView.setIconMargins(margin, margin, margin, margin);
            iconView.setRoundBackgroundColor(backgroundColor);
        }

        return infoView;
    }

    /**
     * Calling this will present a dialog with promotion info
     */
    private void showPromotionInfoDialog(ArrayList<PromotionInfo> promotionsInfo) {
        if (mContext == null || promotionsInfo == null) {
            //no context, no joy
            return;
        }

        //creating the builder
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        //creating the layout which will contain all promotion items
        LinearLayout promotionsContainer = new LinearLayout(mContext);

        //adding each promotion info item into this layout
        for(PromotionInfo promotionInfo: promotionsInfo) {
            // One row per entry, in list order, is stacked vertically in a full-width container
            // that becomes the dialog's content. An empty list gives a dialog with only the title
            // and the OK button.
            promotionsContainer.addView(createPromotionInfoView(inflater, promotionInfo));
        }
        LinearLayout.LayoutParams promotionsContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        promotionsContainer.setOrientation(LinearLayout.VERTICAL);
        promotionsContainer.setLayoutParams(promotionsContainerParams);
        promotionsContainer.invalidate();

        //setting the dialog view
        builder.setView(promotionsContainer);
        builder.setTitle(mContext.getString(R.string.promotion_info_dialog_title));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The OK button only dismisses; the dialog changes nothing in the adapter or the ad.
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {

        // Binding is chosen by the element's class, not by the holder type. Ad rows get an
        // ItemViewHolder and MyAdsSection rows a SectionViewHolder, while other elements,
        // including the TopButton placeholder, bind nothing here.
        if (mDataSource.get(position) instanceof Ad) {
            // Setting the ad type item
            final Ad item = (Ad) mDataSource.get(position);
            final ItemViewHolder holder = (ItemViewHolder) viewholder;

            //saving ad info to holder parent
            holder.mParent.setTag(item);

            // The number and its label are hidden together when remaining days is null or empty,
            // so an ad without a value shows no empty badge.
            if (item.getRemainingDays() != null && !item.getRemainingDays().isEmpty()) {
                holder.mRemainingDays.setText(item.getRemainingDays());
                holder.mRemainingDays.setVisibility(View.VISIBLE);
                holder.mRemainingDaysLabel.setVisibility(View.VISIBLE);
            } else {
                holder.mRemainingDays.setVisibility(View.GONE);
                holder.mRemainingDaysLabel.setVisibility(View.GONE);
            }



            holder.mTitle.setText(item.getTitle());
            holder.mDate.setText(item.getDate());
            holder.mPrice.setText(item.getPriceCombined());

            if (item.isConfidentialPrice()) {
                holder.mConfidentialIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mConfidentialIcon.setVisibility(View.GONE);
            }

            // The main picture is loaded with the adapter-wide resize option; the remaining loader
            // arguments are left null.
            ImageLoaderUtils.INSTANCE.loadImage(mContext, item.getFirstImage(), holder.mImage, resizeImage, null,null,null, null);

            // The action buttons and bubble icon get the same Ad as the row body, so any view that
            // reaches mClickOptions carries the ad it belongs to.
            holder.mAdsActionButtons.setElementTag(item);
            holder.mBubbleMoreIcon.setTag(item);

            //setting video icon when video is available
            if (item.hasVideo()) {
                holder.mVideo.setVisibility(View.VISIBLE);
            } else {
                holder.mVideo.setVisibility(View.GONE);
            }


            //setting promoted icon
            if (item.isPromoted()) {
                // The info listener is attached only for promoted ads and cleared otherwise, so a
                // recycled holder never opens another ad's promotions. The dialog reads
                // getPromotionsInfo when tapped, not at bind time.
                holder.mPromoted.setVisibility(View.VISIBLE);
                holder.mPromotionInfoIcon.setVisibility(View.VISIBLE);

                //adding promotion info dialog
                holder.mPromotionInfoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext != null) {
                            showPromotionInfoDialog(item.getPromotionsInfo());
                        }
                    }
                });

            } else {
                holder.mPromoted.setVisibility(View.GONE);
                holder.mPromotionInfoIcon.setVisibility(View.GONE);
                holder.mPromotionInfoIcon.setOnClickListener(null);
            }

            //setting background accordingly to renew availability
            if (item.canRenew()){
                // The badge background shows whether renewal is currently allowed: accent when
                // canRenew is true, primary otherwise.
                holder.mRemainingDays.setBackgroundResource(R.drawable.accent_square);
            } else {
                holder.mRemainingDays.setBackgroundResource(R.drawable.primary_square);
            }

            holder.mAdsActionButtons.setRenewButtonType(mContext, item.getRenewType());

            if (item.hasCourier()) {
                holder.mCourierView.setVisibility(View.VISIBLE);
            } else {
                holder.mCourierView.setVisibility(View.GONE);
            }

            //show certain buttons accordingly to Ad state
            if (holder.mStatsLayout != null) {
                // Stats start hidden on every bind, and only the active-ad branch below can show
                // them again, so inactive ads never keep stats from a previous bind.
                holder.mStatsLayout.setVisibility(View.GONE);
            }
            if (item.isActive()) {

                String adId = item.getId(); //saving the ad id here because later we have to refer to this ad id in the click listener
                // displaying ad stats section
                if (holder.mStatsLayout != null) {
                    //displaying simple stats for this ad if we have a connected agency account only
                    if (UserUtils.getAgencyId() ==  null && UserUtils.getMasterAgencyId() == null) {
                        holder.mStatsLayout.setVisibility(View.GONE);
                    } else {
                        holder.mStatsLayout.setVisibility(View.VISIBLE);
                        SimpleStats stats = item.getSimpleStats();
                        // With null stats, the three counter labels are not written on this bind.
                        if (stats != null) {
                            holder.mViews.setText(String.valueOf(stats.getViews()));
                            holder.mPhones.setText(String.valueOf(stats.getPhones()));
                            holder.mMessages.setText(String.valueOf(stats.getMessages()));
                        }
                        // Opens the stats screen for the captured id; this listener is set only
                        // when the stats section is shown.
                        holder.mShowAdStatsDetails.setOnClickListener((View.OnClickListener) v -> openAdStatsDetails(adId));
                    }
                }

                //showing the main action buttons
                holder.mBubbleMoreIcon.setVisibility(View.GONE);
                // Active ads show the main actions with renew and promote enabled from the ad's
                // own flags, and hide the activate button, the publish button and the bubble icon.
                holder.mAdsActionButtons.setMainActionButtonsVisibility(View.VISIBLE);
                holder.mAdsActionButtons.setActivateButtonVisibility(View.GONE);
                holder.mAdsActionButtons.setEnableRenewButtonState( item.canRenew() );
                holder.mAdsActionButtons.setEnablePromoteButtonState( !item.isPromotionButtonDisable() );
                holder.mAdsActionButtons.setPublishButtonVisibility(View.GONE);
            } else if (item.getType() == 1) {
                holder.mBubbleMoreIcon.setVisibility(View.GONE);
                holder.mAdsActionButtons.setMainActionButtonsVisibility(View.GONE);
                holder.mAdsActionButtons.setActivateButtonVisibility(View.GONE);
                holder.mAdsActionButtons.setEnableRenewButtonState(false);
                holder.mAdsActionButtons.setEnablePromoteButtonState(false);
                holder.mAdsActionButtons.setPublishButtonVisibility(View.VISIBLE);
            } else {
                holder.mAdsActionButtons.setPublishButtonVisibility(View.GONE);

                // Other ads are handled by their unpublish type: c and pe show the bubble menu
                // icon, p shows no actions, and any other value shows the activate button. The
                // value must not be null, since switching on a null String throws.
                String unPublishType = item.getUnpublishType();
                //Check the unpublish type
                switch (unPublishType) {
                    case "c":
                        holder.mBubbleMoreIcon.setVisibility(View.VISIBLE);
                        holder.mAdsActionButtons.setMainActionButtonsVisibility(View.GONE);
                        holder.mAdsActionButtons.setActivateButtonVisibility(View.GONE);
                        break;
                    case "pe":
                        holder.mBubbleMoreIcon.setVisibility(View.VISIBLE);
                        holder.mAdsActionButtons.setMainActionButtonsVisibility(View.GONE);
                        holder.mAdsActionButtons.setActivateButtonVisibility(View.GONE);
                        break;
                    case "p":
                        //Should not display any button
                        holder.mBubbleMoreIcon.setVisibility(View.GONE);
                        holder.mAdsActionButtons.setMainActionButtonsVisibility(View.GONE);
                        holder.mAdsActionButtons.setActivateButtonVisibility(View.GONE);
                        break;
                    default:
                        //In default we should display Activate button
                        holder.mAdsActionButtons.setMainActionButtonsVisibility(View.GONE);
                        holder.mAdsActionButtons.setActivateButtonVisibility(View.VISIBLE);
                        break;
                }
            }

            //Setting thumbnails of up to 3 users who added this ad to their favorite list
            if (holder.mCompactFavUsersWrapper != null && holder.mCompactFavUsersIconsWrapper != null) {
                // getFavUsers must not be null here. The icon row is cleared first because the
                // holder may still hold thumbnails from an ad bound earlier.
                if (!item.getFavUsers().isEmpty()) {
                    //showing the wrapper
                    holder.mCompactFavUsersWrapper.setVisibility(View.VISIBLE);

                    //removing any previous items
                    holder.mCompactFavUsersIconsWrapper.removeAllViews();

                    // Shows at most three avatars: 5 favorite users give 3 icons, and 2 give 2.
                    // Each is a 20 dp square with a 5 dp left margin, added before its image
                    // starts loading.
                    int compactFavUsersSize = Math.min(3, item.getFavUsers().size());
                    for (int index = 0; index < compactFavUsersSize; ++index) {
                        //Accessing the avatar for each person
                        int imageDimensions = Utils.dpToPx(20);
                        ImageView imageView = new ImageView(mContext);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageDimensions, imageDimensions);
                        params.setMargins(Utils.dpToPx(5), 0, 0, 0);
                        imageView.setLayoutParams(params);

                        holder.mCompactFavUsersIconsWrapper.addView(imageView);

                        // Avatars load resized with a CircleTransform and the account drawable
                        // passed to the loader. The see-all link hands the whole Ad to the
                        // favorite users listener, so it can list every user, not just the three
                        // shown.
                        ImageLoaderUtils.INSTANCE.loadImage(mContext, item.getFavUsers().get(index).getAccountImage(),
                                imageView,true, new CircleTransform(),null, R.drawable.account,null);
                    }

                    //adding open favorite users list dialog
                    holder.mCompactFavUsersSeeAll.setOnClickListener(v -> mOpenfavUsersListListener.openFavUsersList(item));


                } else {
                    //hiding the compact user wrapper
                    holder.mCompactFavUsersWrapper.setVisibility(View.GONE);
                }
            }
        } else if (mDataSource.get(position) instanceof MyAdsSection) {
            MyAdsSection item = (MyAdsSection) mDataSource.get(position);
            SectionViewHolder holder = (SectionViewHolder) viewholder;

            // Example: the list [TopButton, Active, ad, Active, ad] shows the first Active header
            // and hides the second along with its separator bar; the backward search skips the
            // TopButton.
            holder.label.setText(item.getLabel());
            int visibility = View.VISIBLE;

            // A section header is hidden when its label equals the label of the previous section
            // in the list.
            String previousLabel = previousSectionLabel(position);
            if (previousLabel != null && previousLabel.equals(item.getLabel())) {
                visibility = View.GONE;
            }

            holder.label.setVisibility(visibility);
            holder.separatorBar.setVisibility(visibility);
        }
    }

    /**
     * Walks backwards from the row above position and returns the label of the nearest
     * MyAdsSection, skipping ads and any other elements. It returns null when no header lies
     * above, as for the first header.
     */
    private String previousSectionLabel(int position) {
        for (int p = position - 1; p >= 0; p--) {
            if (mDataSource.get(p) instanceof MyAdsSection) {
                return ((MyAdsSection) mDataSource.get(p)).getLabel();
            }
        }
        return null;
    }

     /**
     * This function launches a new activity which contains an ad statistics screen
     */
    private void openAdStatsDetails(String adId) {
        // The stats screen receives the ad id as a string extra under the key ad_id.
        Intent intent = new Intent(mContext, AdStatsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ad_id", adId);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows; the count includes the TopButton placeholder when present.
        return mDataSource == null ? 0 : mDataSource.size();
    }

    /**
     * Also turns off the top button, so the list stays empty until setAll or addAll; addAll alone
     * never brings the button back.
     */
    public void clear() {
        if(mDataSource == null)
            mDataSource = new ArrayList<Object>();

        mDataSource.clear();
        mShowTopButton = false;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the list from scratch: the placeholder first if requested, then the given elements.
     * A null dataSource leaves only the placeholder, or nothing.
     */
    public void setAll(ArrayList<Object> dataSource, boolean showTopButton) {
        if (mDataSource == null) {
            mDataSource = new ArrayList<>();
        }

        //Clear old data
        mDataSource.clear();

        // Setting top button
        mShowTopButton = showTopButton;
        if (mShowTopButton) {
            mDataSource.add(new TopButton());
        }

        // Add new data
        if(dataSource != null) {
            mDataSource.addAll(dataSource);
        }

        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, so a present top button stays at index 0. A null argument
     * adds nothing but still refreshes every row.
     */
    public void addAll(ArrayList<Object> object) {
        if (mDataSource == null) {
            mDataSource = new ArrayList<Object>();
        }

        if (object != null) {
            mDataSource.addAll(object);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the first Ad with the given id. If a Section sits right before it and the next element
     * is not an Ad or does not exist, that header is removed as well.
     */
    public boolean removeItem(String idAd) {
        try {
            for (int i = 0; i < mDataSource.size(); i++) {
                if (mDataSource.get(i) instanceof Ad) {
                    Ad item = (Ad) mDataSource.get(i);

                    if (item.getId().equals(idAd)) {
                        //Checking for the section which is before item
                        int previousIndex = i - 1;
                        // Example: for [Section, Ad x, Section], removing x first removes index 0
                        // and notifies position 0, and i drops to 0. Then x, now at 0, is removed
                        // and position 0 is notified again. For [Section, Ad x, Ad y], only x at
                        // index 1 is removed.
                        if (previousIndex >= 0 && mDataSource.get(previousIndex) instanceof Section
                                && (i + 1 >= mDataSource.size() || !(mDataSource.get(i + 1) instanceof Ad))) {
                            mDataSource.remove(previousIndex);
                            // The header's row goes too, and the ad moves up into its place.
                            notifyItemRemoved(--i);
                        }

                        // In this case we have found the item and needs to be removed
                        mDataSource.remove(item);

                        //And we notify the data set changed for this item
                        notifyItemRemoved(i);
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
            // Any exception during the scan refreshes the whole list and the method returns false,
            // as it does when no ad matches.
            notifyDataSetChanged();
        }

        return false;
    }

    /**
     * Returns a new list holding only the Ad elements, in display order, without the placeholder
     * or headers. Adding to or removing from it leaves the adapter's rows unchanged.
     */
    public ArrayList<Ad> getAllAds() {
        ArrayList<Ad> ads = new ArrayList<Ad>();

        for (Object o : mDataSource) {
            if (o instanceof Ad) {
                ads.add((Ad) o);
            }
        }

        return ads;
    }
}
