/*
 * Holds one payment option for a promotion, and lets it travel between Android components as a
 * Parcelable. The no-argument constructor leaves the fields at their defaults for filling through
 * the setters. The parcel constructor rebuilds the fields in exactly the order writeToParcel wrote
 * them.
 */
package ro.cylavel.promotion.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way to pay for a promotion: "card", "sms" or "account" (the user's site credit), with the
 * largest total it accepts.
 */
public class PromotionPayment implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<PromotionPayment> CREATOR = new Creator<PromotionPayment>() {
        @Override
        public PromotionPayment createFromParcel(Parcel in) {
            return new PromotionPayment(in);
        }

        @Override
        public PromotionPayment[] newArray(int size) {
            return new PromotionPayment[size];
        }
    };

    private String mType;
    private String mTitle;
    private boolean mDisabled;
    /**
     * The -1 default stands for "no maximum" until a value is set.
     */
    private float mMaximumAmount = -1;
    private boolean mChecked;

    public PromotionPayment() {
    }

    /**
     * Reads must follow the same sequence as writeToParcel: type, title, disabled, maximum,
     * checked. Reordering either side shifts every later field.
     */
    protected PromotionPayment(Parcel in) {
        mType = in.readString();
        mTitle = in.readString();
        mDisabled = in.readByte() != 0;
        mMaximumAmount = in.readFloat();
        mChecked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mTitle);
        // Parcel has no plain boolean write here, so the two flags travel as bytes: 1 for true and
        // 0 for false.
        dest.writeByte((byte) (mDisabled ? 1 : 0));
        dest.writeFloat(mMaximumAmount);
        dest.writeByte((byte) (mChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    /**
     * A negative stored value (-1, as parsed when the server sends none) means no maximum.
     */
    public float getMaximumAmount() {
        // Only negative values count as "no maximum". A stored 0 stays 0, so a total above zero
        // exceeds it. A stored 50 gives 50, while -1 gives Float.MAX_VALUE.
        return mMaximumAmount < 0 ? Float.MAX_VALUE : mMaximumAmount;
    }

    public void setMaximumAmount(float maximumAmount) {
        mMaximumAmount = maximumAmount;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setCheckedState(boolean checked) {
        mChecked = checked;
    }
}
