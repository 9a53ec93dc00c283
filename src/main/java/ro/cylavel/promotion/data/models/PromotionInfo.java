/*
 * Holds a running promotion's data as fixed values set once in the constructor. There are no
 * setters. Every field is a String or an int, so the whole object can be serialized with nothing
 * extra.
 */
package ro.cylavel.promotion.data.models;

import java.io.Serializable;

/**
 * A promotion running on one of the user's ads.
 */
public class PromotionInfo implements Serializable {

    private final String mType;
    private final String mTitle;
    private final String mActiveFrom;
    /**
     * Counts of days remaining and renewals remaining, taken as given by the constructor.
     */
    private final int mDaysLeft;
    private final int mRenewsLeft;
    private final String mNextRenew;

    public PromotionInfo(String type, String title, String activeFrom, int daysLeft, int renewsLeft, String nextRenew) {
        mType = type;
        mTitle = title;
        mActiveFrom = activeFrom;
        mDaysLeft = daysLeft;
        mRenewsLeft = renewsLeft;
        mNextRenew = nextRenew;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getActiveFrom() {
        return mActiveFrom;
    }

    public int getDaysLeft() {
        return mDaysLeft;
    }

    public int getRenewsLeft() {
        return mRenewsLeft;
    }

    public String getNextRenew() {
        return mNextRenew;
    }
}
