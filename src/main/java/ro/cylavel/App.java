/*
 * Holds the process-wide state that the rest of the app reads through static members: the
 * application context, the shared Api client and the logged-in user. onCreate fills these once, in
 * order: context first, then the Facebook SDK, then Api. getLoggedInUser answers from the cached
 * user when there is one. Otherwise it asks the network by the stored email, lets UserUtils store
 * the returned user, and hands back whatever mLoggedInUser then holds.
 */
package ro.cylavel;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.utilities.api.Api;
import ro.cylavel.utilities.api.interfaces.GenericCallback;

public class App extends Application {

    /**
     * The application context rather than an activity's, so holding it statically does not pin any
     * screen.
     */
    private static Context sContext;

    /**
     * Shared by every presenter and by the static helpers below; it is null until onCreate has
     * run.
     */
    public static Api mApiInstance;

    /**
     * Null means "not loaded yet", which makes getLoggedInUser go to the network.
     */
    public static User mLoggedInUser;

    /**
     * Id of the saved search the ads list was restored from, -1 when none.
     */
    public static int mSavedSearchId = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since Api and the preference helpers read it in static fields.
        sContext = getApplicationContext();

        FacebookSdk.sdkInitialize(sContext);

        mApiInstance = new Api();
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static void setLoggedInUser(User user) {
        mLoggedInUser = user;
    }

    /**
     * Sets (or, with null, clears) the category filter of the ads list.
     */
    public static void setCategory(String categoryId) {
        AdsListUtilities.getInstance().setFilter("category_id", categoryId);
    }

    /**
     * The cached user, or the user fetched from the network when none is cached yet.
     */
    public static void getLoggedInUser(GenericCallback<User> callback) {
        if (mLoggedInUser != null) {
            callback.success(mLoggedInUser);
        } else {
            getLoggedInUserFromNetwork(callback);
        }
    }

    /**
     * Fetches the user by its stored email and stores it as UserUtils.updateUserData does.
     */
    public static void getLoggedInUserFromNetwork(final GenericCallback<User> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The stored email is sent as it is; a null email is still put into the map, since HashMap
        // accepts null values.
        params.put("email", UserUtils.getUserEmail());
        mApiInstance.getUser(params, new GenericCallback<String>() {
            @Override
            public void success(String data) {
                try {
                    // A body that is not JSON, or that has no "user" object, throws JSONException
                    // and so ends in failure instead of success.
                    UserUtils.updateUserData(new JSONObject(data).getJSONObject("user"));
                    // Passes the static field as it stands after updateUserData; no User is built
                    // here from the response.
                    callback.success(mLoggedInUser);
                } catch (JSONException e) {
                    callback.failure(e);
                }
            }

            @Override
            public void failure(Exception error) {
                callback.failure(error);
            }
        });
    }
}
