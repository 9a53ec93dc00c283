/*
 * Wraps one private preferences file with generic string and int accessors, plus typed flags for
 * update prompts, the saved-ad marker and the rate-app counter. The first getInstance call fixes
 * the instance for the whole process, and later contexts are ignored. Every write uses apply, so
 * memory is updated at once and the disk is written in the background.
 */
package ro.cylavel.utilities.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences on the application context. One shared instance, so callers that only
 * have a context not yet attached (a field initializer of an activity) get the existing one.
 */
public class SharedPreferencesUtils {
    private static final String PREFS_NAME = "cylavel_settings";
    private static final String DISABLE_REQUIRED_UPDATE = "disable_required_update";
    private static final String DISABLE_AVAILABLE_NEW_UPDATE = "disable_available_new_update";
    private static final String RATE_APP_COUNTER = "rate_app_counter";
    private static final String ANY_SAVED_AD = "any_saved_ad";

    private static SharedPreferencesUtils sInstance;

    private final SharedPreferences mPreferences;

    private SharedPreferencesUtils(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtils getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so the static instance
            // holds no activity.
            sInstance = new SharedPreferencesUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return mPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // Storing null with putString removes the key.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void removePref(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void setDisableRequiredUpdate(boolean disable) {
        mPreferences.edit().putBoolean(DISABLE_REQUIRED_UPDATE, disable).apply();
    }

    public void setDisableAvailableNewUpdate(boolean disable) {
        mPreferences.edit().putBoolean(DISABLE_AVAILABLE_NEW_UPDATE, disable).apply();
    }

    /**
     * False until setAnySavedAd(true) is called.
     */
    public boolean isAnySavedAd() {
        return mPreferences.getBoolean(ANY_SAVED_AD, false);
    }

    public void setAnySavedAd(boolean anySavedAd) {
        mPreferences.edit().putBoolean(ANY_SAVED_AD, anySavedAd).apply();
    }

    /**
     * The prompt is offered until the counter reaches 3: accepting sets it to 3, each decline or
     * dismissal adds one.
     */
    public boolean shouldShowRateApp() {
        // E.g. a counter of 2 still shows the prompt; 3 or more hides it.
        return getRateAppCounter() < 3;
    }

    public int getRateAppCounter() {
        // Defaults to 0, so a fresh install shows the prompt.
        return mPreferences.getInt(RATE_APP_COUNTER, 0);
    }

    public void setRateAppCounter(int counter) {
        mPreferences.edit().putInt(RATE_APP_COUNTER, counter).apply();
    }
}
