/*
 * Holds one promotion package from the server: display text, an icon and a color resource chosen
 * from its name, a status, a common-site flag, and a list of child packages the user can check.
 * The selection helpers read and change the children's checked flags, and the package type decides
 * whether checking one child clears the others. A package counts as having a selection or a usable
 * common promotion only in the enable state. The object moves between Android components as a
 * Parcelable, so the parcel constructor must read fields in the same order writeToParcel writes
 * them.
 */
package ro.cylavel.promotion.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ro.cylavel.R;

public class PromotionPackage implements Parcelable {
    /**
     * Values of the server's type field. Only multiple changes selection behaviour in
     * changeChildCheckedState; every other value falls through to plain toggling.
     */
    public static final String PROMOTION_TYPE_SINGLE = "single";
    public static final String PROMOTION_TYPE_MULTIPLE = "multiple";
    public static final String PROMOTION_TYPE_REPUBLISH = "republish";
    public static final String PROMOTION_TYPE_BUNDLE = "bundle";
    public static final String PROMOTION_TYPE_PUBLISH = "publish";
    public static final String PROMOTION_TYPE_FREE = "free";

    public static final String TAG_TITLE = "title";
    public static final String TAG_TYPE = "type";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_ICON = "icon";
    public static final String TAG_HEX_COLOR = "hex_color";
    public static final String TAG_COMMON_SITE_LABEL = "common_site_label";
    public static final String TAG_CURRENT_STATUS = "current_status";
    public static final String TAG_COMMON_CHECKED = "common_checked";
    public static final String TAG_PROMOTION_CHILDREN_PACKAGES = "children";
    public static final String TAG_SPECIAL_OFFER_IMAGE_URL = "specialOfferImageURL";

    /**
     * Status values. setCurrentStatus maps any other input to enable, and only enable lets a
     * package report a selected child or a common promotion.
     */
    public static final String STATE_ENABLE = "enable";
    public static final String STATE_PENDING = "pending";
    public static final String STATE_ACTIVE = "active";

    /**
     * Names matched by setName to choose an icon and color, and by the parser to choose the child
     * class. Bundle and publish pick a child type; homepage, publish, instant, extra_images and
     * standard pick resources.
     */
    public static final String NAME_HOMEPAGE = "homepage";
    public static final String NAME_STANDARD = "standard";
    public static final String NAME_PUBLISH = "publish";
    public static final String NAME_REPUBLISH = "republish";
    public static final String NAME_BUNDLE = "bundle";
    public static final String NAME_INSTANT = "instant";
    public static final String NAME_FREE = "free";
    public static final String NAME_EXTRA_IMAGES = "extra_images";

    /**
     * Rebuilds packages through the parcel constructor, which creates a fresh child list and fills
     * it from the parcel.
     */
    public static final Parcelable.Creator<PromotionPackage> CREATOR = new Parcelable.Creator<PromotionPackage>() {
        @Override
        public PromotionPackage createFromParcel(final Parcel in) {
            return new PromotionPackage(in);
        }

        @Override
        public PromotionPackage[] newArray(final int size) {
            return new PromotionPackage[size];
        }
    };

    private String mTitle;
    private String mType;
    private String mName;
    private String mDescription;
    /**
     * Drawable and color fields hold resource IDs, not literal colors. They are set by setName or
     * setColor and start as the premium icon and the primary color.
     */
    private int mIconDrawable;
    private String mCommonSiteLabel;
    private int mColor;
    private String mCurrentStatus;
    private boolean mCommonChecked;
    private String specialOfferImageURL;

    private ArrayList<PromotionChildPackage> mPromotionChildrenPackages;

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    public PromotionPackage(final Parcel parcel) {
        mTitle = parcel.readString();
        mType = parcel.readString();
        mName = parcel.readString();
        mDescription = parcel.readString();
        mIconDrawable = parcel.readInt();
        mColor = parcel.readInt();
        mCommonSiteLabel = parcel.readString();
        mCurrentStatus = parcel.readString();
        // The boolean travels as a byte, 1 for true, matching writeToParcel.
        mCommonChecked = parcel.readByte() == 1;
        specialOfferImageURL = parcel.readString();

        // The list must exist before readTypedList fills it; the children are rebuilt with their
        // own CREATOR.
        mPromotionChildrenPackages = new ArrayList<>();
        parcel.readTypedList(mPromotionChildrenPackages, PromotionChildPackage.CREATOR);
    }

    /**
     * Defaults give a single-type package in the enable state with the premium icon, the primary
     * color, no common check and an empty child list, so setters only override what the server
     * sends.
     */
    public PromotionPackage() {
        mTitle = "";
        mType = PROMOTION_TYPE_SINGLE;
        mName = "";
        mDescription = "";
        mIconDrawable = R.drawable.ic_premium_promotion;
        mCommonSiteLabel = "";
        mColor = R.color.primary;
        mCurrentStatus = STATE_ENABLE;
        mCommonChecked = false;
        specialOfferImageURL = null;

        mPromotionChildrenPackages = new ArrayList<>();
    }

    /**
     * Reports the first child's inclusion; any later children are not consulted.
     */
    public boolean isIncluded() {
        return getFirstChild().isIncluded();
    }

    public void setTitle(final String mTitle) {
        this.mTitle = mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setType(final String mType) {
        this.mType = mType;
    }

    public String getType() {
        return mType;
    }

    public void setSpecialOfferImageURL(final String specialOfferImageURL) {
        this.specialOfferImageURL = specialOfferImageURL;
    }

    public String getSpecialOfferImageURL() {
        return this.specialOfferImageURL;
    }

    /**
     * Stores the name and, for five known names, replaces the icon and color. Other names such as
     * bundle, republish or free keep the icon and color set before, which after the default
     * constructor are the premium icon and the primary color.
     */
    public void setName(final String name) {
        this.mName = name;

        switch (name) {
            case NAME_HOMEPAGE:
                this.mIconDrawable = R.drawable.ic_homepage_promotion;
                this.mColor = R.color.promotion_homepage;
                break;
            case NAME_PUBLISH:
                this.mIconDrawable = R.drawable.ic_check_white_24dp;
                this.mColor = R.color.promotion_header_title_color;
                break;
            case NAME_INSTANT:
                this.mIconDrawable = R.drawable.ic_instant_promotion;
                this.mColor = R.color.promotion_renew;
                break;
            case NAME_EXTRA_IMAGES:
                this.mIconDrawable = R.drawable.ic_extra_images_promo_white;
                this.mColor = R.color.promotion_extra_images;
                break;
            case NAME_STANDARD:
                this.mIconDrawable = R.drawable.ic_premium_promotion;
                this.mColor = R.color.promotion_premium;
                break;
            default:
                break;

        }
    }

    public String getName() {
        return mName;
    }

    public void setDescription(final String mDescription) {
        this.mDescription = mDescription;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getIcon() {
        return mIconDrawable;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(final int color) {
        this.mColor = color;
    }

    public void setCommonSiteLabel(final String commonSiteLabel) {
        this.mCommonSiteLabel = commonSiteLabel;
    }

    public String getCommonSiteLabel() {
        return mCommonSiteLabel;
    }

    /**
     * True only when a real label exists and the status is enable. An empty label or the literal
     * text null both count as no common promotion, and so does a pending or active status.
     */
    public boolean hasCommonPromotion() {
        return mCommonSiteLabel != null && !mCommonSiteLabel.isEmpty() && !mCommonSiteLabel.equals("null") && mCurrentStatus.equals(STATE_ENABLE);
    }

    public void setCurrentStatus(final String currentStatus) {
        // Normalises the status to one of the three constants; any other value, for example
        // expired, becomes enable.
        switch (currentStatus) {
            case STATE_ENABLE:
                mCurrentStatus = STATE_ENABLE;
                break;
            case STATE_PENDING:
                mCurrentStatus = STATE_PENDING;
                break;
            case STATE_ACTIVE:
                mCurrentStatus = STATE_ACTIVE;
                break;
            default:
                mCurrentStatus = STATE_ENABLE;
                break;
        }
    }

    public String getCurrentStatus() {
        return mCurrentStatus;
    }

    public boolean isCommonChecked() {
        return mCommonChecked;
    }

    public void setCommonCheckedState(final boolean commonCheckedState) {
        this.mCommonChecked = commonCheckedState;
    }

    /**
     * Returns the live list, so callers that change it change this package.
     */
    public ArrayList<PromotionChildPackage> getPromotionChildrenPackages() {
        return mPromotionChildrenPackages;
    }

    /**
     * Copies entries into the existing list instead of replacing it, so references already handed
     * out by getPromotionChildrenPackages stay valid. A null argument leaves the current children
     * as they are.
     */
    public void setPromoPackages(final ArrayList<PromotionChildPackage> promoPackages) {
        if (promoPackages == null) {
            return;
        }

        mPromotionChildrenPackages.clear();
        mPromotionChildrenPackages.addAll(promoPackages);
    }

    //returneaza pachetul selectat
    public PromotionChildPackage getSelectedChildPackage() {
        // Returns the first checked child, or null when none is checked. Status is not considered
        // here, unlike isChildSelected.
        for (PromotionChildPackage promoChildPack : mPromotionChildrenPackages) {
            if (promoChildPack.isChecked()) {
                return promoChildPack;
            }
        }

        return null;
    }

    public boolean isChildSelected() {
        if (mPromotionChildrenPackages == null) {
            return false;
        }

        // A package outside the enable state never counts as selected, even if some of its
        // children are still checked.
        if (!mCurrentStatus.equals(STATE_ENABLE)) {
            return false;
        }

        for (PromotionChildPackage promoChildPack : mPromotionChildrenPackages) {
            if (promoChildPack.isChecked()) {
                return true;
            }
        }

        return false;
    }

    public void changeChildCheckedState(final PromotionChildPackage promoPack) {
        if (mPromotionChildrenPackages == null) {
            return;
        }

        // For the multiple type, checking an unchecked child first clears every child, so at most
        // one stays checked, while clicking a checked child just unchecks it. Example: with A
        // checked, clicking B leaves only B checked, and clicking B again leaves none checked.
        // Every other type toggles the clicked child alone and leaves its siblings unchanged.
        switch (getType()) {
            case PROMOTION_TYPE_MULTIPLE:
                final boolean previousValue = promoPack.isChecked();

                if (!previousValue) {
                    for (PromotionChildPackage promotionChildPackage : mPromotionChildrenPackages) {
                        promotionChildPackage.setChecked(false);
                    }
                }

                promoPack.setChecked(!previousValue);
                return;
            default:
                promoPack.toggleSelection();
        }
    }

    public void deselectChildrenPackages() {
        if (mPromotionChildrenPackages == null) {
            return;
        }

        for (PromotionChildPackage promotionChildPackage : mPromotionChildrenPackages) {
            promotionChildPackage.setChecked(false);
        }
    }

    public void deselectCommonPromotion() {
        // Clears the flag only when the package offers a usable common promotion; otherwise the
        // flag is left untouched.
        if (hasCommonPromotion()) {
            setCommonCheckedState(false);
        }
    }

    /**
     * returneaza primul pachet din lista
     */
    public PromotionChildPackage getFirstChild() {
        // Returns null for an empty list, so callers must handle the case with no children.
        if (mPromotionChildrenPackages == null || mPromotionChildrenPackages.isEmpty()) {
            return null;
        }

        return mPromotionChildrenPackages.get(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        // The write order must mirror the parcel constructor; a new field has to be added at the
        // same position in both.
        parcel.writeString(mTitle);
        parcel.writeString(mType);
        parcel.writeString(mName);
        parcel.writeString(mDescription);
        parcel.writeInt(mIconDrawable);
        parcel.writeInt(mColor);
        parcel.writeString(mCommonSiteLabel);
        parcel.writeString(mCurrentStatus);
        parcel.writeByte((byte) (mCommonChecked ? 1 : 0));
        parcel.writeString(specialOfferImageURL);
        parcel.writeTypedList(mPromotionChildrenPackages);
    }
}
