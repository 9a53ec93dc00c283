/*
 * Shows the full details of one ad passed in the fragment arguments under "details", and lets the
 * viewer contact the seller, share the ad, report it or move to the previous or next ad. init runs
 * from onCreateView and first fills title, price and date from the serialized Ad. It then asks the
 * API for the full record, copies the JSON into the same Ad object, and redraws the gallery, extra
 * fields, courier, map, seller and similar-ads sections from it. The gallery pager and its
 * radio-button indicator stay in step through the shared mImageCurrentIndex. Buttons are routed
 * through this fragment's onClick, and subclasses add their own views in
 * updateCustomAppViewsAfterAdLoad once the ad is loaded.
 */
package ro.cylavel.ads.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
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
import ro.cylavel.ads.ui.activities.AdDetailsActivity;
import ro.cylavel.ads.ui.activities.CreateNewAdActivity;
import ro.cylavel.ads.ui.activities.ReportAdActivity;
import ro.cylavel.ads.ui.utils.AdUtils;
import ro.cylavel.ads.ui.utils.ExtraServicesViewHelper;
import ro.cylavel.ads.ui.views.SimilarAdsView;
import ro.cylavel.advertise.AdsUtils;
import ro.cylavel.location.data.models.Coordinate;
import ro.cylavel.location.ui.activities.MapActivity;
import ro.cylavel.media.ui.activities.GalleryActivity;
import ro.cylavel.media.ui.activities.VideoActivity;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.profile.ui.activities.UserPublicDetailsActivity;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseViewPagerFragment;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.utilities.parsers.ParseJson;
import ro.cylavel.utilities.tracker.Tracker;
import ro.cylavel.utilities.tracker.TrackerEvent;
import ro.cylavel.utilities.views.CustomViewPager;
import ro.cylavel.webviews.ui.utils.SimpleWebViewActivityStarter;

/**
 * Abstract base for the ad details screen. Every click registered with "this" lands in onClick
 * below. A subclass only has to supply updateCustomAppViewsAfterAdLoad, which runs after the
 * fetched details have been applied.
 */
public abstract class FlavourBaseAdDetailsFragment extends BaseViewPagerFragment implements View.OnClickListener {

    private CustomViewPager mDetailsGalleryPager;
    private RadioGroup mDetailsGalleryRadioGroup;
    private LinearLayout mExtrasLayout;
    private LinearLayout mMessageFormWrapper;
    private LinearLayout mCourierLayout;
    private Button mNextAdButton;
    private Button mRequestCourierButton;
    private ImagePagerAdapter mImageAdapter;
    /**
     * Index of the gallery page on screen. The pager's page listener and the radio group's checked
     * listener both write it, and showGallery reads it to decide which new radio button starts
     * checked.
     */
    private int mImageCurrentIndex = 0;
    /**
     * Set from the "details" argument in init and then filled in place by the details callback, so
     * the gallery adapter, click handlers and subclasses all see the fetched fields through this
     * one object.
     */
    protected Ad mDetails = null;
    /**
     * Seller of the ad, parsed from the details response. It stays null until a fetch succeeds,
     * and while null the phone button stays hidden and updateBottomCommunicationView hides the
     * whole contact bar.
     */
    private User mAdUser = null;
    private ImageButton mPrevAdButton;
    private TextView mAdOperationTypeTextView;
    private TextView mAdCategoryTitleLabelTextView;
    private ImageView mAdCategoryIcon;
    private TextView mUserType;
    private ScrollView mWrapperScrollView;
    private FloatingActionButton mAddAdButton;
    private TextView mDate;
    /**
     * Bound to the main looper so showGallery, which runs on a background thread, can post its
     * adapter and RadioGroup changes back to the UI thread.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());
    private EditText mEmailEditText;
    private SimilarAdsView mSimilarAdsView;
    private EditText mMessageEditText;
    private ImageView mSendMessageButton;
    private ImageView mLocalAdImageView;
    /**
     * Placeholder that initMessageForm swaps for one of two contact-form layouts, depending on
     * whether a user is signed in.
     */
    private ViewStub mContactStub;
    private TextView mReportButton;

    @Override
    public void onResume() {
        super.onResume();

        // Records a page view each time the fragment resumes, not only on first creation.
        Tracker.getTracker().trackPage(getActivity(), "Detalii anunt");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no parent container no view is inflated and init never runs, so none of the view
        // fields are set.
        if (container == null) {
            return null;
        }

        View mView = inflater.inflate(R.layout.fragment_details, container, false);

        init(mView);

        return mView;
    }

    private void setLocalAdWebView(View mView, final LocalAd mDetails) {
        mLocalAdImageView = mView.findViewById(R.id.local_ad_view);
        mLocalAdImageView.setVisibility(View.GONE);
    }

    private void initMessageForm(View mView) {
        mContactStub = mView.findViewById(R.id.contact_stub);

        // Signed-in users get a different contact layout from guests. Both layouts must define the
        // send_message_wrapper, contact_form_email, contact_form_message and
        // contact_form_send_message_button ids that are looked up right after inflation.
        if ( UserUtils.isAuthenticated() ) {
            mContactStub.setLayoutResource(R.layout.contact_form_message);
        }else {
            mContactStub.setLayoutResource(R.layout.second_contact_form_message);
        }

        mContactStub.inflate();

        mMessageFormWrapper = mView.findViewById(R.id.send_message_wrapper);

        // Starts hidden, but the updateMessageState call at the end of this method decides the
        // final state. On a first load mAdUser is still null, so the form becomes visible then and
        // is hidden again after loading only if the ad belongs to the signed-in user.
        mMessageFormWrapper.setVisibility(View.GONE);

        mEmailEditText = mView.findViewById(R.id.contact_form_email);

        mMessageEditText = mView.findViewById(R.id.contact_form_message);

        mSendMessageButton = mView.findViewById(R.id.contact_form_send_message_button);

        // For a signed-in user the sender address is filled from the account and locked, so only
        // guests type an email.
        if ( UserUtils.isAuthenticated() ) {
            mEmailEditText.setText(UserUtils.getUserEmail());
            mEmailEditText.setEnabled(false);
        }

        // The listener reads the mDetails field when clicked rather than when it was created. This
        // is why it can be set up here, before init assigns mDetails.
        mSendMessageButton.setOnClickListener(v -> {
            Utils.sendMessage(getContext(), mDetails, mEmailEditText, mMessageEditText, mSendMessageButton, null);
            mSendMessageButton.clearFocus();
        });

        updateMessageState();
    }

    private void initAds(View mView) {

        FrameLayout mWrapper = mView.findViewById(R.id.ad_view_wrapper);

        // The banner container is made visible before AdsUtils fills it.
        mWrapper.setVisibility(View.VISIBLE);

        AdsUtils.INSTANCE.loadAdDetailsBanner(getContext(), mWrapper);
    }

    private void init(final View mView) {
        final Bundle args = getArguments();

        // Without a serialized ad under "details" nothing can be shown, so the else branch at the
        // end leaves the screen through the activity's back handling.
        if (args != null && args.getSerializable("details") != null) {
            View mLoading = mView.findViewById(R.id.loading_wrapper);

            // The loading overlay is hidden at once because the title, price and date below come
            // from the bundle and need no network.
            if (mLoading != null) {
                mLoading.setVisibility(View.GONE);
            }

            initAds(mView);

            mReportButton = mView.findViewById(R.id.report_button);

            if ( mReportButton != null) {
                mReportButton.setVisibility(View.VISIBLE);

                mReportButton.setOnClickListener(this);
            }

            initMessageForm(mView);

            mWrapperScrollView = mView.findViewById(R.id.details_ad_scroll_view);

            mAddAdButton = mView.findViewById(R.id.action_button);

            mAddAdButton.setOnClickListener(this);

            // The cast assumes the "details" value is an Ad. A different Serializable under that
            // key would throw a ClassCastException here.
            mDetails = (Ad) args.getSerializable("details");

            ((TextView) mView.findViewById(R.id.tvTitle)).setText(mDetails.getTitle());
            ((TextView) mView.findViewById(R.id.tvPrice)).setText(mDetails.getPriceCombined());

            mDate = mView.findViewById(R.id.tvDate);
            mDate.setText(mDetails.getDate());

            mUserType = mView.findViewById(R.id.user_type);

            mExtrasLayout = mView.findViewById(R.id.llFields);

            mDetailsGalleryRadioGroup = mView.findViewById(R.id.detailsGalleryRadioGroup);
            mDetailsGalleryPager = mView.findViewById(R.id.detailsGalleryPager);
            // Radio buttons are created in showGallery with ids starting at 1, so id - 1 is the
            // page index. For example, checking the button with id 3 moves the pager to page 2.
            mDetailsGalleryRadioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup arg0, int id) {
                            mImageCurrentIndex = id - 1;
                            try {
                                mDetailsGalleryPager.setCurrentItem(mImageCurrentIndex);
                            } catch (Exception e) {

                            }
                        }
                    });
            // The adapter starts empty, and showGallery later fills it with the image URLs from
            // the details response.
            mImageAdapter = new ImagePagerAdapter(new ArrayList<String>());
            mDetailsGalleryPager.setAdapter(mImageAdapter);
            mDetailsGalleryPager.setCurrentItem(mImageCurrentIndex);
            // Keeps the indicator in step when the user swipes. The child at position N is the
            // button for page N because showGallery adds buttons in page order. When there are no
            // buttons (one image or none), getChildAt returns null and nothing is checked.
            mDetailsGalleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    mImageCurrentIndex = position;
                    RadioButton b = (RadioButton) mDetailsGalleryRadioGroup
                            .getChildAt(mImageCurrentIndex);
                    if (b != null) {
                        b.setChecked(true);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            mPrevAdButton = mView.findViewById(R.id.previous_ad);
            mNextAdButton = mView.findViewById(R.id.next_ad);

            // The listener comes from BaseViewPagerFragment. When set, it decides whether this ad
            // has a neighbour on each side: grey marks a missing neighbour and the primary colour
            // marks an existing one. The buttons stay clickable either way, and the listener
            // handles the move.
            if ( mViewPagerChangePosListener != null ) {

                if ( !mViewPagerChangePosListener.hasPrevPosition(mDetails) ) {
                    mPrevAdButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grayText, null));
                } else {
                    mPrevAdButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
                }

                if ( !mViewPagerChangePosListener.hasNextPosition(mDetails) ) {
                    mNextAdButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grayText, null));
                } else {
                    mNextAdButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
                }
            }

            mPrevAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( mViewPagerChangePosListener != null ) mViewPagerChangePosListener.changePrevPosition();
                }
            });

            mNextAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( mViewPagerChangePosListener != null ) mViewPagerChangePosListener.changeNextPosition();
                }
            });

            // Previous and next are hidden only when an "ads" list is present and empty. A missing
            // value, or one that is not an ArrayList, leaves both buttons visible.
            if ( args.getSerializable("ads") != null ) {
                if (args.getSerializable("ads") instanceof ArrayList) {
                    ArrayList<Ad> bundleAds = (ArrayList<Ad>) args.getSerializable("ads");

                    if ( bundleAds != null && bundleAds.isEmpty() ){
                        mPrevAdButton .setVisibility(View.GONE);
                        mNextAdButton .setVisibility(View.GONE);
                    }
                }
            }

            mAdOperationTypeTextView = mView.findViewById(R.id.operation_label);
            mAdCategoryTitleLabelTextView = mView.findViewById(R.id.category_title_label);
            mAdCategoryIcon = mView.findViewById(R.id.category_icon);

            mCourierLayout = mView.findViewById(R.id.courier);
            mRequestCourierButton = mView.findViewById(R.id.request_courier);
            mRequestCourierButton.setOnClickListener(this);

            mSimilarAdsView = mView.findViewById(R.id.similar_ads_view);

            // Only the online branch fetches the rest of the ad, and every section below the
            // title, price and date depends on it.
            if (Utils.checkInternetConnection()) {
                // Requests the full record by ad id. success receives the raw JSON text, which is
                // expected to hold an "ad" object (with "user", "images", "extra" and other
                // fields) and an optional "map" object.
                App.mApiInstance.getDetails(mDetails.getId(), new GenericCallback<String>() {
                    @Override
                    public void success(String result) {
                        try {
                            JSONObject mJson = new JSONObject(result);
                            JSONObject mJsonAd = mJson.optJSONObject("ad");
                            JSONObject mJsonMap = mJson.optJSONObject("map");
                            // If "ad" or its "user" is missing, optJSONObject returns null and the
                            // next dereference throws. The outer catch takes it, so the screen
                            // keeps the bundle data and only the contact bar and message form are
                            // refreshed.
                            JSONObject mJsonUser = mJsonAd.optJSONObject("user");
                            JSONArray mJsonImages = mJsonAd.optJSONArray("images");
                            JSONArray mJsonExtraFields = mJsonAd.optJSONArray("extra");
                            mAdUser = new User(mJsonUser);

                            // mAdUser is assigned before this check, so the contact bar refresh
                            // after the try block can still use the seller even when no ad object
                            // is available to fill.
                            if ( mDetails == null ) return;

                            // A missing "isSaved" keeps the favourite state the ad already had
                            // from the list screen.
                            mDetails.setFav(mJsonAd.optBoolean("isSaved", mDetails.isFav()));
                            mDetails.setUser(mAdUser);
                            mDetails.setCity(mJsonAd.optString("city"));
                            mDetails.setDescription(mJsonAd.optString("description"));
                            mDetails.setUrl(mJsonAd.optString("url"));
                            // The server can send the literal string "false" for no video. That is
                            // stored as an empty string, so hasVideo and isEmpty checks elsewhere
                            // treat it as no video.
                            mDetails.setVideo(mJsonAd.optString("video").equals("false") ? "" : mJsonAd.optString("video"));
                            mDetails.setExtraFields(mJsonExtraFields);
                            mDetails.setOperationType(mJsonAd.optString("transaction_type"));
                            mDetails.setCategory(mJsonAd.optString("category"));
                            mDetails.setCategoryId(mJsonAd.optString("category_id"));
                            mDetails.setCategoryDrawable(AdUtils.getCategoryDrawable(mJsonAd.optString("main_category_id")));

                            mDetails.setMark(ParseJson.parseMap(mJsonMap));
                            // These flags arrive as integers, and only the value 1 counts as true.
                            // For example, "hasCourier": 0 or a missing key both give false.
                            mDetails.setCourierStatus(mJsonAd.optInt("hasCourier", 0) == 1);
                            mDetails.setCanHaveCourierStatus(mJsonAd.optInt("canHaveCourier", 0) == 1);
                            mDetails.setValidPhone(mJsonUser.optBoolean("validated_phone", false));
                            mDetails.setConfidentialPrice(mJsonAd.optInt("confidential", 0) == 1);
                            mDetails.setDate(mJsonAd.optString("date"));

                            // Each similar ad is parsed on its own, so one malformed entry is
                            // logged and skipped while the rest are still shown. The list is
                            // stored only when "similar_ads" is present.
                            ArrayList<Ad> similarAds = new ArrayList<>();
                            JSONArray mSimilarAds = mJsonAd.optJSONArray("similar_ads");

                            if (mSimilarAds != null) {
                                for (int i = 0; i < mSimilarAds.length(); i++) {
                                    try {
                                        similarAds.add(ParseJson.parseAd(mSimilarAds.getJSONObject(i)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                mDetails.setSimilarAds(similarAds);
                            }

                            mDetails.setExtraServices(ExtraServicesParser.INSTANCE.parseExtraServices(mJsonAd));

                            if ( mUserType != null ) {
                                mUserType.setVisibility(View.GONE);
                            }

                            // we have a JOB ad, lets get data
                            if ( mJsonAd.has("can_apply") ) {
                                Ad.JobApply mJobApply = ParseJson.parseJobApply(mJsonAd);

                                mDetails.setJobApply(mJobApply);
                            }

                            if ( mDate != null ) {
                                mDate.setText(mDetails.getDate());
                            }

                            // Code "1" shows the sell label on the primary colour and "2" the rent
                            // label on blue. Any other non-empty code still shows the label, with
                            // whatever text and colour the layout gave it.
                            if ( mDetails.getOperationType() != null && !mDetails.getOperationType().isEmpty() && mAdOperationTypeTextView != null ) {
                                switch ( mDetails.getOperationType() ) {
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

                            if ( mDetails.getCategory() != null && !mDetails.getCategory().isEmpty() ) {
                                mAdCategoryTitleLabelTextView.setText(mDetails.getCategory());
                            }

                            if ( mAdCategoryIcon != null ) {
                                mAdCategoryIcon.setImageDrawable(Utils.changeIconColor(getContext(), mDetails.getCategoryDrawable(), R.color.white));
                                mAdCategoryIcon.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
                            }

                            // Without a seller phone the call button is removed. The validated
                            // badge is shown only when a phone exists and the seller object says
                            // it is validated.
                            if (mAdUser == null || mAdUser.getPhone() == null || mAdUser.getPhone().isEmpty()) {
                                mView.findViewById(R.id.phoneBtn).setVisibility(View.GONE);
                            } else {
                                // is verified phone

                                if ( mDetails.hasValidPhone() ) {
                                    mView.findViewById(R.id.validated_phone).setVisibility(View.VISIBLE);
                                }
                            }

                            // Three cases. If the ad already has a courier, the courier panel is
                            // shown and the request button hidden. If it can have one, the request
                            // button is shown to everyone except the signed-in owner. Otherwise
                            // both are hidden.
                            if ( mDetails.hasCourier() ) {
                                mCourierLayout.setVisibility(View.VISIBLE);
                                mRequestCourierButton.setVisibility(View.GONE);
                            }else {
                                if ( mDetails.canHaveCourier() ) {

                                    if ( UserUtils.isAuthenticated() && mDetails.getUser().getId().equals(UserUtils.getUserId()) ) {
                                        mRequestCourierButton.setVisibility(View.GONE);
                                    }else {
                                        mRequestCourierButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mRequestCourierButton.setVisibility(View.GONE);
                                }
                                mCourierLayout.setVisibility(View.GONE);
                            }


                            TextView mTvUser = mView.findViewById(R.id.tvUser);
                            if (mTvUser != null) {
                                mTvUser.setText(mAdUser.getName());
                            }

                            TextView mTvLocation = mView.findViewById(R.id.tvLocation);
                            if (mTvLocation != null) {
                                mTvLocation.setText(mDetails.getCity());
                            }

                            TextView mTvDescription = mView.findViewById(R.id.tvDescription);
                            if (mTvDescription != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    mTvDescription.setText(mDetails.getDescription());
                                } else {
                                    mTvDescription.setText(mDetails.getDescription());
                                }
                            }

                            // The map button appears only when the response held a map mark. The
                            // click opens MapActivity with that single mark made read-only and
                            // centred on its coordinate, or on Coordinate(0, 0) when the mark has
                            // no centre.
                            if (mDetails.getMark() != null) {
                                ImageView mMapButton = mView.findViewById(R.id.show_map_image_view);

                                if (mMapButton != null) {

                                    mMapButton.setVisibility(View.VISIBLE);

                                    mMapButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (mDetails.getMark() != null) {
                                                Intent m = new Intent(getContext(),
                                                        MapActivity.class);
                                                m.putExtra("request_for", 20);

                                                mDetails.getMark().setEditable(false);

                                                if (mDetails.getMark().getCenterCoordinate() == null) {
                                                    m.putExtra("location_start",
                                                            new Coordinate(0, 0));
                                                } else {
                                                    m.putExtra("location_start",
                                                            mDetails.getMark().getCenterCoordinate());
                                                }
                                                m.putExtra("markerType", mDetails.getMark().getMarkerType());

                                                ArrayList<Object> marks = new ArrayList<Object>();
                                                marks.add(mDetails.getMark());

                                                m.putExtra("markers", marks);
                                                startActivityForResult(m, 20);
                                            }
                                        }
                                    });
                                }
                            }


                            ImageView mAvatar = mView.findViewById(R.id.ivUser);

                            if (mAvatar != null) {
                                // The avatar is loaded only for a non-empty image path, and the
                                // account drawable is passed as both placeholder and error image.
                                if (mAdUser.getImage().length() > 0) {
                                    ImageLoaderUtils.INSTANCE.loadImage(getContext(), mAdUser.getImage(), mAvatar, true, null, R.drawable.account, R.drawable.account, null);
                                }

                                // Opening the seller's public profile is skipped when the caller
                                // passes block_view_user_ads_list = true. The getContext check
                                // drops clicks that arrive after the fragment is detached.
                                if ( !getArguments().getBoolean("block_view_user_ads_list", false )) {
                                    mAvatar.setOnClickListener(view -> {
                                        if ( getContext() == null ) return;

                                        Intent m = new Intent(getContext(),
                                                UserPublicDetailsActivity.class);
                                        Bundle b = new Bundle();
                                        b.putString("id", mAdUser.getId());
                                        m.putExtras(b);
                                        getContext().startActivity(m);
                                    });
                                }
                            }

                            // Reading the image array is moved off the UI thread. showGallery
                            // posts its view changes back through mainThread, so the gallery may
                            // fill after the calls below have run.
                            AsyncTask.execute(() -> showGallery(mJsonImages));
                            showExtras();
                            // The subclass hook runs only after mDetails holds the fetched fields
                            // and the extras are drawn. It is skipped if anything earlier in this
                            // try block throws.
                            updateCustomAppViewsAfterAdLoad();
                            setSimilarAds();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // These run after the try block whether parsing succeeded or not, so the
                        // contact bar and message form always reflect whatever mAdUser ended up
                        // as.
                        updateBottomCommunicationView(mView);
                        updateMessageState();
                    }

                    @Override
                    public void failure(Exception ex) {
                        // On a failed request mAdUser is usually still null, so this call hides
                        // the whole contact bar before the error toast is shown.
                        updateBottomCommunicationView(mView);
                        Toast.makeText(App.getAppContext(), R.string.error,
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Offline, no seller data arrives. On a first creation mAdUser is null here, so
                // the call button is hidden.
                if (mAdUser == null || mAdUser.getPhone() == null || mAdUser.getPhone().isEmpty()) {
                    mView.findViewById(R.id.phoneBtn).setVisibility(View.GONE);
                }
                Toast.makeText(App.getAppContext(), R.string.errorInternet,
                        Toast.LENGTH_LONG).show();
            }

            // These listeners are attached on both the online and offline paths. All of them route
            // to onClick below.
            mView.findViewById(R.id.phoneBtn).setOnClickListener(this);
            mView.findViewById(R.id.messageBtn).setOnClickListener(this);
            mView.findViewById(R.id.facebook_button).setOnClickListener(this);
            mView.findViewById(R.id.whats_app_button).setOnClickListener(this);
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    private void setSimilarAds() {
        // Draws the similar-ads strip only when the loaded ad has at least one similar ad. A tap
        // opens a new details screen for that ad, but only while the fragment is still attached,
        // because the tap may come after navigation.
        if ( ! mDetails.getSimilarAds().isEmpty() ) {
            mSimilarAdsView.setVisibility(View.VISIBLE);

            mSimilarAdsView.setSimilarAds(mDetails.getSimilarAds(), ad -> {

                if ( isAdded() && getActivity() != null ) {
                    Intent intent = new Intent(requireContext(), AdDetailsActivity.class);

                    intent.putExtra("ads_type", 4);
                    intent.putExtra("selected_item", ad);

                    startActivity(intent);
                }
            });
        }
    }

    private void updateMessageState() {
        if ( mMessageFormWrapper != null ) {

            // The message form is hidden only for the owner of the ad. While mAdUser is null (not
            // loaded yet, or the fetch failed) it stays visible.
            if ( mAdUser != null && mAdUser.getId().equals(UserUtils.getUserId()) ) {
                mMessageFormWrapper.setVisibility(View.GONE);
            } else {
                mMessageFormWrapper.setVisibility(View.VISIBLE);
            }

        }
    }

    private void updateBottomCommunicationView(View mView) {
        final View mPhoneButton = mView.findViewById(R.id.phoneBtn);
        final View mMessageButton = mView.findViewById(R.id.messageBtn);
        final View mButtonsLayout = mView.findViewById(R.id.buttonsLayout);

        // If any of the three views is missing from the layout, the method changes nothing.
        if ( mPhoneButton != null && mMessageButton != null && mButtonsLayout != null ) {

            // The bar is shown only for a known seller who is not the current user. A seller with
            // a phone gets both buttons, one without gets only the message button, and an owner or
            // an unknown seller gets no bar at all.
            if ( mAdUser != null && !mAdUser.getId().equals(UserUtils.getUserId()) ) {
                mButtonsLayout.setVisibility(View.VISIBLE);

                if ( mAdUser.getPhone() != null && !mAdUser.getPhone().isEmpty()) {
                    mPhoneButton.setVisibility(View.VISIBLE);
                    mMessageButton.setVisibility(View.VISIBLE);
                } else {
                    mPhoneButton.setVisibility(View.GONE);
                    mMessageButton.setVisibility(View.VISIBLE);
                }

            } else {
                mPhoneButton.setVisibility(View.GONE);
                mMessageButton.setVisibility(View.GONE);
                mButtonsLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Runs on a background thread started from the details callback. Only the URL list is built
     * here; every view change is posted to the main thread. A null image array leaves the gallery
     * empty and adds no indicator.
     */
    private void showGallery(JSONArray mImages) {
        final ArrayList<String> mI = new ArrayList<String>();

        if (mImages != null) {
            for (int i = 0; i < mImages.length(); i++) {
                mI.add(mImages.optString(i));
            }

            mainThread.post(() -> {

                if (mImageAdapter != null) {

                    mImageAdapter.setItems(mI);
                    mImageAdapter.notifyDataSetChanged();

                    // Indicators are added only for two or more images, since one page needs no
                    // dot. For example, with 3 images the buttons get ids 1, 2 and 3, and the one
                    // at mImageCurrentIndex starts checked.
                    int radioButtonsNeeded = mImageAdapter.getCount();

                    if (radioButtonsNeeded > 1) {
                        for (int i = 0; i < radioButtonsNeeded; i++) {
                            // The activity can be gone by the time the posted block runs. In that
                            // case each button is skipped instead of being built with a null
                            // context.
                            if (getActivity() != null) {
                                RadioButton btn = new RadioButton(getActivity());
                                RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                p.setMargins(0, 0, 0, 0);
                                btn.setLayoutParams(p);
                                btn.setPadding(0, 0, 0, 0);
                                btn.setButtonDrawable(ContextCompat.getDrawable(App.getAppContext(), R.drawable.selector_radio));
                                btn.setId(i + 1);
                                if (i == mImageCurrentIndex) {
                                    btn.setChecked(true);
                                }
                                mDetailsGalleryRadioGroup.addView(btn);
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Adds one row per extra field, in the order given by getExtraFieldsOder, looking each value
     * up by its label. After these rows it appends extra services and then checkbox fields, all
     * into mExtrasLayout.
     */
    private void showExtras() {
        HashMap<String, String> extraFields = mDetails.getExtraFields();
        ArrayList<String> extraFieldsOrder = mDetails.getExtraFieldsOder();
        if (!extraFields.isEmpty()) {
            for (String p : extraFieldsOrder) {
                String value = extraFields.get(p);

                ArrayList<String> items = new ArrayList<String>();

                boolean isMultipleSelect = false;

                // A value that Utils.convertArrayFromString can parse is drawn as a multi-value
                // row. If it throws, the exception is logged and the value falls back to a single
                // label and value row.
                try {

                    items.addAll(Utils.convertArrayFromString(value));


                    isMultipleSelect = true;
                } catch (Exception e) {
                    e.printStackTrace();

                    isMultipleSelect = false;
                }

                View v;

                if (isMultipleSelect) {
                    v = getActivity().getLayoutInflater().inflate(
                            R.layout.details_multiple_extra_field, null);
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    l.setMargins(0, 0, 0, 0);
                    v.setLayoutParams(l);
                    ((TextView) v.findViewById(R.id.tvLabel)).setText(p);

                    TextView uiElement;
                    LinearLayout multipleExtraValue = (LinearLayout) v.findViewById(R.id.multiple_extra_value);

                    // Each parsed item becomes its own small TextView inside the row's
                    // multiple_extra_value container.
                    for (String i : items) {
                        uiElement = (TextView ) getActivity().getLayoutInflater().inflate(R.layout.multiple_extra_textview, null);
                        uiElement.setText(i);
                        multipleExtraValue.addView(uiElement);
                    }
                } else {
                    v = getActivity().getLayoutInflater().inflate(
                            R.layout.details_extra_field, null);
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    l.setMargins(0, 0, 0, 0);
                    v.setLayoutParams(l);
                    ((TextView) v.findViewById(R.id.tvLabel)).setText(p);
                    ((TextView) v.findViewById(R.id.tvValue)).setText(value);
                }
                mExtrasLayout.addView(v);
            }
            mExtrasLayout.setVisibility(View.VISIBLE);
        }

        addExtraServices();

        // Checkbox fields hold only labels. Each is shown as one line with a check icon, so a
        // field appears here only when it was selected.
        ArrayList<String> checkboxFields = mDetails.getCheckboxesFields();
        if (checkboxFields.size() > 0) {
            for (String p : checkboxFields) {
                TextView v = new TextView(getActivity());
                v.setTextAppearance(getActivity(), R.style.Text_Basic_18);
                v.setText(p);
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                l.setMargins(0,
                        Math.round(getResources().getDimension(R.dimen.checkbox_details_margins)),
                        0, Math.round(getResources().getDimension(R.dimen.checkbox_details_margins)));
                v.setLayoutParams(l);
                v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_primary_24dp, 0, 0, 0);
                v.setCompoundDrawablePadding(Utils.dpToPx(2));
                v.setSingleLine();
                v.setPadding(
                        Math.round(getResources().getDimension(R.dimen.edittext_inset_padding)), 0, 0,
                        0);
                mExtrasLayout.addView(v);
            }
            mExtrasLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addExtraServices() {

        // Returns early when the ad has no extra services, and does nothing without a context. A
        // link tapped inside a service view opens in the simple web view screen.
        if ( mDetails.getExtraServices().isEmpty() ) return;

        final Context context = getContext();

        if ( context != null ) {
            ExtraServicesViewHelper.Companion.build().addExtraServicesViews(context, mExtrasLayout, mDetails.getExtraServices(), true, url -> {
                SimpleWebViewActivityStarter.Companion.build().startSimpleWebViewActivity(getContext(), url, false);
            });

            mExtrasLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pager adapter that shows one page per image URL. Page 0 also gets a video overlay when the
     * ad has a non-empty video, and tapping an image opens the full-screen gallery at that index.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> mImages = new ArrayList<String>();
        private LayoutInflater mInflater;

        /**
         * The given list is copied into the adapter's own list. The inflater comes from the host
         * activity, so the adapter must be built while the fragment is attached.
         */
        ImagePagerAdapter(ArrayList<String> images) {
            mImages.addAll(images);
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        public ArrayList<String> getItems() {
            return mImages;
        }

        /**
         * The list is replaced in place rather than swapped for a new one, and the pager is told
         * the page count changed.
         */
        public void setItems(ArrayList<String> images) {
            mImages.clear();
            mImages.addAll(images);
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = mInflater.inflate(R.layout.pager_item_details, view, false);

            ((ProgressBar) imageLayout.findViewById(R.id.loading))
                    .getIndeterminateDrawable()
                    .setColorFilter(
                            ContextCompat.getColor(App.getAppContext(), R.color.primary),
                            PorterDuff.Mode.SRC_IN);

            // Only the first page carries the video button, which opens VideoActivity with the
            // ad's video URL.
            if (position == 0 && mDetails.hasVideo() && !mDetails.getVideo().isEmpty()) {
                imageLayout.findViewById(R.id.video).setVisibility(View.VISIBLE);
                imageLayout.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent m = new Intent(getActivity(),
                                        VideoActivity.class);
                        Bundle b = new Bundle();
                        b.putString("url", mDetails.getVideo());
                        m.putExtras(b);
                        if (getActivity() != null) {
                            getActivity().startActivity(m);
                        }
                    }
                });
            } else {
                imageLayout.findViewById(R.id.video).setVisibility(View.GONE);
            }

            final ImageView imageView = imageLayout.findViewById(R.id.imageDetails);

            ImageLoaderUtils.INSTANCE.loadImage(getContext(), mImages.get(position), imageView, true, null, null, null, null);

            imageView.setOnClickListener((mI) -> {
                final Bundle b = new Bundle();
                b.putInt("imageCurrentIndex", position);
                // The adapter's whole URL list is handed to GalleryActivity along with the tapped
                // position, so the gallery opens on the same image.
                b.putSerializable("images", mImages);
                b.putBoolean("isVideo", mDetails.hasVideo() && !mDetails.getVideo().isEmpty());
                final Intent m = new Intent(getContext(), GalleryActivity.class);
                m.putExtras(b);
                startActivity(m);
            });

            imageView.setVisibility(View.VISIBLE);
            // The page is added to the container and then returned as the key object. This is why
            // isViewFromObject can use identity and destroyItem can remove the key directly.
            view.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Opens the report screen for this ad's id and waits for a result under request code 46.
     * Nothing in this class handles that result.
     */
    public void reportAd() {

        Intent m = new Intent(getContext(), ReportAdActivity.class);

        Bundle b = new Bundle();

        b.putString("ad_id", mDetails.getId());

        m.putExtras(b);

        startActivityForResult(m, 46);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phoneBtn:

                // Does nothing when no seller phone is known, for example when the details never
                // loaded.
                if ( mAdUser == null || mAdUser.getPhone() == null || mAdUser.getPhone().isEmpty() ) {
                    return;
                }

                openPhoneMenu();
                break;
            case R.id.messageBtn:

                Tracker.getTracker().trackEvent("Detalii anunt", "Trimite mesaj");

                // Scrolls to the message form plus a 200 dp offset, then focuses the message field
                // and asks the keyboard to show so the user can type at once.
                mWrapperScrollView.smoothScrollTo(0, (int) mMessageFormWrapper.getY() + Utils.dpToPx(200));

                mMessageEditText.setFocusable(true);
                mMessageEditText.requestFocus();

                InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(mMessageEditText, -1);
                break;
            case R.id.action_button:
                if (getActivity() != null) {
                    Intent m = new Intent(getActivity(), CreateNewAdActivity.class);
                    getActivity().startActivity(m);
                }
                break;
            case R.id.facebook_button:
                shareFacebook();
                break;

            case R.id.whats_app_button:
                shareWhatsApp();
                break;

            case R.id.report_button:

                reportAd();
                break;

            // Requesting a courier fills the message box with a preset courier request and scrolls
            // to the form. The user still has to press send.
            case R.id.request_courier:
                if ( mMessageEditText != null ) {
                    mMessageEditText.setText(getString(R.string.request_courier_message));
                    mWrapperScrollView.smoothScrollTo(0, (int) mMessageFormWrapper.getY());
                }
                break;

        }
    }

    private void shareFacebook() {

        if (getActivity() == null) return;

        // The share dialog is shown only when the Facebook SDK reports it can share link content.
        // Otherwise the tap does nothing.
        if ( ShareDialog.canShow(ShareLinkContent.class) ){
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(mDetails.getUrl()))
                    .build();

            ShareDialog.show(getActivity(), content);
        }
    }

    private void shareWhatsApp() {

        if ( getActivity() != null ) {
            // A plain-text send intent holding the ad's URL and limited to one app package. When
            // that app is not installed, startActivity throws ActivityNotFoundException, and the
            // catch shows a toast instead of crashing.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_TEXT, mDetails.getUrl());
            try {
                getActivity().startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.no_whatsapp_installed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openPhoneMenu() {
        if (getActivity() != null) {
            // The tap is tracked before the phone dialog opens, and both are skipped once the
            // fragment has no activity.
            Tracker.getTracker().trackEvent(TrackerEvent.TAP_TEL_ANUNT);

            UserUtils.openPhoneDialog(getActivity(), mDetails);
        }
    }

    /**
     * Subclass hook called from the details callback after the ad's fields, extras and gallery
     * loading are set up. It is not called offline, on a failed request, or when parsing throws
     * earlier in that callback.
     */
    public abstract void updateCustomAppViewsAfterAdLoad();
}
