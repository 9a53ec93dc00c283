/*
 * Models a named promotion bundle for display: a lowercase name that picks one of three drawable
 * icons, a list of tips, a promo-power string and an old price. Each tip is a nested
 * PromotionType. Its type string picks an icon and a background colour when the tip is built, and
 * its status string tells whether it is active. Both icon choices are made once, when the name is
 * set or the tip is constructed, and after that they are only read through getters.
 */
package ro.cylavel.promotion.data.models;

import java.util.ArrayList;

import ro.cylavel.R;

public class PromoBundle extends PromotionChildPackage {
    private final static String SUPERSTAR = "superstar";
    private final static String STAR = "star";
    private final static String BLITZ = "blitz";
    private String mName = "";
    private ArrayList<PromotionType> mTips = new ArrayList<>();
    private String mPromoPower = "";
    /**
     * Default icon, kept when setName receives a name other than the three known ones, because
     * setIcon has no default branch.
     */
    private int mIcon = R.drawable.ic_blitz;
    private String mOldPrice = "";

    public ArrayList<PromotionType> getTips() {
        return mTips;
    }

    /**
     * Appends rather than replaces, so calling it twice keeps the tips from both calls; the
     * argument must not be null, as ArrayList.addAll throws on null.
     */
    public void setTips(ArrayList<PromotionType> tips) {
        if (mTips == null) {
            mTips = new ArrayList<>();
        }
        mTips.addAll(tips);
    }

    public void setPromoPower(String promoPower) {
        mPromoPower = promoPower;
    }

    /**
     * Example: after setName("Star") the name is "star" and the icon becomes ic_star; a name such
     * as "gold" matches no case and leaves the current icon as it was.
     */
    private void setIcon() {
        switch (mName) {
            case SUPERSTAR:
                mIcon = R.drawable.ic_superstar;
                break;
            case STAR:
                mIcon = R.drawable.ic_star;
                break;
            case BLITZ:
                mIcon = R.drawable.ic_blitz;
                break;
        }
    }

    public int getIcon() {
        return mIcon;
    }

    public void setOldPrice(String oldPrice) {
        mOldPrice = oldPrice;
    }

    public String getOldPrice() {
        return mOldPrice;
    }

    /**
     * Lowercases before storing so the icon switch matches whatever the input case; the name must
     * not be null, and the icon is recomputed on every call.
     */
    public void setName(String name) {
        mName = name.toLowerCase();
        setIcon();
    }

    public String getName() {
        return mName;
    }

    public String getPromoPower() {
        return mPromoPower;
    }

    /**
     * Each constant is matched against a raw string: ACTIVE against the status in isActive, and
     * HOMEPAGE, RENEW and STANDARD against the type in setIcon.
     */
    public static class PromotionType {
        public static final String HOMEPAGE = "homepage";
        public static final String STANDARD = "standard";

        public static final String DISABLED = "disabled";
        public static final String ACTIVE = "active";
        public static final String RENEW = "renew";
        private String mType;
        private String mTitle;
        private String mCount;
        private String mStatus;
        private String mToolTip;
        private int mIcon;
        private int mBackgroundColor;

        public PromotionType(String type, String title, String count, String status, String toolTip) {
            mType = type;
            mTitle = title;
            mCount = count;
            mStatus = status;
            mToolTip = toolTip;
            // Icon and colour are fixed here from the type, which must be non-null or the string
            // switch throws.
            setIcon();
        }

        public boolean isActive() {
            // Exact, case-sensitive comparison; the status must be non-null.
            return mStatus.equals(ACTIVE);
        }

        public String getToolTip() {
            return mToolTip;
        }

        private void setIcon() {
            switch (mType) {
                case HOMEPAGE:
                    mIcon = R.drawable.ic_homepage_promotion;
                    mBackgroundColor = R.color.promotion_homepage;
                    break;
                case RENEW:
                    mIcon = R.drawable.ic_instant_promotion;
                    mBackgroundColor = R.color.promotion_renew;
                    break;
                case STANDARD:
                // Any unrecognised type falls through to the premium icon and colour, the same as
                // STANDARD.
                default:
                    mIcon = R.drawable.ic_premium_promotion;
                    mBackgroundColor = R.color.promotion_premium;
                    break;
            }
        }

        public String getTitle() {
            return mTitle;
        }

        public int getIcon() {
            return mIcon;
        }

        public String getCount() {
            return mCount;
        }

        public String getStatus() {
            return mStatus;
        }

        public int getBackgroundColor() {
            return mBackgroundColor;
        }
    }
}
