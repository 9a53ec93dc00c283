/*
 * An abstract row of ad action buttons (renew, promote, more, activate, publish) inflated from one
 * layout into this LinearLayout. Construction looks up the buttons, keeps the top icons of renew
 * and more, and builds the promote icon in code. Callers then give all buttons one click listener
 * and tag each with the same Ad, so the listener knows which ad was tapped. The setters retitle
 * the renew button, dim renew or promote, and show or hide buttons.
 */
package ro.cylavel.utilities.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.utilities.Utils;

public abstract class FlavourBaseMyAdsActionButtons extends LinearLayout {

    protected LinearLayout mWrapperLayout;
    protected Button mRenewButton;
    protected Button mPromoteButton;
    protected Button mMoreButton;
    protected Button mActivateButton;
    protected Button mPublishButton;

    /**
     * Top icons whose alpha enableSpecificButton changes; mRenewIcon is replaced by
     * setRenewButtonType.
     */
    protected Drawable mRenewIcon;
    protected Drawable mPromoteIcon;
    protected Drawable mMoreIcon;

    public FlavourBaseMyAdsActionButtons(Context context) {
        super(context);
        init(context);
    }

    public FlavourBaseMyAdsActionButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlavourBaseMyAdsActionButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With a root given, inflate attaches the layout to this view and returns that root, so
        // mWrapperLayout is this view itself.
        mWrapperLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.my_ad_action_buttons_layout, this);
        mRenewButton = mWrapperLayout.findViewById(R.id.renew_button);
        mPromoteButton = mWrapperLayout.findViewById(R.id.promote_button);
        mMoreButton = mWrapperLayout.findViewById(R.id.more_button);
        mActivateButton = mWrapperLayout.findViewById(R.id.activate_button);
        mPublishButton = mWrapperLayout.findViewById(R.id.publish_button);

        // Slot 1 is the top drawable, so the layout must give these buttons a top icon; mutating
        // keeps alpha changes local to this view.
        mRenewIcon = mRenewButton.getCompoundDrawables()[1].mutate();
        mMoreIcon = mMoreButton.getCompoundDrawables()[1].mutate();
        setPromoButtonIcon();
    }

    /**
     * A null context leaves the button unchanged. INSTANT_PROMO_RENEW selects the instant title
     * and icon, and any other value selects the free renewal ones.
     */
    public void setRenewButtonType(Context context, int renewalType) {
        if (context == null) {
            return;
        }
        String buttonTitle;
        switch (renewalType) {
            // instant renewal
            case Ad.INSTANT_PROMO_RENEW:
                buttonTitle = context.getString(R.string.instant_renew_title);
                mRenewIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_instant_promo_36dp, null);
                break;

            default:
                buttonTitle = context.getString(R.string.free_renew);
                mRenewIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_renew_36dp, null);
                break;
        }

        // The tint, title and icon are applied only when the new drawable was found.
        if (mRenewIcon != null) {
            int iconColor = ResourcesCompat.getColor(context.getResources(), R.color.promotion_renew, null);
            mRenewIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            mRenewIcon.mutate();

            mRenewButton.setText(buttonTitle);
            mRenewButton.setCompoundDrawablesWithIntrinsicBounds(null, mRenewIcon, null, null);
        }
    }

    private void setPromoButtonIcon() {
        if (mPromoteButton != null) {
            mPromoteIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_promo_button);
            if (mPromoteIcon != null) {
                mPromoteIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.promo_button_color, null), PorterDuff.Mode.SRC_IN);

                int blockSizePixels = Utils.dpToPx(32);
                // getDrawable returns the drawable the ScaleDrawable wraps, so mPromoteIcon
                // remains the tinted icon; its size comes from setBounds below.
                mPromoteIcon = new ScaleDrawable(mPromoteIcon, 0, blockSizePixels, blockSizePixels).getDrawable();
                if (mPromoteIcon != null) {
                    mPromoteButton.setCompoundDrawablesWithIntrinsicBounds(null, mPromoteIcon, null, null);
                    // This runs after setCompoundDrawablesWithIntrinsicBounds, which sets
                    // intrinsic bounds, so the 32dp square set here is what gets drawn; invalidate
                    // then redraws the button.
                    mPromoteIcon.setBounds(0, 0, blockSizePixels, blockSizePixels);
                    mPromoteButton.invalidate();
                }
            }
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        // The same listener is set on the container and on all five buttons, so it must tell them
        // apart by view id and read the Ad from the tag.
        super.setOnClickListener(clickListener);
        mRenewButton.setOnClickListener(clickListener);
        mPromoteButton.setOnClickListener(clickListener);
        mMoreButton.setOnClickListener(clickListener);
        mActivateButton.setOnClickListener(clickListener);
        mPublishButton.setOnClickListener(clickListener);
    }

    public void setEnableRenewButtonState(boolean isEnabled) {
        enableSpecificButton(mRenewButton, mRenewIcon, isEnabled);
    }

    public void setEnablePromoteButtonState(boolean isEnabled) {
        enableSpecificButton(mPromoteButton, mPromoteIcon, isEnabled);
    }

    /**
     * Enabled uses grayText at full alpha 255; disabled uses light_gray at alpha 50 of 255, about
     * 20%. buttonDrawable must not be null.
     */
    private void enableSpecificButton(Button button, Drawable buttonDrawable, boolean isEnabled) {
        if (button == null) {
            return;
        }
        if (isEnabled) {
            button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.grayText, null));
            buttonDrawable.setAlpha(255);
        } else {
            button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.light_gray, null));
            buttonDrawable.setAlpha(50);
        }
        button.setEnabled(isEnabled);
    }

    /**
     * visibility is a View constant such as VISIBLE or GONE.
     */
    public void setActivateButtonVisibility(int visibility) {
        if (mActivateButton != null) {
            mActivateButton.setVisibility(visibility);
        }
    }

    /**
     * Covers renew, promote and more only; activate and publish have their own setters.
     */
    public void setMainActionButtonsVisibility(int visibility) {
        if (mRenewButton != null) {
            mRenewButton.setVisibility(visibility);
        }
        if (mPromoteButton != null) {
            mPromoteButton.setVisibility(visibility);
        }
        if (mMoreButton != null) {
            mMoreButton.setVisibility(visibility);
        }
    }

    public void setElementTag(Ad ad) {
        // Every button gets the same Ad as its tag, so the shared click listener can read it.
        mRenewButton.setTag(ad);
        mPromoteButton.setTag(ad);
        mMoreButton.setTag(ad);
        mActivateButton.setTag(ad);
        mPublishButton.setTag(ad);
    }

    public void setPublishButtonVisibility(int visibility) {
        if (mPublishButton != null) {
            mPublishButton.setVisibility(visibility);
        }
    }
}
