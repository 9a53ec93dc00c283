/*
 * Holds one selectable option inside a promotion package: its id and title, a normal and a common
 * price for each of the sms, card and account payment types, a reduced-price flag per type, and
 * its checked, included and forced-check state. The price and reduction lookups take a
 * PromotionPayment and switch on its type string, returning 0 or false for any other type.
 * Checking goes through setChecked, which keeps the option checked while force check is on. All
 * fields are written to and read from a Parcel in one fixed order.
 */
package ro.cylavel.promotion.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PromotionChildPackage implements Parcelable {
    public static final String TAG_ID = "id";
    public static final String TAG_TITLE = "title";

    public static final String TAG_COMMON_SMS_PRICE = "common_sms_price";
    public static final String TAG_COMMON_CARD_PRICE = "common_card_price";
    public static final String TAG_COMMON_ACCOUNT_PRICE = "common_account_price";

    public static final String TAG_SMS_PRICE_IS_REDUCED = "sms_price_is_reduced";
    public static final String TAG_CARD_PRICE_IS_REDUCED = "card_price_is_reduced";
    public static final String TAG_ACCOUNT_PRICE_IS_REDUCED = "account_price_is_reduced";

    public static final String TAG_SMS_PRICE = "sms_price";
    public static final String TAG_CARD_PRICE = "card_price";
    public static final String TAG_ACCOUNT_PRICE = "account_price";

    public static final String TAG_IS_INCLUDED = "is_included";
    public static final String TAG_CHECKED = "checked";

    /**
     * Android requires this static CREATOR field on Parcelables; it rebuilds instances through the
     * Parcel constructor.
     */
    public static final Creator<PromotionChildPackage> CREATOR = new Creator<PromotionChildPackage>() {
        @Override
        public PromotionChildPackage createFromParcel(Parcel in) {
            return new PromotionChildPackage(in);
        }

        @Override
        public PromotionChildPackage[] newArray(int size) {
            return new PromotionChildPackage[size];
        }
    };

    private String mId;
    private String mTitle;
    private float mSmsPrice;
    private float mCardPrice;
    private float mAccountPrice;
    private float mCommonSmsPrice;
    private float mCommonCardPrice;
    private float mCommonAccountPrice;
    private boolean mChecked = false;
    private boolean mIsIncluded = false;
    /**
     * When true, setChecked always stores true, so the option cannot be unchecked through it.
     */
    private boolean mForceCheck = false;

    private boolean mIsCardPriceReduced = false;
    private boolean mIsSMSPriceReduced = false;
    private boolean mIsAccountPriceReduced = false;

    public PromotionChildPackage() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the two strings, the six
     * prices, then six flag bytes, where any nonzero byte means true.
     */
    public PromotionChildPackage(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();

        mSmsPrice = in.readFloat();
        mCardPrice = in.readFloat();
        mAccountPrice = in.readFloat();

        mCommonSmsPrice = in.readFloat();
        mCommonCardPrice = in.readFloat();
        mCommonAccountPrice = in.readFloat();

        mChecked = in.readByte() != 0;
        mIsIncluded = in.readByte() != 0;
        mForceCheck = in.readByte() != 0;

        mIsCardPriceReduced = in.readByte() != 0;
        mIsSMSPriceReduced = in.readByte() != 0;
        mIsAccountPriceReduced = in.readByte() != 0;
    }

    public boolean isCardPriceReduced() {
        return mIsCardPriceReduced;
    }

    public boolean isSMSPriceReduced() {
        return mIsSMSPriceReduced;
    }

    public boolean isAccountPriceReduced() {
        return mIsAccountPriceReduced;
    }

    public void setCardPriceReduced(boolean isReduced) {
        mIsCardPriceReduced = isReduced;
    }

    public void setSMSPriceReduced(boolean isReduced) {
        mIsSMSPriceReduced = isReduced;
    }

    public void setAccountPriceReduced(boolean isReduced) {
        mIsAccountPriceReduced = isReduced;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public float getSmsPrice() {
        return mSmsPrice;
    }

    public void setSmsPrice(float smsPrice) {
        mSmsPrice = smsPrice;
    }

    public float getCardPrice() {
        return mCardPrice;
    }

    public void setCardPrice(float cardPrice) {
        mCardPrice = cardPrice;
    }

    public float getAccountPrice() {
        return mAccountPrice;
    }

    public void setAccountPrice(float accountPrice) {
        mAccountPrice = accountPrice;
    }

    public float getCommonSmsPrice() {
        return mCommonSmsPrice;
    }

    public void setCommonSmsPrice(float commonSmsPrice) {
        mCommonSmsPrice = commonSmsPrice;
    }

    public float getCommonCardPrice() {
        return mCommonCardPrice;
    }

    public void setCommonCardPrice(float commonCardPrice) {
        mCommonCardPrice = commonCardPrice;
    }

    public float getCommonAccountPrice() {
        return mCommonAccountPrice;
    }

    public void setCommonAccountPrice(float commonAccountPrice) {
        mCommonAccountPrice = commonAccountPrice;
    }

    public boolean isIncluded() {
        return mIsIncluded;
    }

    public void setIncluded(boolean included) {
        mIsIncluded = included;
    }

    /**
     * The flag is set first so that setChecked sees it: passing true checks the option and locks
     * it, and passing false clears the lock and also unchecks the option.
     */
    public void setForceCheck(boolean forceCheck) {
        mForceCheck = forceCheck;
        setChecked(mForceCheck);
    }

    /**
     * Price that getTotalAmount adds on top of the normal price when the parent package's common
     * promotion is checked; the payment must be non-null, because its type is read directly.
     */
    public float getCommonPrice(PromotionPayment promotionPaymentMethod) {
        switch (promotionPaymentMethod.getType()) {
            case "sms":
                return mCommonSmsPrice;

            case "card":
                return mCommonCardPrice;

            case "account":
                return mCommonAccountPrice;

            default: {
                return 0;
            }
        }
    }

    /**
     * Payment types other than sms, card and account report no reduction.
     */
    public boolean isPriceReduced(PromotionPayment promotionPaymentMethod) {
        switch (promotionPaymentMethod.getType()) {
            case "sms":
                return mIsSMSPriceReduced;

            case "card":
                return mIsCardPriceReduced;

            case "account":
                return mIsAccountPriceReduced;

            default: {
                return false;
            }
        }
    }

    /**
     * A null payment, or a type other than sms, card or account, is priced at 0, so getTotalAmount
     * adds nothing for it.
     */
    public float getNormalPrice(PromotionPayment promotionPaymentMethod) {
        if (promotionPaymentMethod == null) {
            return 0;
        }

        switch (promotionPaymentMethod.getType()) {
            case "sms":
                return mSmsPrice;

            case "card":
                return mCardPrice;

            case "account":
                return mAccountPrice;
        }

        return 0;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Example: with force check on, setChecked(false) still leaves mChecked true.
     */
    public void setChecked(boolean checked) {
        if (!mForceCheck) {
            mChecked = checked;
        } else {
            mChecked = true;
        }
    }

    /**
     * Flips the flag directly, without the force-check rule that setChecked applies.
     */
    public void toggleSelection() {
        mChecked = !mChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mTitle);

        parcel.writeFloat(mSmsPrice);
        parcel.writeFloat(mCardPrice);
        parcel.writeFloat(mAccountPrice);

        parcel.writeFloat(mCommonSmsPrice);
        parcel.writeFloat(mCommonCardPrice);
        parcel.writeFloat(mCommonAccountPrice);

        parcel.writeByte((byte) (mChecked ? 1 : 0));
        parcel.writeByte((byte) (mIsIncluded ? 1 : 0));
        parcel.writeByte((byte) (mForceCheck ? 1 : 0));

        parcel.writeByte((byte) (mIsCardPriceReduced ? 1 : 0));
        parcel.writeByte((byte) (mIsSMSPriceReduced ? 1 : 0));
        parcel.writeByte((byte) (mIsAccountPriceReduced ? 1 : 0));
    }
}
