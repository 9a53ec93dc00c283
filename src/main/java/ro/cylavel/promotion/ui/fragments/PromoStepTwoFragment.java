/*
 * Drives the second step of the ad-promotion flow: it lists the promotion packages, bundles and
 * payment options, totals the price, and lets the user pay, skip, or go to their ads. A shared
 * singleton presenter holds the promotion. On creation it receives the fragment arguments and
 * starts its main process. It later calls back into this fragment through showPromotion,
 * updateViews and the navigation methods. Every package, bundle and payment view gets the same
 * listener list, so one refresh can redraw them all. updateSubmitButton recomputes the selection
 * flags and the total, and the click handler depends on that total.
 */
package ro.cylavel.promotion.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.gridlayout.widget.GridLayout;

import com.google.firebase.messaging.RemoteMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.promotion.contracts.PromoStepTwoContract;
import ro.cylavel.promotion.data.models.PayWall;
import ro.cylavel.promotion.data.models.PromoBundle;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionChildPackage;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.data.models.PromotionPayment;
import ro.cylavel.promotion.presenters.PromoStepTwoPresenter;
import ro.cylavel.promotion.ui.activities.ThankYouPageActivity;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateViewsListener;
import ro.cylavel.promotion.ui.views.MultiplePackageView;
import ro.cylavel.promotion.ui.views.NewPromoBundleItemView;
import ro.cylavel.promotion.ui.views.PaymentItemView;
import ro.cylavel.promotion.ui.views.PromoBundleTipsWrapperView;
import ro.cylavel.promotion.ui.views.SinglePackageView;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;

public class PromoStepTwoFragment extends BaseFragment implements PromoStepTwoContract.View,
        PromotionUpdateViewsListener, View.OnClickListener {
    public static final String TAG = "promo_step_two_fragment";


    /**
     * Read from the "action" argument with an empty-string default. Case-insensitive checks
     * against "my_ads", "modify", "instant" and "add" choose the titles, header icon and button
     * text.
     */
    private String action;
    /**
     * Recomputed from scratch on each updateSubmitButton call. It is true only when a package
     * other than publish or republish has a selected child, and it is sent on as "payed".
     */
    private boolean hasPromotionSelected = false;
    private boolean hasPublishPackage = false;
    private boolean hasRepublishPackage = false;
    /**
     * When true, the submit button stays disabled until a promotion other than publish or
     * republish is selected.
     */
    private boolean isFromPromoteButton = false;
    /**
     * Set to true when exactly one individual-service view is shown.
     */
    private boolean mShowIndividualServicesList = false;

    private GridLayout mPromoBundleGrid;
    private Button mSubmitButton;
    private Button myAdsBtn;
    private LinearLayout mPromoBundleSection;
    private TextView mPromoBundleSectionTitle;
    private TextView mPromoBundleSectionSubTitle;
    private TextView promoBundleDetailsBottomsheet;
    private LinearLayout mPromoAdsPackagesSection;
    private LinearLayout mPromoAdsPackagesList;
    private LinearLayout mIndividualServicesSection;
    private TextView mIndividualServicesSectionTitle;
    private LinearLayout mIndividualServicesList;
    private CheckBox mTocCb;
    private View tocContainer;
    private View normalContainer;
    private View headerContainerView;
    /**
     * Total from the most recent updateSubmitButton call. onClick uses it to decide between paying
     * through the presenter and going straight to the thank-you page.
     */
    private float totalPrice = 0;
    private ImageView mCartIcon;
    private TextView mTotalPriceLabel;
    private TextView mTotalPriceCurrencyLabel;
    private TextView mTotalPriceLabelCart;
    private ImageView mBanner;
    private TextView topTitle;

    /**
     * Handed to every child view's setContent. Both updateViews and updateSubmitButton call
     * updateView on each entry, so all child views redraw together.
     */
    private ArrayList<PromotionUpdateSpecificViewListener> mUpdateListeners;
    private ImageView headerPackageIv;
    private TextView headerPackagePriceTv;
    private TextView headerPackageTitleTv;
    private ImageView headerSpecialOfferImageURL;
    private LinearLayout mPromotionPaymentsWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is a shared singleton, so it is reset on every view creation, before init
        // passes it this fragment's arguments.
        PromoStepTwoPresenter.getInstance().reset();
        View rootView;
        // Without a parent container no view is built and init never runs, so the presenter gets
        // no arguments and its process is not started.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_promo_step_two, container, false);
        init(rootView, savedInstanceState);
        return rootView;
    }

    /**
     * Binds every view by id, wires the click and checkbox listeners, and creates the shared
     * listener list before any child view can receive it. Then it either configures and starts the
     * presenter or resumes it.
     */
    private void init(View rootView, Bundle savedInstanceState) {
        mBanner = rootView.findViewById(R.id.banner);
        mPromoBundleSection = rootView.findViewById(R.id.promo_bundle_section);
        mPromoBundleSectionTitle = rootView.findViewById(R.id.promo_bundle_section_title);
        mPromoBundleSectionSubTitle = rootView.findViewById(R.id.promo_bundle_section_subtitle);
        mPromoBundleGrid = rootView.findViewById(R.id.promo_bundle_pack_list);
        mTocCb = rootView.findViewById(R.id.toc_cb);
        tocContainer = rootView.findViewById(R.id.toc_layout);
        promoBundleDetailsBottomsheet = rootView.findViewById(R.id.promo_bundle_details_bottomsheet);
        mPromoAdsPackagesSection = rootView.findViewById(R.id.ads_packages_section);
        mPromoAdsPackagesList = rootView.findViewById(R.id.ads_packages_list);
        mIndividualServicesSection = rootView.findViewById(R.id.individual_services_section);
        mIndividualServicesList = rootView.findViewById(R.id.individual_services_list);
        mIndividualServicesSectionTitle = rootView.findViewById(R.id.individual_services_section_title);
        mPromotionPaymentsWrapper = rootView.findViewById(R.id.promotion_payments_wrapper_view);
        mSubmitButton = rootView.findViewById(R.id.promote_button);
        myAdsBtn = rootView.findViewById(R.id.my_ads_button);
        mCartIcon = rootView.findViewById(R.id.cart_icon);
        mTotalPriceLabel = rootView.findViewById(R.id.total_price_label);
        mTotalPriceLabelCart = rootView.findViewById(R.id.total_price_label_cart);
        mTotalPriceCurrencyLabel = rootView.findViewById(R.id.total_price_currency_label_cart);
        normalContainer = rootView.findViewById(R.id.container_normal);
        headerContainerView = rootView.findViewById(R.id.cl_container_publish);
        headerPackagePriceTv = rootView.findViewById(R.id.tv_publish_price);
        headerPackageTitleTv = rootView.findViewById(R.id.tv_publish_title);
        headerPackageIv = rootView.findViewById(R.id.iv_publish);
        headerSpecialOfferImageURL = rootView.findViewById(R.id.iv_special_offer);
        topTitle = rootView.findViewById(R.id.header_title);
        mUpdateListeners = new ArrayList<>();

        // Only these three views and the checkbox are null-checked. The other bound views are used
        // later without a check, so the layout must contain their ids.
        if (mSubmitButton != null) {
            mSubmitButton.setOnClickListener(this);
        }
        if (myAdsBtn != null) {
            myAdsBtn.setOnClickListener(this);
        }
        if (promoBundleDetailsBottomsheet != null) {
            promoBundleDetailsBottomsheet.setOnClickListener(this);
        }

        // Toggling the terms checkbox reruns the button logic on the presenter's current
        // promotion, because the button is enabled only while the box is checked.
        if (mTocCb != null) {
            mTocCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateSubmitButton(PromoStepTwoPresenter.getInstance().mPromotion);
                }
            });
        }
        // A fresh start copies the arguments into the presenter and starts the main process. After
        // recreation, the presenter resumes the promotion it already holds and only the action is
        // read from the arguments again.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                String categoryId = getArguments().getString("category_id");
                action = getArguments().getString("action", "");
                PromoStepTwoPresenter.getInstance().setAction(action);
                if (getArguments().getString("paywall_app_title") != null) {
                    String appTitle = getArguments().getString("paywall_app_title");
                    PromoStepTwoPresenter.getInstance().setPayWallAppName(appTitle);
                }
                if (getArguments().getString("ad_id") != null) {
                    String adId = (getArguments().getString("ad_id"));
                    PromoStepTwoPresenter.getInstance().setAdId(adId);
                }

                if (getArguments().getString("ad_details") != null) {
                    String adDetails = (getArguments().getString("ad_details"));
                    PromoStepTwoPresenter.getInstance().setAdDetails(adDetails);
                }
                if (getArguments().getString("message") != null) {
                    String message = (getArguments().getString("message"));
                    PromoStepTwoPresenter.getInstance().setMessage(message);
                }
                PromoStepTwoPresenter.getInstance().setCategoryId(categoryId);
                // The paywall arrives as a serialized map. A missing or empty map leaves the
                // presenter without a paywall.
                if (getArguments().getSerializable("paywall") != null) {
                    HashMap paywallMap = (HashMap<String, Object>) getArguments().getSerializable("paywall");
                    if (paywallMap != null && !paywallMap.isEmpty()) {
                        PayWall paywall = new PayWall(paywallMap);
                        PromoStepTwoPresenter.getInstance().setPayWall(paywall);
                    }
                }
                if (getArguments().getSerializable("extraParams") != null) {
                    // Extra parameters are accepted only when the value is a HashMap. The cast to
                    // String values is unchecked.
                    if ((getArguments().getSerializable("extraParams") instanceof HashMap)) {
                        HashMap<String, String> extraParams = (HashMap<String, String>) getArguments().getSerializable("extraParams");
                        PromoStepTwoPresenter.getInstance().setExtraParams(extraParams);
                    }
                }

                // Opening in "modify" mode counts the same as arriving from the promote button.
                // The explicit argument can turn this on but never off.
                isFromPromoteButton = action.equalsIgnoreCase("modify");
                if (getArguments().getBoolean("is_from_promote_button", false)) {
                    isFromPromoteButton = true;
                }
                // Called after every setter above so the presenter starts with the whole
                // configuration from the arguments.
                PromoStepTwoPresenter.getInstance().mainProcess();
            }
        } else {
            if (getArguments() != null) {
                action = getArguments().getString("action", "");
            }
            PromoStepTwoPresenter.getInstance().resumePromotion();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter's view reference follows fragment attachment. Between onDetach and the
        // next onAttach it has no view to call back.
        PromoStepTwoPresenter.getInstance().attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PromoStepTwoPresenter.getInstance().detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void showPromotion(final Promotion promotion) {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Payments are built first, then packages; setHeaderData may run there and refresh
                // the views. updateSubmitButton runs last so its flags match the views just built.
                setPromotionPaymentsViews(promotion);
                setPromotionPackagesViewsContent(promotion);
                updateSubmitButton(promotion);
                // The publish flags checked here were just recomputed by updateSubmitButton. For
                // example, action "modify" with no publish or republish package shows the
                // already-purchased header and hides the bundle subtitle.
                if ((action.equalsIgnoreCase("my_ads")
                        || action.equalsIgnoreCase("modify"))
                        && !hasRepublishPackage
                        && !hasPublishPackage) {
                    topTitle.setText(getResources().getText(R.string.promotion_header_title_b2c_already_purchased));
                    mPromoBundleSectionTitle.setText(getResources().getText(R.string.promotion_plans_title_b2c_not_purchased));
                    mPromoBundleSectionSubTitle.setVisibility(View.GONE);
                }
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String errorMessage) {

    }


    /**
     * Fills a one-column grid with one NewPromoBundleItemView per child package. Each child must
     * be a PromoBundle or the cast fails.
     */
    private void setPromoBundles(Promotion promotion, PromotionPackage promoPack) {
        if (mPromoBundleGrid == null) {
            return;
        }
        mPromoBundleSection.setVisibility(View.VISIBLE);
        // Clears earlier cells so a repeated showPromotion does not duplicate bundles.
        mPromoBundleGrid.removeAllViews();

        mPromoBundleGrid.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        mPromoBundleGrid.setColumnCount(1);
        // The row count matches the child count, so the row specs 0 to n-1 used below fit the
        // grid.
        mPromoBundleGrid.setRowCount(promoPack.getPromotionChildrenPackages().size());

        for (int i = 0; i < promoPack.getPromotionChildrenPackages().size(); i++) {
            PromoBundle bundle = (PromoBundle) promoPack.getPromotionChildrenPackages().get(i);
            NewPromoBundleItemView promoBundleView = new NewPromoBundleItemView(requireContext());
            promoBundleView.setContent(promotion, promoPack, bundle, this, mUpdateListeners);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
            // A zero width with column weight 1 stretches each cell to the full column width.
            layoutParams.width = 0;
            layoutParams.columnSpec = GridLayout.spec(0, 1, 1f);
            layoutParams.rowSpec = GridLayout.spec(i, 1, 1f);
            mPromoBundleGrid.addView(promoBundleView, layoutParams);
        }
        PromoBundleTipsWrapperView combinedSuggested = new PromoBundleTipsWrapperView(getContext());
        combinedSuggested.setContent(promoPack, bundleCallback -> {
        },
                mUpdateListeners);
    }

    @Override
    public void updateViews(Promotion promotion) {
        if (mUpdateListeners == null) {
            return;
        }
        for (PromotionUpdateSpecificViewListener listener : mUpdateListeners) {
            listener.updateView();
        }
        updateSubmitButton(promotion);
    }

    @Override
    public void openWebViewPromotions(String paymentUrl, String newAction, String adDetails) {
        Intent intent = new Intent(getActivity(), ComplexWebViewActivity.class);
        Bundle bundle = Utils.getPaymentBundle(paymentUrl);
        intent.putExtras(bundle);
        // This check is case-sensitive: only exactly "add" sets isFromAdd.
        intent.putExtra("isFromAdd", newAction.equals("add"));
        intent.putExtra("action", newAction);
        intent.putExtra("ad_details", adDetails);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void afterPromotion(String action, String message, String adDetails, boolean hasPaywall, String payWallAppName) {
        Intent intent = new Intent(getContext(), ThankYouPageActivity.class);
        // Reuses the fragment's own argument bundle. The keys set below overwrite its entries, and
        // any other original arguments, such as category_id, also go to the thank-you page.
        Bundle bundle = getArguments();
        bundle.putString("action", action);
        bundle.putBoolean("is_from_promote_button", isFromPromoteButton);
        bundle.putBoolean("has_publish", hasPublishPackage);
        bundle.putBoolean("has_republish", hasRepublishPackage);
        bundle.putBoolean("isFromAdd", action.equals("add"));
        bundle.putString("ad_details", adDetails);
        bundle.putBoolean("has_paywall", hasPaywall);
        // Reports "payed" as whether a promotion other than publish or republish was selected, not
        // whether money was charged.
        bundle.putBoolean("payed", hasPromotionSelected);
        bundle.putString("paywall_app_title", payWallAppName);
        bundle.putString("message", message);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void skipPromotion(String action, boolean success, Promotion promotion, String adDetails, boolean hasPaywall, String payWallAppName, String message) {
        if (getActivity() != null) {
            Intent intent;
            Bundle bundle = new Bundle();
            if (success) {
                intent = new Intent(getActivity(), ThankYouPageActivity.class);
                bundle.putString("action", action);
                bundle.putString("ad_details", adDetails);
                bundle.putBoolean("has_paywall", hasPaywall);
                bundle.putBoolean("payed", false);
                bundle.putString("paywall_app_title", payWallAppName);
                bundle.putString("message", message);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                intent = new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
            }
            getActivity().finish();
        }
    }

    @Override
    public void autoLogin(String payload, GenericCallback<Boolean> callback) {
        if (getActivity() != null) {
            UserUtils.autoLogin(getActivity(), payload, callback);
        } else {
            callback.failure(new Exception("Activity is null"));
        }
    }

    @Override
    public void setSkipButtonState(final boolean hide) {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Rebuilds the payment list each call. Each view is tagged with its payment type, given equal
     * weight and a raw 50-pixel top margin, and filled only after it has been added.
     */
    private void setPromotionPaymentsViews(Promotion promotion) {
        if (promotion == null) {
            return;
        }

        mPromotionPaymentsWrapper.removeAllViews();
        for (PromotionPayment payment : promotion.getPromotionPayments()) {
            PaymentItemView paymentView = new PaymentItemView(getContext());
            paymentView.setTag(payment.getType());
            LinearLayout.LayoutParams paymentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paymentLayoutParams.weight = 1;
            paymentLayoutParams.topMargin = 50;
            paymentView.setLayoutParams(paymentLayoutParams);
            mPromotionPaymentsWrapper.addView(paymentView);
            paymentView.setContent(promotion, payment, this, mUpdateListeners);
        }
    }

    /**
     * Sorts each package into a place on screen: header, bundle grid, ads-packages list or
     * individual-services list. The counts decide which sections are visible.
     */
    private void setPromotionPackagesViewsContent(Promotion promotion) {
        if (promotion == null) {
            return;
        }

        // Both lists are cleared first, so each call shows only the current promotion's packages.
        mPromoAdsPackagesList.removeAllViews();
        mIndividualServicesList.removeAllViews();

        int publishPackagesCount = 0;
        int instantPackagesCount = 0;
        int combinedPackagesCount = 0;
        int singlePackagesCount = 0;
        int multiplePackagesCount = 0;

        for (PromotionPackage promoPack : promotion.getPromotionPackages()) {
            View promoPackView = null;
            // if the package is active we do nothing
            if (promoPack.getCurrentStatus().equals("active")) {
                continue;
            }
            // The header takes an "instant" package only when the action is also "instant". In
            // other actions such a package falls through to the type switch below.
            if (promoPack.getName().equalsIgnoreCase("instant")
                    && action.equalsIgnoreCase("instant")) {
                setHeaderData(promoPack, promotion);
            } else if (promoPack.getName().equals("bundle")) {
                setPromoBundles(promotion, promoPack);
            } else if (promoPack.getName().equalsIgnoreCase("publish")
                    || promoPack.getName().equalsIgnoreCase("republish")) {
                setHeaderData(promoPack, promotion);
            } else {
                // The other packages are sorted by type. "single" and "multiple" produce list
                // views, and the publish types fill the header instead.
                switch (promoPack.getType()) {
                    case "publish":
                        setHeaderData(promoPack, promotion);
                        break;
                    case "republish":
                        setHeaderData(promoPack, promotion);
                        break;
                    case "single":
                        if (promoPack.getName().equalsIgnoreCase("publish")) {
                            setHeaderData(promoPack, promotion);
                        } else {
                            promoPackView = createSinglePackageView(promotion, promoPack);
                        }
                        break;
                    case "multiple":
                        promoPackView = createMultiplePackageView(promotion, promoPack);
                        break;
                    default:
                        break;
                }
                // A view of type "publish" goes to the ads-packages list. Any other view goes to
                // the individual-services list and raises one of four counts, the name checks
                // coming before the type checks.
                if (promoPackView != null) {
                    if (promoPack.getType().equals("publish")) {
                        publishPackagesCount++;
                        mPromoAdsPackagesList.addView(promoPackView);
                    } else {
                        if (promoPack.getName().equals("combined")) {
                            combinedPackagesCount++;
                        } else if (promoPack.getName().equals("instant")) {
                            instantPackagesCount++;
                        } else if (promoPack.getType().equals("single")) {
                            singlePackagesCount++;
                        } else if (promoPack.getType().equals("multiple")) {
                            multiplePackagesCount++;
                        }
                        mIndividualServicesList.addView(promoPackView);
                    }
                }
            }
        }
        // Each section is shown only when at least one view was added to its list.
        if (publishPackagesCount > 0) {
            mPromoAdsPackagesSection.setVisibility(View.VISIBLE);
        } else {
            mPromoAdsPackagesSection.setVisibility(View.GONE);
        }
        if (instantPackagesCount + combinedPackagesCount + singlePackagesCount + multiplePackagesCount > 0) {
            mIndividualServicesSection.setVisibility(View.VISIBLE);
        } else {
            mIndividualServicesSection.setVisibility(View.GONE);
        }
        // With exactly one individual service the section title is hidden. For example, one
        // "multiple" package and nothing else gives a total of 1.
        if (instantPackagesCount + combinedPackagesCount + singlePackagesCount + multiplePackagesCount == 1) {
//            First title should be made invisible
            mIndividualServicesSectionTitle.setVisibility(View.GONE);
            mShowIndividualServicesList = true;

        }
        topTitle.setVisibility(View.VISIBLE);
    }

    //set image
    private void setHeaderData(PromotionPackage promoPack, Promotion promotion) {
        // Shows the header card for a publish, republish or instant package, with its price, title
        // and icon.
        headerContainerView.setVisibility(View.VISIBLE);
        // Falls back to the first child when nothing is selected yet, then selects that child.
        // An existing selection is kept as it is.
        PromotionChildPackage childPackage = promoPack.getSelectedChildPackage();
        if (childPackage == null) {
            // The package must have at least one child, because get(0) fails on an empty list.
            childPackage = promoPack.getPromotionChildrenPackages().get(0);
        }
        if (childPackage != null && promoPack.getSelectedChildPackage() == null) {
            childPackage.toggleSelection();
        }

        // The price shown is the child's account price, inserted into the euro_price string.
        String price = String.valueOf(childPackage.getAccountPrice());
        price = getResources().getString(R.string.euro_price, price);
        headerPackagePriceTv.setText(price);
        headerPackageTitleTv.setText(promoPack.getTitle());

        // A non-empty special-offer URL hides the standard icon and loads the offer image in its
        // place.
        if (promoPack.getSpecialOfferImageURL() != null && !promoPack.getSpecialOfferImageURL().isEmpty()) {
            headerPackageIv.setVisibility(View.GONE);
            headerSpecialOfferImageURL.setVisibility(View.VISIBLE);
            ImageLoaderUtils.INSTANCE.loadImage(requireContext(), promoPack.getSpecialOfferImageURL(),
                    headerSpecialOfferImageURL, false,
                    null,
                    null, null, null);
        }

        // The promotion's payment-selection and payment-state calls run before updateViews, so the
        // refreshed child views and the button see the new state.
        promotion.selectAccountPayment();
        promotion.setPromotionPaymentsState();
        updateViews(promotion);

        // An instant renewal hides the bundle section headings and detail link, and uses the
        // instant icon and renewal title.
        if (action.equalsIgnoreCase("instant")) {
            mPromoBundleSectionTitle.setVisibility(View.GONE);
            mPromoBundleSectionSubTitle.setVisibility(View.GONE);
            promoBundleDetailsBottomsheet.setVisibility(View.GONE);
            headerPackageIv.setImageResource(R.drawable.ic_instant_b2c);
            topTitle.setText(getResources().getText(R.string.promotion_header_title_b2c_renew));
        }
        if (promoPack.getName().equalsIgnoreCase("publish")) {
            headerPackageIv.setImageResource(R.drawable.ic_publish_b2c_ljm);
        }
        if (promoPack.getName().equalsIgnoreCase("republish")) {
            headerPackageIv.setImageResource(R.drawable.ic_reactivate_b2c_ljm);
        }

        // The flags were just recomputed through updateViews above. When either package is
        // present, the not-purchased title wins over the instant title set just before.
        if (hasPublishPackage || hasRepublishPackage) {
            topTitle.setText(getString(R.string.promotion_header_title_b2c_not_purchased));
        }
    }

    /**
     * Creates a single-package view wired to this fragment and to the shared listener list, so it
     * joins later refreshes.
     */
    private SinglePackageView createSinglePackageView(Promotion promotion, PromotionPackage promoPack) {
        SinglePackageView singleView = new SinglePackageView(getContext());
        singleView.setContent(promotion, promoPack, this, mUpdateListeners);
        return singleView;
    }

    private MultiplePackageView createMultiplePackageView(Promotion promotion, PromotionPackage promoPack) {
        MultiplePackageView multipleView = new MultiplePackageView(getContext());
        multipleView.setContent(promotion, promoPack, this, mUpdateListeners);
        return multipleView;
    }

    @Override
    public void updateViews() {
        PromoStepTwoPresenter.getInstance().updateViews();
    }

    /**
     * Recomputes the three selection flags and the total, then sets the button's text, enabled
     * state and look, the my-ads swap and the price labels.
     */
    private void updateSubmitButton(Promotion promotion) {
        if (mSubmitButton == null || getContext() == null) {
            return;
        }
        // Reset on every call. Without a promotion or a selected payment, all flags stay false and
        // the total stays 0.
        totalPrice = 0;
        hasPromotionSelected = false;
        hasPublishPackage = false;
        hasRepublishPackage = false;
        if (promotion != null && promotion.getSelectedPromotionPayment() != null) {
            for (int i = 0; i < promotion.getPromotionPackages().size(); i++) {
                PromotionPackage promoPack = promotion.getPromotionPackages().get(i);
                String name = promoPack.getName();
                // Publish and republish set their own flags and never count as a selected
                // promotion, even when they have a selected child.
                if (name.equalsIgnoreCase("publish")) {
                    hasPublishPackage = true;
                }
                if (name.equalsIgnoreCase("republish")) {
                    hasRepublishPackage = true;
                }
                if (promoPack.getSelectedChildPackage() != null) {
                    if (!name.equalsIgnoreCase("publish")
                            && !name.equalsIgnoreCase("republish")) {
                        hasPromotionSelected = true;
                    }
                }
                if (name.equalsIgnoreCase("republish")
                        || name.equalsIgnoreCase("publish")) {
                    // Each call forces the first child of a publish or republish package to
                    // checked. It then redraws every registered view once for each such package.
                    promoPack.getFirstChild().setChecked(true);
                    for (PromotionUpdateSpecificViewListener listener : mUpdateListeners) {
                        listener.updateView();
                    }
                }
            }
        }

        if (promotion != null && promotion.getSelectedPromotionPayment() != null) {
            // The total depends on the selected payment's type and is recomputed fresh on each
            // call.
            totalPrice = promotion.getTotalAmount(promotion.getSelectedPromotionPayment().getType());
        }
        int color;
        int backgroundDrawable;
        int elevation;
        boolean clickable;

        // The button is disabled when the terms are unchecked, or when the user came from the
        // promote button without selecting a promotion. Example: terms checked, from the promote
        // button, only a publish package gives disabled.
        if (!mTocCb.isChecked()
                || (!hasPromotionSelected && isFromPromoteButton)) {
            backgroundDrawable = R.drawable.primary_action_button_round_gray_background_darkgray_border_disabled;
            color = R.color.dark_gray_b2c;
            elevation = 0;
            clickable = false;
        } else {
            backgroundDrawable = R.drawable.primary_action_button_round_background;
            color = R.color.white;
            elevation = 15;
            clickable = true;
        }
        // Text priority: instant renewal first, then "continue with promotion" when a promotion is
        // selected. Otherwise, an "add" action without a publish package swaps in the my-ads
        // button.
        if (action.equalsIgnoreCase("instant")) {
            mSubmitButton.setText(R.string.continue_instant_renewal);
        } else if (hasPromotionSelected) {
            mSubmitButton.setText(R.string.continue_with_promotion);
            showMyAdsButton(false);
        } else {
            if (!hasPublishPackage && action.equalsIgnoreCase("add")) {
                //change to my ads button
                topTitle.setText("Anunțul tău a fost adăugat și urmează să fie verificat de către un moderator");
                showMyAdsButton(true);
            } else {
                showMyAdsButton(false);
            }
            // With nothing selected, a user who came from the promote button still sees "continue
            // with promotion", but the button stays disabled.
            if (!isFromPromoteButton) {
                mSubmitButton.setText(R.string.continue_without_promotion);
            } else {
                mSubmitButton.setText(R.string.continue_with_promotion);
            }
        }
        mSubmitButton.setEnabled(clickable);
        updateTotalPriceLayout(totalPrice);
        mSubmitButton.setBackground(getResources().getDrawable(backgroundDrawable));
        mSubmitButton.setTextColor(ResourcesCompat.getColor(getResources(), color, null));
        mSubmitButton.setElevation(elevation);
    }

    /**
     * Swaps the terms row and the submit button for the my-ads button, or restores them when show
     * is false.
     */
    private void showMyAdsButton(boolean show) {
        if (show) {
            tocContainer.setVisibility(View.GONE);
            mSubmitButton.setVisibility(View.GONE);
            myAdsBtn.setVisibility(View.VISIBLE);
        } else {
            tocContainer.setVisibility(View.VISIBLE);
            mSubmitButton.setVisibility(View.VISIBLE);
            myAdsBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. These three ids are the only ones given this
        // listener in init.
        switch (v.getId()) {
            case R.id.promote_button:
                // Uses the total from the last updateSubmitButton call. A positive total starts
                // payment in the presenter. A zero total skips straight to the thank-you page with
                // empty message, details and app title.
                if (totalPrice > 0) {
                    PromoStepTwoPresenter.getInstance().makePromotion();
                } else {
                    afterPromotion(action, "", "", false, "");
                }
                break;
            case R.id.promo_bundle_details_bottomsheet:
                showBottomSheetDetails();
                break;
            case R.id.my_ads_button:
                // Opens the user's ads without a transition animation and finishes the host
                // activity, leaving this flow.
                Intent intent = new Intent(requireActivity(), MyAdsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                requireActivity().finish();
                break;
            default:
                break;
        }
    }

    private void showBottomSheetDetails() {
        // Shown through the host activity's support fragment manager, so the host must be a
        // FragmentActivity.
        ModalBottomSheet modalBottomSheet = new ModalBottomSheet();
        modalBottomSheet.show(getActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    /**
     * Fragments get no framework back callback, so the host has to call this. It closes the whole
     * activity.
     */
    public void onBackPressed() {
        getActivity().finish();
    }

    @Override
    public void applyNotification(RemoteMessage message, String messageType) {

    }

    @Override
    public void showBanner(String bannerPath) {
        // The path is ignored and the banner is always hidden.
        mBanner.setVisibility(View.GONE);
    }

    /**
     * A total of exactly 0 shows only the cart icon. Any other value hides the icon and shows the
     * formatted amount in both price labels.
     */
    private void updateTotalPriceLayout(float totalPrice) {
        if (totalPrice == 0) {
            mTotalPriceLabelCart.setVisibility(View.GONE);
            mCartIcon.setVisibility(View.VISIBLE);
            mTotalPriceLabel.setVisibility(View.GONE);
            mTotalPriceCurrencyLabel.setVisibility(View.GONE);
        } else {
            mTotalPriceLabelCart.setVisibility(View.VISIBLE);
            mCartIcon.setVisibility(View.GONE);
            mTotalPriceCurrencyLabel.setVisibility(View.VISIBLE);

            // A default DecimalFormat uses the device locale with grouping and up to three
            // fraction digits. For example, 1234.5 becomes "1,234.5" in an English locale, and
            // 12.0 becomes "12".
            DecimalFormat format = new DecimalFormat();
            format.setDecimalSeparatorAlwaysShown(false);

            // The amount goes into the promotion_total_price_b2c string resource, and
            // Html.fromHtml renders any markup that resource contains.
            mTotalPriceLabel.setText(Html.fromHtml(String.format(getString(R.string.promotion_total_price_b2c), String.valueOf(format.format(totalPrice)))));
            mTotalPriceLabel.setVisibility(View.VISIBLE);
            mTotalPriceCurrencyLabel.setVisibility(View.VISIBLE);
            mTotalPriceLabelCart.setText(format.format(totalPrice));
        }
    }
}
