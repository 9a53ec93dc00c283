package ro.cylavel.promotion.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.promotion.data.models.Promotion;
import ro.cylavel.promotion.data.models.PromotionPackage;
import ro.cylavel.promotion.data.models.PromotionPayment;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateSpecificViewListener;
import ro.cylavel.promotion.ui.interfaces.PromotionUpdateViewsListener;
import ro.cylavel.promotion.ui.views.FreePackageView;
import ro.cylavel.promotion.ui.views.MultiplePackageView;
import ro.cylavel.promotion.ui.views.PaymentItemView;
import ro.cylavel.promotion.ui.views.SinglePackageView;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.utilities.tracker.Tracker;

/**
 * A class that displays all the promotion packages and payment methods
 */
public class PromotionFragment extends BaseFragment implements PromotionUpdateViewsListener, View.OnClickListener
{
    /**
     * fragment tag
     */
    public static final String TAG = "promotion_fragment";

    /**
     * layout that nests advertisement thumbnail and details
     */
    private LinearLayout mAdWrapper;
    /**
     * ad icon view
     */
    private ImageView mAdIcon;
    /**
     * advertisement title view
     */
    private TextView mAdTitleTextView;
    /**
     * advertisement title
     */
    private String mAdTitle;
    /**
     * advertisement icon url
     */
    private String mAdIconUrl;
    /**
     * free package view
     */
    private FreePackageView mFreePackageView;
    /**
     * title displayed over the packages
     */
    private TextView mPackageListTitleView;
    /**
     * layout that nests all the packages
     */
    private LinearLayout mPackagesWrapperView;
    /**
     * title displayed over the payment methods
     */
    private TextView mPaymentsListTitleView;
    /**
     * layout that nests all the payment methods
     */
    private LinearLayout mPaymentsListWrapperView;
    /**
     * the final button
     */
    private Button mSubmitButton;
    /**
     * promotion object
     */
    private Promotion mPromotion;
    /**
     * view listeners
     */
    private ArrayList<PromotionUpdateSpecificViewListener> mUpdateListeners;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container there is nothing to attach to, and no views are initialised.
        if (container == null) return null;

        // inflate the screen
        View view = inflater.inflate(R.layout.fragment_promotion_layout, container, false);
        init(view, savedInstanceState);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only non-empty values are saved, so init reads null for any field left out.
        if (mPromotion != null)
        {
            outState.putParcelable("promotion", mPromotion);
        }
        if (mAdTitle != null && !mAdTitle.isEmpty())
        {
            outState.putString("ad_title", mAdTitle);
        }
        if (mAdIconUrl != null && !mAdIconUrl.isEmpty())
        {
            outState.putString("ad_image", mAdIconUrl);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // auto track screen usage
        Tracker.getTracker().trackPage(getActivity(), "Promotions");
        updateViews();
    }

    /**
     * prepare the view elements declared above
     */
    private void init(View view, Bundle state)
    {
        if (view == null) return;
        // initialise the listeners
        mUpdateListeners = new ArrayList<>();
        // check if we can get the values from current state
        if (state == null)
        {
            // On a first launch the values come from the arguments; after recreation the saved
            // state takes priority.
            if (getArguments() != null)
            {
                mPromotion = getArguments().getParcelable("promotion");
                mAdTitle = getArguments().getString("ad_title");
                mAdIconUrl = getArguments().getString("ad_image");
            }
        } else
        {
            mPromotion = state.getParcelable("promotion");
            mAdTitle = state.getString("ad_title");
            mAdIconUrl = state.getString("ad_image");
        }
        // find the views
        mAdWrapper = view.findViewById(R.id.ad_wrapper);
        mAdIcon = view.findViewById(R.id.ad_icon);
        mAdTitleTextView = view.findViewById(R.id.ad_title);
        mFreePackageView = view.findViewById(R.id.promotion_free_package_view);
        mPackageListTitleView = view.findViewById(R.id.promotion_packages_list_title_view);
        mPackagesWrapperView = view.findViewById(R.id.promotion_packages_wrapper_view);
        mPaymentsListTitleView = view.findViewById(R.id.promotion_payments_list_title_view);
        mPaymentsListWrapperView = view.findViewById(R.id.promotion_payments_wrapper_view);
        mSubmitButton = view.findViewById(R.id.promote_button);
        mSubmitButton.setOnClickListener(this);

        // set the content
        setContent();
    }

    /**
     * function that sets the view elements contents
     */
    private void setContent()
    {
        // set ad content
        setAdContent();
        // set promotion payments views
        setPromotionPaymentsViews();
        // set free package content
        setFreePackageContent();
        // set promotion packages views
        setPromotionPackagesViewsContent();
        // update the payment layout
        updatePaymentLayout();
        // update submit button content
        updateSubmitButton();
    }

    /**
     * function that displays ad title and thumbnail
     */
    private void setAdContent()
    {
        // check if ad title exists
        boolean adTitleExists = mAdTitle != null && !mAdTitle.isEmpty();
        // check if ad image exists
        boolean adImageExists = mAdIconUrl != null && !mAdIconUrl.isEmpty();

        if (!adTitleExists)
        {
            // Without a title the whole ad block is hidden, even when an image URL exists.
            mAdWrapper.setVisibility(View.GONE);
            return;
        }

        // display ad details
        mAdWrapper.setVisibility(View.VISIBLE);
        mAdTitleTextView.setText(mAdTitle);
        mAdTitleTextView.setVisibility(View.VISIBLE);

        if (adImageExists)
        {
            ImageLoaderUtils.INSTANCE.loadImage(getContext(), mAdIconUrl, mAdIcon, true, null, null, null, null);
        }
    }

    /**
     * function that displays the available promo payments
     */
    private void setPromotionPaymentsViews()
    {
        if (mPromotion == null) return;

        // Each payment method gets an equal share of the row width, through zero width plus weight
        // 1.
        for (PromotionPayment promotionPayment : mPromotion.getPromotionPayments())
        {
            // create the payment item view and add the layout params to it
            PaymentItemView view = new PaymentItemView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            view.setLayoutParams(params);
            // add the view to the wrapper
            view.setTag(promotionPayment.getType());
            view.setContent(mPromotion, promotionPayment, this, mUpdateListeners);
            mPaymentsListWrapperView.addView(view);
        }
    }

    /**
     * function that displays the content of free package
     */
    private void setFreePackageContent()
    {
        if (mPromotion == null) return;
        PromotionPackage freePackage = null;
        // check if we have free package
        for (PromotionPackage promoPackage : mPromotion.getPromotionPackages())
        {
            // The free package gets its own view, and the loop below skips it because only single
            // and multiple types are built.
            if (promoPackage.getType().equals("free"))
            {
                freePackage = promoPackage;
                break;
            }
        }
        if (freePackage != null)
        {
            mFreePackageView.setContent(mPromotion, this, mUpdateListeners);
        } else
        {
            mFreePackageView.setVisibility(View.GONE);
        }
    }

    /**
     * set promotion packages views and their content
     */
    private void setPromotionPackagesViewsContent()
    {
        if (mPromotion == null) return;
        // create the promotion packages views
        for (PromotionPackage promoPackage : mPromotion.getPromotionPackages())
        {
            View view = null;

            switch (promoPackage.getType())
            {
                case "single":
                {
                    view = createSinglePackageView(promoPackage);
                    break;
                }
                case "multiple":
                {
                    view = createMultiplePackageView(promoPackage);
                    break;
                }
            }

            // Package types other than single and multiple get no view.
            if (view == null) continue;

            mPackagesWrapperView.addView(view);
        }
    }

    private SinglePackageView createSinglePackageView(PromotionPackage promoPackage)
    {
        SinglePackageView view = new SinglePackageView(getContext());
        view.setContent(mPromotion, promoPackage, this, mUpdateListeners);
        return view;
    }

    private MultiplePackageView createMultiplePackageView(PromotionPackage promoPackage)
    {
        MultiplePackageView view = new MultiplePackageView(getContext());
        view.setContent(mPromotion, promoPackage, this, mUpdateListeners);
        return view;
    }

    /**
     * function that updates the registered views, the submit button and the payment layout
     */
    @Override
    public void updateViews()
    {
        // call update views functions for the added views
        if (mUpdateListeners == null) return;
        for (PromotionUpdateSpecificViewListener listener : mUpdateListeners)
        {
            listener.updateView();
        }
        // update the submit button
        updateSubmitButton();
        // update payment layout
        updatePaymentLayout();
    }

    /**
     * function that updates the content of the submit button
     */
    private void updateSubmitButton()
    {
        if (mSubmitButton == null || getContext() == null || mPromotion == null) return;
        // get the selected payment method
        String paymentMethod = mPromotion.getSelectedPromotionPayment().getType();
        // get the total amount
        float totalAmount = mPromotion.getTotalAmount(paymentMethod);
        // check if we need to show the total amount
        String newTitle;
        // A total of zero shows the no-promotion label instead of a price.
        if (totalAmount == 0)
        {
            newTitle = getContext().getString(R.string.no_promote);
        } else
        {
            // String.valueOf on a float always shows a decimal, for example 15 becomes "15.0".
            String amount = String.valueOf(totalAmount);
            newTitle = getContext().getString(R.string.promote_with_price, amount);
        }
        // update the title
        mSubmitButton.setText(newTitle);
    }

    /**
     * function that updates the payment layout visibility
     */
    private void updatePaymentLayout()
    {
        if (mPromotion == null || mPaymentsListWrapperView == null) return;

        boolean shouldShowPaymentMethods = false;
        // check if selected promotion packages allows a payment method to be selected
        for (PromotionPackage promoPackage : mPromotion.getPromotionPackages())
        {
            // The payment methods appear only when a selected package is not free.
            if (promoPackage.isChildSelected() && !promoPackage.getType().equals("free"))
            {
                shouldShowPaymentMethods = true;
                break;
            }
        }

        if (shouldShowPaymentMethods)
        {
            // display the payment wrapper and the title of the list
            mPaymentsListTitleView.setVisibility(View.VISIBLE);
            mPaymentsListWrapperView.setVisibility(View.VISIBLE);
        } else
        {
            // hide the payment wrapper and the title of the list
            mPaymentsListTitleView.setVisibility(View.GONE);
            mPaymentsListWrapperView.setVisibility(View.GONE);
        }
    }

    /**
     * capture the current state of the promotion and exit the screen
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.promote_button)
        {
            // prepare the bundle containing the promotion
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The promotion with its current selections is returned to the caller, which reads it
            // under "promotion".
            bundle.putParcelable("promotion", mPromotion);
            intent.putExtras(bundle);
            // return the result to the calling activity
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * @param message - message received
     * @param mode    - notification type
     */
    @Override
    public void applyNotification(RemoteMessage message, String mode)
    {
    }
}
