/*
 * Plain holder for one listed ad, filled through setters; price and date stay strings exactly as
 * set.
 */
package ro.cylavel.courier.data.models;

/**
 * One of the user's ads for which a courier can be ordered.
 */
public class AvailableOrderAd {

    /**
     * Field names, public so other code can use the same keys.
     */
    public static final String TAG_ID = "id";
    public static final String TAG_TITLE = "title";
    public static final String TAG_PRICE = "price";
    public static final String TAG_CURRENCY = "currency";
    public static final String TAG_DATE = "date";
    public static final String TAG_IMAGE_URL = "image";

    /**
     * Stays 0 until setId; the contracts identify ads by this int.
     */
    private int mId;
    private String mTitle;
    private String mPrice;
    private String mDate;
    private String mImageUrl;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Kept as text, not a number, so no formatting or rounding happens here.
     */
    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }
}
