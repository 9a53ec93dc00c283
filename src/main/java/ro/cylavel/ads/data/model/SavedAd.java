/*
 * Keeps the draft in two in-memory maps, one per target, and mirrors every change to the
 * saved_params table through SavedParamRepository. It also sets a preference flag that records
 * whether a draft exists. Call restoreSavedAd to load the table into the maps. Call
 * addValueAndSave for each input; it writes through at once. Call deleteAd to empty the maps, the
 * table and the flag together.
 */
package ro.cylavel.ads.data.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ro.cylavel.ads.data.repository.SavedParamRepository;
import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils;

/**
 * The draft of the ad being posted: its inputs are kept in the database (saved_params) so the
 * add form can offer to continue it later.
 */
public class SavedAd {

    public static final int TARGET_PARAMS = 0;
    public static final int TARGET_EXTRA_PARAMS = 1;

    /**
     * Created lazily on the first getInstance call and kept for the whole process.
     */
    private static SavedAd sInstance;

    /**
     * Both maps hold String values, even though they are typed as Object.
     */
    private final HashMap<String, Object> mParams = new HashMap<>();
    private final HashMap<String, Object> mExtraParams = new HashMap<>();

    private SavedAd() {
    }

    public static SavedAd getInstance() {
        if (sInstance == null) {
            sInstance = new SavedAd();
        }
        return sInstance;
    }

    /**
     * Returns the live map, so changes made by a caller show up here but are not saved to the
     * database.
     */
    public Map<String, Object> getParams() {
        return mParams;
    }

    public Map<String, Object> getExtraParams() {
        return mExtraParams;
    }

    /** Loads the saved draft into the params maps. */
    public void restoreSavedAd(Context context) {
        // The maps are cleared first, so the result matches the table exactly and keeps no inputs
        // that are no longer stored.
        mParams.clear();
        mExtraParams.clear();
        // Any target other than 1 goes to mParams; for example, a row with target 0 and key
        // "title" lands in the params map.
        for (SavedParam savedParam : repository().all()) {
            (savedParam.getTarget() == TARGET_EXTRA_PARAMS ? mExtraParams : mParams)
                    .put(savedParam.getKey(), savedParam.getValue());
        }
    }

    /** Saves one input of the draft. */
    public void addValueAndSave(Context context, String key, String value, int target) {
        (target == TARGET_EXTRA_PARAMS ? mExtraParams : mParams).put(key, value);
        // Writes through at once; a second save for the same key and target replaces the row.
        repository().insert(new SavedParam(key, value, target));
        // The flag is set after every save, so it stays true until deleteAd clears it.
        SharedPreferencesUtils.getInstance(context).setAnySavedAd(true);
    }

    /** Drops the draft. */
    public void deleteAd(Context context) {
        mParams.clear();
        mExtraParams.clear();
        repository().deleteAllContent();
        SharedPreferencesUtils.getInstance(context).setAnySavedAd(false);
    }

    private SavedParamRepository repository() {
        // A repository is built through the factory on every call; the instance is not cached.
        return SavedParamRepository.SavedRepositoryFactory.Companion.builder().build();
    }
}
