/*
 * Wraps a paywall's key/value map and reads each known key back as text. The map given to the
 * constructor is stored as it is, and getValues returns that same map, so a change made through
 * either one shows in both.
 */
package ro.cylavel.promotion.data.models;

import java.util.HashMap;

/**
 * A payment the server requires before an ad goes live. It is kept as its key/value map, so it
 * travels in a Bundle and is rebuilt from it. "app" names the app that takes the payment: 1
 * Cylavel, 2 HomeZZ, 3 CarZZ, 4 JobZZ.
 */
public class PayWall {

    public static final String KEY_APP = "app";
    public static final String KEY_AD_ID = "ad_id";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_PAYMENT_URL = "payment_url";
    public static final String KEY_USER_EMAIL = "user_email";
    public static final String KEY_USER_TOKEN = "user_token";

    private final HashMap<String, Object> mValues;

    public PayWall(HashMap<String, Object> values) {
        mValues = values;
    }

    public HashMap<String, Object> getValues() {
        return mValues;
    }

    /**
     * Every lookup resolves to a string: a missing key or null value gives "", and any other value
     * is turned into text with String.valueOf.
     */
    private String getString(String key) {
        Object value = mValues.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * A missing key gives "", which fails to parse just like non-numeric text does. So "3" gives
     * 3, while "abc" or a missing "app" gives 0. Because of that, 0 means no usable app.
     */
    public int getApp() {
        try {
            return Integer.parseInt(getString(KEY_APP));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getAdId() {
        return getString(KEY_AD_ID);
    }

    public String getCategoryId() {
        return getString(KEY_CATEGORY_ID);
    }

    public String getPaymentUrl() {
        return getString(KEY_PAYMENT_URL);
    }

    public String getUserEmail() {
        return getString(KEY_USER_EMAIL);
    }

    public String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }
}
