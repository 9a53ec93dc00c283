/*
 * Shows the owner's view of one of their own ads inside a pager of ads. init reads the Ad passed
 * under the "details" argument, wires the gallery, navigation and action buttons, then fetches the
 * full details through Api and fills the layout from the success callback. A banner from the
 * mobile ads library is requested at the same time, and a locally chosen house ad fills its slot
 * until the banner loads, and again after a load failure. Renew, promote, activate, deactivate,
 * modify and share actions go through onClick and menuActionForAd; the promotion and deactivation
 * screens report back through onActivityResult under request codes 16 and DEACTIVATE_REQUEST.
 * Almost every handler reads or changes the shared mDetails, so init must have set it before any
 * of them runs.
 */
package ro.cylavel.ads.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.model.LocalAd;
import ro.cylavel.ads.data.parsers.ExtraServicesParser;
import ro.cylavel.ads.ui.activities.CreateNewAdActivity;
import ro.cylavel.ads.ui.interfaces.NeedToRefreshListener;
import ro.cylavel.ads.ui.interfaces.OnExtraServiceClickListener;
import ro.cylavel.ads.ui.utils.AdUtils;
import ro.cylavel.ads.ui.utils.ExtraServicesViewHelper;
import ro.cylavel.ads.ui.utils.LocalAdsUtils;
import ro.cylavel.ads.ui.views.MyAdsActionButtons;
import ro.cylavel.location.data.models.Coordinate;
import ro.cylavel.location.ui.activities.MapActivity;
import ro.cylavel.media.ui.activities.GalleryActivity;
import ro.cylavel.media.ui.activities.VideoActivity;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.utils.PromotionUtils;
import ro.cylavel.promotion.ui.activities.PromoStepTwoActivity;
import ro.cylavel.promotion.ui.activities.PromotionSuccessActivity;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.Api;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseViewPagerFragment;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.utilities.parsers.ParseJson;
import ro.cylavel.utilities.tracker.Tracker;
import ro.cylavel.utilities.views.CustomViewPager;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;
import ro.cylavel.webviews.ui.utils.SimpleWebViewActivityStarter;

/**
 * Subclasses must supply renewButtonAction. mViewPagerChangePosListener is not declared here, so
 * it is inherited; it drives previous/next navigation and may be null, which every use checks.
 */
public abstract class FlavourBaseMyAdDetailsFragment extends BaseViewPagerFragment implements View.OnClickListener {
    private LinearLayout mExtrasLayout;
    private CustomViewPager mDetailsGalleryPager;
    private RadioGroup mDetailsGalleryRadioGroup;
    /**
     * Zero-based index of the gallery page shown, kept in step with the radio group. Radio button
     * ids are this index plus one, so page 0 matches id 1.
     */
    private int mImageCurrentIndex = 0;
    private Button mActivateButton;
    private FrameLayout mDetailsGalleryLayout;
    private Button mRequestCourierButton;
    private LinearLayout mCourierLayout;
    private ImagePagerAdapter mImageAdapter;
    private FloatingActionButton mAddAdButton;
    private ImageButton mPrevAdButton;
    private Button mNextAdButton;
    /**
     * Set through setListener by the owner of the fragment and told to refresh after an activation
     * change or a confirmed deactivation. Stays null if never set, and every call site checks for
     * that.
     */
    private NeedToRefreshListener mNeedToRefreshListener;
    private ImageView mConfidential;
    private TextView mAdOperationTypeTextView, mAdCategoryTitleLabelTextView;
    private ImageView mAdCategoryIcon;

    /**
     * INSTANT_RENEW, MODIFY_AD and DEACTIVATE_AD are positions in the more_in_my_ad_details array,
     * compared with the "which" index the dialog reports. Reordering that array changes which
     * action each entry runs.
     */
    private static final int INSTANT_RENEW = 0;
    private static final int MODIFY_AD = 1;
    private static final int DEACTIVATE_AD = 2;
    /**
     * Request code passed to the inactive-ad screen and compared in onActivityResult. It shares
     * the value 1 with MODIFY_AD, but the two are only ever compared in different places.
     */
    private static final int DEACTIVATE_REQUEST = 1;

    /**
     * Both house ad views live in the same slot; setLocalAdWebView and setLocalAdImageView each
     * make one visible and hide the other.
     */
    private WebView mLocalAdWebView;
    private ImageView mLocalAdImageView;

    /**
     * Banner from the mobile ads library; onResume, onPause and onDestroy forward to it when the
     * layout contains one.
     */
    private AdView mPublisherAdView;
    private ViewStub mContactStub;

    /**
     * Null until init copies it from the arguments; the details response then fills in the user,
     * description, extras, renew state and the other fields on this same object.
     */
    protected Ad mDetails = null;
    protected User mAdUser = null;
    protected MyAdsActionButtons mAdsActionButtons;
    /**
     * Guards the generic share chooser against re-entry. It is set while the chooser intent is
     * built and cleared right after, and onResume clears it as well.
     */
    private boolean mClickedShare = false;

    @Override
    public void onResume() {
        super.onResume();
        // Clears the share guard so the share action works again after returning from another
        // screen.
        mClickedShare = false;
        if (mPublisherAdView != null) {
            mPublisherAdView.resume();
        }

        // Sends the page view on every resume, not only on first creation, so coming back from a
        // sub-screen counts again.
        Tracker.getTracker().trackPage(getActivity(), "Detalii anunt");
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the fragment's own teardown in super.onDestroy.
        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the banner before the fragment itself is paused.
        if (mPublisherAdView != null) {
            mPublisherAdView.pause();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built, so init never runs and every view field and
        // mDetails stay null.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_my_ad_details, container, false);
        // init runs on the freshly inflated view, before the fragment returns it.
        init(view);

        return view;
    }

    public void setListener(NeedToRefreshListener listener) {
        mNeedToRefreshListener = listener;
    }

    /**
     * Picks the contact form layout by login state. A ViewStub can be inflated only once, so this
     * must run only once per view. After inflation the stub's setVisibility applies to the
     * inflated form, so the form starts hidden.
     */
    private void initMessageForm(View view) {
        mContactStub = view.findViewById(R.id.contact_stub);

        if (UserUtils.isAuthenticated()) {
            mContactStub.setLayoutResource(R.layout.contact_form_message);
        } else {
            mContactStub.setLayoutResource(R.layout.second_contact_form_message);
        }
        mContactStub.inflate();
        mContactStub.setVisibility(View.GONE);
    }

    /**
     * Chooses the house ad. The ad from getLocalAdForDetail(false) is used unless the package
     * named below is installed, in which case the ad from getRandomAd300x250 replaces it.
     */
    private void initLocalAd(final View view) {
        LocalAd localAd;
        localAd = LocalAdsUtils.getLocalAdForDetail(false);

        // The replacement ad always goes to the web view. The normal ad goes to the web view only
        // when showAdInWebView says so, otherwise to the image view.
        if (Utils.isPackageInstalled(getContext(), "ro.homezz")) {
            localAd = LocalAdsUtils.getRandomAd300x250();
            setLocalAdWebView(view, localAd);
        } else {
            if (localAd.showAdInWebView()) {
                setLocalAdWebView(view, localAd);
            } else {
                setLocalAdImageView(view, localAd);
            }
        }
    }

    /**
     * Shows the house ad as a page in the web view. It does nothing when either slot view is
     * missing from the layout, and in that case leaves both fields holding whatever findViewById
     * returned.
     */
    private void setLocalAdWebView(View view, final LocalAd localAd) {
        mLocalAdImageView = view.findViewById(R.id.local_ad_view);
        mLocalAdWebView = view.findViewById(R.id.local_dynamic_ad);

        if (mLocalAdImageView != null && mLocalAdWebView != null) {

            mLocalAdWebView.getSettings().setJavaScriptEnabled(true);
            // 0x00000000 is fully transparent ARGB, so the area around the ad page shows the
            // layout behind it.
            mLocalAdWebView.setBackgroundColor(0x00000000);

            mLocalAdImageView.setVisibility(View.GONE);
            mLocalAdWebView.setVisibility(View.VISIBLE);

            mLocalAdWebView.setOnTouchListener(new View.OnTouchListener() {
                // Touches no longer than 100 ms count as taps. For example, DOWN at 1000 ms and UP
                // at 1080 ms gives 80, which opens the ad; UP at 1150 ms gives 150, which does
                // not.
                private static final long MAX_TOUCH_DURATION = 100L;
                private long mTouchStartTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // event.getEventTime is the system uptime in ms, so subtracting two of
                            // these values gives the press length.
                            mTouchStartTime = event.getEventTime();
                            break;
                        case MotionEvent.ACTION_UP:
                            long touchDuration = event.getEventTime() - mTouchStartTime;

                            // A short tap opens the ad, longer touches are left to the web view
                            if (touchDuration <= MAX_TOUCH_DURATION) {
                                try {
                                    // Opens the ad's URL in whichever app handles it. If no app
                                    // can handle the URL, the catch block hands the URL to
                                    // Utils.openLocalAdInGooglePlay instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(localAd.getAdUrl())));

                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();

                                    Utils.openLocalAdInGooglePlay(getContext(), localAd.getAdUrl());
                                }
                            }
                            break;
                    }
                    // Returning false leaves every touch to the web view, so the page still
                    // scrolls and runs its own handlers.
                    return false;
                }


            });

            // Loads the ad's image URL directly as the page content.
            mLocalAdWebView.loadUrl(localAd.getImageUrl());
        }
    }

    /**
     * Shows the house ad as an image. As with the web view variant, it does nothing unless both
     * slot views exist.
     */
    private void setLocalAdImageView(View view, final LocalAd localAd) {
        mLocalAdWebView = view.findViewById(R.id.local_dynamic_ad);
        mLocalAdImageView = view.findViewById(R.id.local_ad_view);

        if (mLocalAdWebView != null && mLocalAdImageView != null) {

            // Remote ads are loaded from their URL. Bundled ads use a drawable resource as the
            // background, which is skipped when the resource cannot be resolved.
            if (localAd.hasRemoteImage()) {
                ImageLoaderUtils.INSTANCE.loadImage(getContext(), localAd.getImageUrl(), mLocalAdImageView, true, null, null, null, null);
            } else {
                Drawable bg = ResourcesCompat.getDrawable(getResources(), localAd.getDrawable(), null);
                if (bg != null) {
                    mLocalAdImageView.setBackground(bg);
                }
            }

            // Remote ads open their URL and fall back to Utils.openLocalAdInGooglePlay when no app
            // handles it. Bundled ads go straight to Utils.openLocalAdInGooglePlay, as does any
            // click when the fragment has no context.
            mLocalAdImageView.setOnClickListener(view1 -> {
                if (getContext() != null && localAd.hasRemoteImage()) {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(localAd.getAdUrl())));

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Utils.openLocalAdInGooglePlay(getContext(), localAd.getAdUrl());
                    }
                } else {
                    Utils.openLocalAdInGooglePlay(getContext(), localAd.getAdUrl());
                }
            });

            mLocalAdImageView.setVisibility(View.VISIBLE);
            mLocalAdWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the whole screen from the Ad in the "details" argument. All view lookups and
     * listeners are set up first; the network fetch then fills in the content asynchronously.
     * Without that argument the fragment only triggers the back action.
     */
    public void init(final View view) {
        Bundle extras = getArguments();

        if (extras != null && extras.getSerializable("details") != null) {
            // The house ad is set up first so the slot is not empty while the banner request runs.
            initLocalAd(view);
            initMessageForm(view);

            mPublisherAdView = view.findViewById(R.id.publisherAdView);
            if (mPublisherAdView != null) {
                // Ask the banner view to load an ad.
                mPublisherAdView.loadAd(new AdRequest.Builder().build());

                // The banner stays hidden until onAdLoaded makes it visible.
                mPublisherAdView.setVisibility(View.GONE);
                mPublisherAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        mPublisherAdView.setVisibility(View.VISIBLE);
                        // Once a banner arrives it takes the slot, and both house ad views are
                        // hidden.
                        mLocalAdImageView.setVisibility(View.GONE);
                        mLocalAdWebView.setVisibility(View.GONE);
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed banner load runs initLocalAd again, which re-picks a house ad
                        // and shows it in one of the two slot views.
                        initLocalAd(view);
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
            }

            // From here on mDetails is set, and every listener below reads it.
            mDetails = (Ad) extras.getSerializable("details");

            mExtrasLayout = view.findViewById(R.id.llFields);
            mDetailsGalleryRadioGroup = view.findViewById(R.id.detailsGalleryRadioGroup);
            mDetailsGalleryPager = view.findViewById(R.id.detailsGalleryPager);
            mDetailsGalleryLayout = view.findViewById(R.id.detailsGalleryLayout);

            // Radio selection drives the pager. Selecting a page then checks the same radio button
            // again in onPageSelected, and since that button is already checked the round trip
            // ends there.
            mDetailsGalleryRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Radio button ids start at 1
                    mImageCurrentIndex = checkedId - 1;
                    // Any exception from setCurrentItem is swallowed; mImageCurrentIndex has
                    // already been updated.
                    try {
                        mDetailsGalleryPager.setCurrentItem(mImageCurrentIndex);
                    } catch (Exception ignore) {
                    }
                }
            });

            mAdsActionButtons = view.findViewById(R.id.action_buttons);
            // The renew button type first comes from the Ad passed in; the details response later
            // replaces it through setRenewType.
            mAdsActionButtons.setRenewButtonType(getContext(), mDetails.getRenewType());
            mActivateButton = view.findViewById(R.id.activate_button);
            mAddAdButton = view.findViewById(R.id.action_button);
            mAddAdButton.setOnClickListener(this);

            mCourierLayout = view.findViewById(R.id.courier);
            mRequestCourierButton = view.findViewById(R.id.request_courier);
            // Courier visibility also comes from the Ad passed in and is not refreshed after the
            // details response. The request button is always hidden when the layout has one.
            if (mDetails.hasCourier()) {
                mCourierLayout.setVisibility(View.VISIBLE);
            } else {
                mCourierLayout.setVisibility(View.GONE);
            }
            if (mRequestCourierButton != null) {
                mRequestCourierButton.setVisibility(View.GONE);
            }

            // The adapter starts empty; showGallery fills it once the details response brings the
            // image list.
            mImageAdapter = new ImagePagerAdapter(new ArrayList<String>());
            mDetailsGalleryPager.setAdapter(mImageAdapter);

            // mImageCurrentIndex is still 0 at this point, so the first page is selected.
            mDetailsGalleryPager.setCurrentItem(mImageCurrentIndex);
            mDetailsGalleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Pager changes drive the radio group. Child i carries id i + 1, so position 2
                    // checks the button with id 3. getChildAt returns null when no radio buttons
                    // were built (one image or none), and that case is skipped.
                    mImageCurrentIndex = position;
                    RadioButton radioButton = (RadioButton) mDetailsGalleryRadioGroup.getChildAt(mImageCurrentIndex);
                    if (radioButton != null) {
                        radioButton.setChecked(true);
                    }
                }
            });

            mPrevAdButton = view.findViewById(R.id.previous_ad);
            mNextAdButton = view.findViewById(R.id.next_ad);

            // A button is grayed only when a listener exists and reports no neighbour in that
            // direction; with no listener both buttons keep the primary color. Clicking still
            // calls the listener either way.
            if (mViewPagerChangePosListener != null && !mViewPagerChangePosListener.hasPrevPosition(mDetails)) {
                mPrevAdButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grayText, null));
            } else {
                mPrevAdButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
            }

            if (mViewPagerChangePosListener != null && !mViewPagerChangePosListener.hasNextPosition(mDetails)) {
                mNextAdButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grayText, null));
            } else {
                mNextAdButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
            }

            // Navigation is delegated to the inherited listener; without one the buttons do
            // nothing.
            mPrevAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPagerChangePosListener != null) {
                        mViewPagerChangePosListener.changePrevPosition();
                    }
                }
            });

            mNextAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPagerChangePosListener != null) {
                        mViewPagerChangePosListener.changeNextPosition();
                    }
                }
            });

            mConfidential = view.findViewById(R.id.confidential_icon);

            mAdOperationTypeTextView = view.findViewById(R.id.operation_label);
            mAdCategoryTitleLabelTextView = view.findViewById(R.id.category_title_label);
            mAdCategoryIcon = view.findViewById(R.id.category_icon);


            // When offline only a toast is shown: no fetch is made, the loading wrapper stays
            // visible, and mDetails keeps only what the arguments carried.
            if (Utils.checkInternetConnection()) {
                Api mApi = new Api();

                // The response is a JSON object with an "ad" object (user, images, extra fields
                // and ad attributes) and an optional "map" object for the location marker.
                mApi.getDetails(mDetails.getId(), new GenericCallback<String>() {
                    @Override
                    public void success(String responseRaw) {
                        // Any exception while parsing or binding, including a missing "ad" object,
                        // is swallowed by the catch at the end. Steps that already ran stay
                        // applied, and the loading wrapper stays visible.
                        try {
                            JSONObject fullResponse = new JSONObject(responseRaw);

                            JSONObject response = fullResponse.optJSONObject("ad");
                            JSONObject map = fullResponse.optJSONObject("map");
                            JSONObject jsonUser = response.optJSONObject("user");
                            JSONArray jsonImages = response.optJSONArray("images");
                            JSONArray jsonExtra = response.optJSONArray("extra");

                            // mAdUser is shared with mDetails and read later for the name and
                            // avatar.
                            mAdUser = new User(jsonUser);

                            mDetails.setUser(mAdUser);
                            mDetails.setCity(response.optString("city"));
                            mDetails.setDescription(response.optString("description"));
                            mDetails.setUrl(response.optString("url"));
                            // The server sends the string "false" when there is no video; that
                            // becomes an empty string, which the gallery treats as having no
                            // video.
                            mDetails.setVideo(response.optString("video").equals("false") ? "" : response.optString("video"));
                            mDetails.setExtraFields(jsonExtra);
                            mDetails.setOperationType(response.optString("transaction_type"));
                            mDetails.setCategory(response.optString("category"));
                            mDetails.setCategoryId(response.optString("category_id"));

                            // Only hasCourier == 1 counts as true; a missing key defaults to 0.
                            boolean hasCourier = response.optInt("hasCourier", 0) == 1;
                            mDetails.setCourierStatus(hasCourier);
                            mDetails.setCategoryDrawable(AdUtils.getCategoryDrawable(response.optString("main_category_id")));

                            mDetails.setMark(ParseJson.parseMap(map));
                            // The renew flag is always set to true here. can_renew only chooses
                            // the renew type: true gives 1, false or missing gives 2.
                            boolean canRenew = response.optBoolean("can_renew");
                            mDetails.setRenew(true);
                            mDetails.setRenewType(canRenew ? 1 : 2);
                            // Like the courier flag, only a value of 1 marks the price as
                            // confidential.
                            mDetails.setConfidentialPrice(response.optInt("confidential", 0) == 1);

                            mDetails.setExtraServices(ExtraServicesParser.INSTANCE.parseExtraServices(response));

                            // Operation type "1" gets the sell label on the primary color and "2"
                            // the rent label on openBlue. Any other non-empty value keeps the
                            // label's layout text but still makes it visible.
                            if (mDetails.getOperationType() != null && !mDetails.getOperationType().isEmpty() && mAdOperationTypeTextView != null) {
                                switch (mDetails.getOperationType()) {
                                    case "1":
                                        mAdOperationTypeTextView.setText(getString(R.string.sell_operation_label));
                                        mAdOperationTypeTextView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
                                        break;
                                    case "2":
                                        mAdOperationTypeTextView.setText(getString(R.string.rent_operation_label));
                                        mAdOperationTypeTextView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.openBlue, null));
                                        break;
                                }
                                mAdOperationTypeTextView.setVisibility(View.VISIBLE);
                            }

                            if (mDetails.getCategory() != null && !mDetails.getCategory().isEmpty()) {
                                mAdCategoryTitleLabelTextView.setText(mDetails.getCategory());
                            }

                            // The category icon is recolored white and placed on the primary
                            // background.
                            mAdCategoryIcon.setImageDrawable(Utils.changeIconColor(getContext(), mDetails.getCategoryDrawable(), R.color.white));
                            mAdCategoryIcon.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));

                            ((TextView) view.findViewById(R.id.tvTitle)).setText(mDetails.getTitle());
                            ((TextView) view.findViewById(R.id.tvPrice)).setText(mDetails.getPriceCombined());
                            ((TextView) view.findViewById(R.id.tvDate)).setText(mDetails.getDate());
                            ((TextView) view.findViewById(R.id.tvUser)).setText(mAdUser.getName());
                            ((TextView) view.findViewById(R.id.tvLocation)).setText(mDetails.getCity());

                            // From API 24 on, Html.fromHtml needs a mode flag; legacy mode keeps
                            // the older parsing of the single-argument call used below that level.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ((TextView) view.findViewById(R.id.tvDescription)).setText(Html.fromHtml(mDetails.getDescription(), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                ((TextView) view.findViewById(R.id.tvDescription)).setText(Html.fromHtml(mDetails.getDescription()));
                            }

                            if (mConfidential != null) {
                                if (mDetails.isConfidentialPrice()) {
                                    mConfidential.setVisibility(View.VISIBLE);
                                } else {
                                    mConfidential.setVisibility(View.GONE);
                                }
                            }

                            // The map button appears only when the "map" object parsed into a
                            // mark; otherwise it keeps its layout visibility.
                            if (mDetails.getMark() != null) {
                                ImageView showMap = view.findViewById(R.id.show_map_image_view);
                                if (showMap != null) {
                                    showMap.setVisibility(View.VISIBLE);
                                    showMap.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (mDetails.getMark() != null) {
                                                Intent intent = new Intent(getContext(), MapActivity.class);
                                                // Both the "request_for" extra and the request code
                                                // are 20. onActivityResult has no branch for 20, so
                                                // whatever the map returns is ignored.
                                                intent.putExtra("request_for", 20);
                                                // The mark on mDetails itself is made read-only
                                                // before being passed, so the map screen shows it
                                                // without editing.
                                                mDetails.getMark().setEditable(false);
                                                // A mark without a center coordinate starts the map
                                                // at Coordinate(0, 0).
                                                if(mDetails.getMark().getCenterCoordinate() == null){
                                                    intent.putExtra("location_start", new Coordinate(0,0));
                                                }else{
                                                    intent.putExtra("location_start", mDetails.getMark().getCenterCoordinate());
                                                }
                                                intent.putExtra("markerType",mDetails.getMark().getMarkerType());
                                                ArrayList markers = new ArrayList<>();
                                                markers.add(mDetails.getMark());
                                                intent.putExtra("markers", markers);
                                                startActivityForResult(intent, 20);
                                            }
                                        }
                                    });
                                }
                            }

                            // The avatar is loaded only for a non-empty image path; the account
                            // drawable is passed as both placeholder and error image.
                            if (mAdUser.getImage().length() > 0) {
                                ImageLoaderUtils.INSTANCE.loadImage(getContext(), mAdUser.getImage(), (ImageView) view.findViewById(R.id.ivUser), true, null, R.drawable.account, R.drawable.account, null);
                            }

                            // Order matters: the gallery needs the adapter from init, the extras
                            // need mExtrasLayout, setActionButtons uses the active flag, and the
                            // loading wrapper is hidden last, only after every step succeeded.
                            showGallery(jsonImages);
                            mAdsActionButtons.setEnableRenewButtonState(mDetails.canRenew());
                            mAdsActionButtons.setEnablePromoteButtonState(!mDetails.isPromotionButtonDisable());

                            showExtras();

                            setActionButtons();

                            view.findViewById(R.id.loading_wrapper).setVisibility(View.GONE);
                        } catch (Exception ignore) {
                        }
                    }

                    @Override
                    public void failure(Exception error) {
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Toast.makeText(App.getAppContext(), R.string.errorInternet, Toast.LENGTH_LONG).show();
            }

            // These listeners are set whether or not the fetch was started, so the buttons respond
            // even while the details are still loading.
            mAdsActionButtons.setOnClickListener(this);
            mActivateButton.setOnClickListener(this);

            view.findViewById(R.id.facebook_button).setOnClickListener(this);
            view.findViewById(R.id.whats_app_button).setOnClickListener(this);

        } else {
            // Without a "details" argument nothing is built and the activity gets a back press.
            getActivity().onBackPressed();
        }
    }

    /**
     * Appends the extra service rows to mExtrasLayout, after the extra fields. An empty list or a
     * detached fragment adds nothing and leaves the layout's visibility unchanged.
     */
    private void addExtraServices() {
        if (mDetails.getExtraServices().isEmpty()) {
            return;
        }

        Context context = getContext();

        if (context != null) {
            ExtraServicesViewHelper.Companion.build().addExtraServicesViews(context,
                    mExtrasLayout, mDetails.getExtraServices(), true, new OnExtraServiceClickListener() {
                        @Override
                        public void onClick(String url) {
                            // Each service click opens its URL in the simple web view screen; the
                            // third argument is passed as false.
                            SimpleWebViewActivityStarter.Companion.build().startSimpleWebViewActivity(
                                    FlavourBaseMyAdDetailsFragment.this.getContext(), url, false);
                        }
                    });

            mExtrasLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Active ads show the main action buttons; inactive ones show only the activate button. It is
     * called again after every activation change so the buttons follow mDetails.isActive.
     */
    protected void setActionButtons() {
        if (mDetails.isActive()) {
            mAdsActionButtons.setMainActionButtonsVisibility(View.VISIBLE);
            mAdsActionButtons.setActivateButtonVisibility(View.GONE);
        } else {
            mAdsActionButtons.setMainActionButtonsVisibility(View.GONE);
            mAdsActionButtons.setActivateButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the pager from the JSON array of image URLs. A null array leaves the adapter empty and
     * builds no radio buttons.
     */
    private void showGallery(JSONArray jsonImages) {
        ArrayList<String> imgs = new ArrayList<>();
        if (jsonImages != null) {
            for (int i = 0; i < jsonImages.length(); i++) {
                imgs.add(jsonImages.optString(i));
            }

            mImageAdapter.setItems(imgs);
            mImageAdapter.notifyDataSetChanged();
            int imgCount = mImageAdapter.getCount();

            // Radio buttons are built only for two or more images. For 3 images they get ids 1, 2
            // and 3, and the one whose index equals mImageCurrentIndex (normally 0, so id 1)
            // starts checked. Buttons are skipped while the fragment is detached.
            if (imgCount > 1) {
                RadioButton radioButton;
                for (int i = 0; i < imgCount; ++i) {
                    if (getActivity() != null) {
                        radioButton = new RadioButton(getActivity());
                        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 0, 0);
                        radioButton.setLayoutParams(layoutParams);
                        radioButton.setPadding(0, 0, 0, 0);
                        radioButton.setButtonDrawable(ContextCompat.getDrawable(App.getAppContext(), R.drawable.selector_radio));
                        radioButton.setId(i + 1);
                        if (i == mImageCurrentIndex) {
                            radioButton.setChecked(true);
                        }
                        mDetailsGalleryRadioGroup.addView(radioButton);
                    }
                }
            }
        }
    }

    /**
     * Renders extra fields in the order given by getExtraFieldsOder, using getExtraFields only to
     * look up values. Keys missing from that order list are not shown, and an empty table skips
     * the rows even when the order list is not empty.
     */
    private void showExtras() {
        HashMap<String, String> extraTable = mDetails.getExtraFields();
        ArrayList<String> order = mDetails.getExtraFieldsOder();
        if (!extraTable.isEmpty()) {
            for (String t : order) {
                String value = extraTable.get(t);
                ArrayList<String> mValues = new ArrayList<>();
                Boolean okToAdd;
                // A value that Utils.convertArrayFromString can parse becomes a multi-value row;
                // any exception falls through to a single row showing the raw string. For example,
                // a value parsed into "A" and "B" gives a label with two value text views.
                try {
                    mValues.addAll(Utils.convertArrayFromString(value));
                    okToAdd = true;
                } catch (Exception e) {
                    okToAdd = false;
                    e.printStackTrace();
                }

                View rowView;
                if (okToAdd) {

                    rowView = getActivity().getLayoutInflater().inflate(R.layout.details_multiple_extra_field, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    rowView.setLayoutParams(layoutParams);

                    ((TextView) rowView.findViewById(R.id.tvLabel)).setText(t);

                    LinearLayout llMultipleExtraFields = rowView.findViewById(R.id.multiple_extra_value);

                    for (String extraValue : mValues) {
                        TextView tvMultipleExtraValue = (TextView) getActivity().getLayoutInflater().inflate(R.layout.multiple_extra_textview, null);
                        tvMultipleExtraValue.setText(extraValue);
                        llMultipleExtraFields.addView(tvMultipleExtraValue);
                    }

                } else {
                    rowView = getActivity().getLayoutInflater().inflate(R.layout.details_extra_field, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    rowView.setLayoutParams(layoutParams);

                    ((TextView) rowView.findViewById(R.id.tvLabel)).setText(t);
                    ((TextView) rowView.findViewById(R.id.tvValue)).setText(value);
                }
                // Rows are added with null parents at inflation, so their layout params are set by
                // hand to full width with zero margins.
                mExtrasLayout.addView(rowView);
            }
            mExtrasLayout.setVisibility(View.VISIBLE);
        }

        // Extra services go after the field rows and before the checkbox lines, so mExtrasLayout
        // shows them in that order.
        addExtraServices();

        ArrayList<String> checkboxesFields = mDetails.getCheckboxesFields();
        // Each checked checkbox field becomes one single-line TextView with a leading check icon,
        // spaced vertically by checkbox_details_margins.
        if (checkboxesFields.size() > 0) {
            for (String checkboxField : checkboxesFields) {
                TextView checkboxTextView = new TextView(getActivity());
                checkboxTextView.setTextAppearance(getActivity(), R.style.Text_Basic_18);
                checkboxTextView.setText(checkboxField);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, Math.round(getResources().getDimension(R.dimen.checkbox_details_margins)), 0, Math.round(getResources().getDimension(R.dimen.checkbox_details_margins)));
                checkboxTextView.setLayoutParams(layoutParams);
                checkboxTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_primary_24dp, 0, 0, 0);
                checkboxTextView.setCompoundDrawablePadding(Utils.dpToPx(10));
                checkboxTextView.setSingleLine();
                checkboxTextView.setPadding(Math.round(getResources().getDimension(R.dimen.edittext_inset_padding)), 0, 0, 0);
                mExtrasLayout.addView(checkboxTextView);
            }
            mExtrasLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the index chosen in the more-options dialog to an action; indexes outside 0–2 do
     * nothing.
     */
    protected void menuActionForAd(final int which) {
        switch (which) {
            case INSTANT_RENEW:
                openInstantPromotion();
                break;
            case MODIFY_AD:
                modifyAd(mDetails.getId());
                break;
            case DEACTIVATE_AD:
                activateDeactivateAd(mDetails.getId());
                break;
        }
    }

    /**
     * Asks the API to renew the ad. Only status "done" clears the renew flag and shows the
     * server's message, or the default one when the message is missing. Whatever the outcome, the
     * renew button is then re-enabled or disabled from mDetails.canRenew.
     */
    protected void renewAd(String id) {
        App.mApiInstance.setAdAction("renew", id, new GenericCallback<String>() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optString("status").equals("done")) {
                        mDetails.setRenew(false);

                        String message = jsonObject.optString("message", getString(R.string.renew_ad_successfully));
                        Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }

                mAdsActionButtons.setEnableRenewButtonState(mDetails.canRenew());
            }

            @Override
            public void failure(Exception error) {
                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                mAdsActionButtons.setEnableRenewButtonState(mDetails.canRenew());
            }
        });
    }

    /**
     * Handles every click routed to this fragment by switching on the view id; unknown ids are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                getActivity().onBackPressed();
                break;
            case R.id.more_button:
                // The more-options list comes from the more_in_my_ad_details array, and its index
                // is passed straight to menuActionForAd.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                builder.setItems(R.array.more_in_my_ad_details, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        menuActionForAd(which);
                    }
                }).setCancelable(true);

                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

                break;
            case R.id.renew_button:
                renewButtonAction(mDetails);
                break;
            case R.id.promote_button:
                openNormalPromotion();
                break;
            case R.id.action_button:
                if (getActivity() != null) {
                    //go to createAdActivity
                    Intent intent = new Intent(getActivity(), CreateNewAdActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.activate_button:
                // The refresh listener is told right away, while the activation request is still
                // in flight, not after it succeeds.
                activateDeactivateAd(mDetails.getId());
                if (mNeedToRefreshListener != null) {
                    mNeedToRefreshListener.onChange();
                }
                break;
            case R.id.facebook_button:
                shareFacebook();
                break;
            case R.id.whats_app_button:
                shareWhatsApp();
                break;
            case R.id.share:
                // The guard is set and cleared within this single click, so a second click during
                // the same call is the only one it stops.
                if (!mClickedShare) {
                    Tracker.getTracker().trackEvent("Detalii anunt", "Share");
                    mClickedShare = true;

                    // The share text is built from the ad URL through the share_template string.
                    String shareText = getString(R.string.share_template, mDetails.getUrl());

                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    // Add data to the intent, the receiving app will decide
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_facebook_message));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                    // Shows a chooser so the user picks the app that receives the plain-text
                    // share.
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    mClickedShare = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when the renew button is pressed with the current ad; subclasses decide what renewing
     * means and can call renewAd.
     */
    protected abstract void renewButtonAction(Ad details);

    /**
     * Toggles activation by the current state. An inactive ad is activated through the API, and on
     * "done" the flag and buttons update. An "error" status shows the server message when it has
     * one. An active ad opens the inactive-ad screen instead, whose result arrives in
     * onActivityResult under DEACTIVATE_REQUEST.
     */
    private void activateDeactivateAd(final String id) {
        if (!mDetails.isActive()) {
            App.mApiInstance.setAdAction("activate", id, new GenericCallback<String>() {
                @Override
                public void success(String result) {
                    try {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = jsonResponse.optString("status");
                        if (status.equals("done")) {
                            mDetails.setActive(true);
                            setActionButtons();
                        } else if (status.equals("error")) {
                            String message = jsonResponse.optString("message");
                            if (!message.isEmpty()) {
                                Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(Exception error) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
            });

        } else {
            //Go to inactive ad deactivate activity
            Utils.showInactiveAdActivity(this, id, DEACTIVATE_REQUEST);
        }
    }

    private void modifyAd(String id) {
        Bundle mBundle = new Bundle();
        // Integer.parseInt throws NumberFormatException when the ad id is not numeric.
        mBundle.putInt("id", Integer.parseInt(id));
        mBundle.putBoolean("need_refresh", true);
        Intent mIntent = new Intent();
        mIntent.putExtras(mBundle);
        // Nothing opens here: the id and need_refresh go back to the caller as RESULT_OK and the
        // activity finishes, leaving the caller to open the edit screen.
        getActivity().setResult(Activity.RESULT_OK, mIntent);
        getActivity().finish();
    }

    /**
     * Shares the ad URL through the Facebook share dialog, only when the fragment is attached and
     * the dialog reports it can show link content.
     */
    private void shareFacebook() {
        if (getActivity() != null && ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(mDetails.getUrl()))
                    .build();

            ShareDialog.show(getActivity(), shareLinkContent);
        }
    }

    /**
     * Sends the ad URL as plain text to one app package only; when that app is missing, the
     * ActivityNotFoundException becomes a short toast.
     */
    private void shareWhatsApp() {
        if (getActivity() != null) {
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, mDetails.getUrl());
            try {
                getActivity().startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.no_whatsapp_installed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles two results: a confirmed deactivation, and a promotion chosen on
     * PromoStepTwoActivity under request code 16. Any other code or a non-OK result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a confirmed deactivation the ad is marked inactive locally, the owner is told to
        // refresh, and the buttons switch to activate.
        if (requestCode == DEACTIVATE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                mDetails.setActive(false);
                if (mNeedToRefreshListener != null) {
                    mNeedToRefreshListener.onChange();
                }
                setActionButtons();
            }
        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            Promotion promotion = data.getExtras().getParcelable("promotion");

            if (promotion != null) {
                // The request goes ahead only when there is no free package or its child is not
                // selected, and at least one package is selected. Any other choice does nothing
                // here.
                if (promotion.getFreePackage() == null || !promotion.getFreePackage().isChildSelected()) {
                    if (promotion.isAnyPackageSelected()) {
                        // The promote button stays disabled while the request runs; every failure
                        // path below turns it back on.
                        mAdsActionButtons.setEnablePromoteButtonState(false);
                        HashMap<String, String> params = new HashMap<>();
                        PromotionUtils.setParams(promotion, params);
                        params.put("ad_id", mDetails.getId());
                        params.put("category_id", mDetails.getCategoryId());

                        // Status defaults to "error" when missing. On "success" an "html" field
                        // leads to the payment web view built from it; otherwise the success
                        // screen shows the server message. Both branches then finish this
                        // activity. Any other status re-enables promote and shows an error toast;
                        // a detached fragment does nothing.
                        GenericCallback callback = new GenericCallback<String>() {
                            @Override
                            public void success(String result) {
                                try {
                                    JSONObject jsonResult = new JSONObject(result);
                                    String status = jsonResult.optString("status", "error");

                                    if (getActivity() != null) {
                                        if (status.equals("success")) {
                                            if (jsonResult.has("html")) {
                                                Intent intent = new Intent(getActivity(), ComplexWebViewActivity.class);
                                                Bundle bundle = Utils.getPaymentBundle(jsonResult.getString("html"));
                                                bundle.putBoolean("redirect_to_activity", true);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                finishActivityWithResult();
                                            } else {
                                                Intent intent = new Intent(getActivity(), PromotionSuccessActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("message", jsonResult.optString("message", getString(R.string.error)));
                                                intent.putExtras(bundle);
                                                getActivity().startActivity(intent);
                                                finishActivityWithResult();
                                            }
                                        } else {
                                            mAdsActionButtons.setEnablePromoteButtonState(true);
                                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mAdsActionButtons.setEnablePromoteButtonState(true);
                                }
                            }

                            @Override
                            public void failure(Exception error) {
                                error.printStackTrace();
                                mAdsActionButtons.setEnablePromoteButtonState(true);
                            }
                        };
                        // params holds what PromotionUtils.setParams took from the promotion, plus
                        // the ad id and category id.
                        App.mApiInstance.newPromotion(params, callback);
                    }
                }
            }
        }
    }

    /**
     * Tells the caller to refresh, then closes the activity (an "id" in the result would open the
     * ad's modify screen). Nothing happens when the fragment is detached.
     */
    private void finishActivityWithResult() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("need_refresh", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Opens the promotion flow with action "detail"; its result returns under request code 16.
     */
    private void openNormalPromotion() {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ad_id", mDetails.getId());
            bundle.putString("category_id", mDetails.getCategoryId());
            bundle.putString("action", "detail");
            Intent intent = new Intent(getActivity(), PromoStepTwoActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 16);
        }
    }

    /**
     * Identical to openNormalPromotion except for action "instant"; reached from the first entry
     * of the more-options dialog.
     */
    protected void openInstantPromotion() {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ad_id", mDetails.getId());
            bundle.putString("category_id", mDetails.getCategoryId());
            bundle.putString("action", "instant");
            Intent intent = new Intent(getActivity(), PromoStepTwoActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 16);
        }
    }

    /**
     * Pager adapter over a list of image URLs, one page per image. It reads mDetails for the video
     * overlay, so it depends on init having set that field.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> images = new ArrayList<>();
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> images) {
            this.images.addAll(images);
            // The inflater comes from the host activity, so the adapter must be built while the
            // fragment is attached.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, so removing it from
            // the container is all the cleanup needed.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        public ArrayList<String> getItems() {
            return images;
        }

        /**
         * Copies the items into the adapter's own list instead of keeping the caller's list, then
         * tells the pager the data changed.
         */
        public void setItems(ArrayList<String> items) {
            images.clear();
            images.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Inflated without attaching; the page is added to the container further down, at
            // index 0.
            View imageLayout = inflater.inflate(R.layout.pager_item_details, view, false);
            ProgressBar loading = (ProgressBar) imageLayout.findViewById(R.id.loading);
            loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.primary), PorterDuff.Mode.SRC_IN);

            // The video button appears only on the first page, and only when the ad has a
            // non-empty video URL; all other pages hide it.
            if (position == 0 && mDetails.hasVideo() && !mDetails.getVideo().isEmpty()) {
                imageLayout.findViewById(R.id.video).setVisibility(View.VISIBLE);
                imageLayout.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("url", mDetails.getVideo());
                        intent.putExtras(mBundle);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                imageLayout.findViewById(R.id.video).setVisibility(View.GONE);
            }

            final ImageView imageView = imageLayout.findViewById(R.id.imageDetails);
            ImageLoaderUtils.INSTANCE.loadImage(getContext(), images.get(position), imageView, true, null, null, null, null);
            // A click opens the full-screen gallery at this page's position with the whole URL
            // list and a flag saying whether the first item is a video.
            imageView.setOnClickListener(view1 -> {
                Bundle extras = new Bundle();
                extras.putInt("imageCurrentIndex", position);
                extras.putSerializable("images", images);
                extras.putBoolean("isVideo", mDetails.hasVideo() && !mDetails.getVideo().isEmpty());

                Intent intent = new Intent(getContext(), GalleryActivity.class);
                intent.putExtras(extras);
                FlavourBaseMyAdDetailsFragment.this.startActivity(intent);
            });

            imageView.setVisibility(View.VISIBLE);
            view.addView(imageLayout, 0);

            // The returned view is also the key object, which isViewFromObject compares by
            // identity.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
