/*
 * Keeps the signed-in user's state and a few app flags in one private preferences file, and runs
 * the account flows built on it. Every login path, whether a user JSON object, a Facebook sign-in
 * or a saved token, ends in loginUser. loginUser clears the previous user's keys, writes the new
 * user's fields, starts a favorites sync and registers the device for push messages.
 * isAuthenticated reads only the stored email, so writing or removing that key switches the
 * signed-in state. The remaining methods serve ad screens: a phone action sheet, a message screen
 * and a share chooser.
 */
package ro.cylavel.profile.data.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.michaelbel.bottomsheet.BottomSheet;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.favorite.data.repository.FavoriteAdsRepository;
import ro.cylavel.messenger.ui.activities.SendMessageActivity;
import ro.cylavel.messenger.ui.factories.ContactBottomChooserCommandFactory;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.utilities.api.Api;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.notifications.services.MessageReceiverService;
import ro.cylavel.utilities.tracker.Tracker;
import ro.cylavel.utilities.tracker.TrackerEvent;

public class UserUtils {

    /**
     * Keys and values shared with other classes: most name entries in the preferences file below,
     * and the rest are action names and the renew date pattern.
     */
    public static final String REGISTRATION_COMPLETE = "gcmRegistrationCompleted";
    public static final String SYNC_FAV = "syncFavAction";
    public static final String SYNC_LOCAL_FAV = "syncLocalFav";
    public static final String SYNC_COUNTIES = "syncCountiesAction";
    public static final String REFRESH_CATEGORIES = "refreshCategories";
    public static final String USER_EMAIL_TAG = "userEmail";
    public static final String USER_ID_TAG = "userId";
    public static final String RENEW_DATE = "renew_date";
    public static final String USER_COUNTY = "userCountyId";
    public static final String USER_CITY = "userCityId";
    public static final String SHOULD_RENEW = "should_renew";
    public static final String LAST_SYNC_FAV_TS = "syncServiceFavLastTs";
    public static final String USER_TRACKING_CODE = "userTrackingCode";
    public static final String GCM_TOKEN = "gcmToken";
    public static final String DATE_FORMAT_NOW = "dd-MM-yyyy";
    public static final String USER_IMAGE = "user_image";
    public static final String USER_NAME = "user_name";
    public static final String AGENCY_ID = "agency_id";
    public static final String MASTER_AGENCY_ID = "master_agency_id";
    public static final String DIRTY_LOCATION = "dirtyLocation";
    public static final String USER_TOKEN = "user_token";
    /**
     * Seven days in milliseconds, 604,800,000. shouldRenew asks for a new renewal only after this
     * much time has passed since the stored renew date.
     */
    private static final long MAX_RENEW_DURATION = TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);
    public static final String MESSAGES_IDS_NOTIFICATIONS = "messages_ids_notifications";
    public static final String RECEIVED_CONVERSATION_NOTIFICATION = "receive_message_notification";
    public static final String SENT_CONVERSATION_NOTIFICATION = "send_message_notification";
    public static final String MESSAGES_TAB = "preferredMessagesTab";
    public static final String AUTH_TAB = "preferredAuthTab";
    /**
     * Set again on each loginFacebook call. The Facebook SDK delivers the login outcome through
     * this manager, so the activity that started the login has to pass its activity results to it.
     */
    public static CallbackManager sCallbackManager;

    /**
     * Read once, when the class is loaded, from the application context. App must therefore have
     * its context ready before any UserUtils member is first touched.
     */
    private static final SharedPreferences mPreferences = App.getAppContext().getSharedPreferences("Prefs", Context.MODE_PRIVATE);

    /**
     * A null or empty email both count as signed out. logoutUser removes the key and
     * updateUserData writes it, so only those two calls change the answer.
     */
    public static boolean isAuthenticated() {
        String userEmail = getUserEmail();
        return userEmail != null && userEmail.length() > 0;
    }

    public static String getUserId() {
        return mPreferences.getString(USER_ID_TAG, null);
    }

    public static void setUserId(String userId) {
        mPreferences.edit().putString(USER_ID_TAG, userId).apply();
    }

    public static String getUserEmail() {
        return mPreferences.getString(USER_EMAIL_TAG, null);
    }

    public static int getPreferredMessagesTab() {
        return mPreferences.getInt(MESSAGES_TAB, 0);
    }

    public static void setPreferredMessagesTab(int preferredMessagesTab) {
        mPreferences.edit().putInt(MESSAGES_TAB, preferredMessagesTab).apply();
    }

    public static int getPreferredAuthTab() {
        // Defaults to 1, while the messages tab defaults to 0. logoutUser clears the messages tab
        // but keeps this one, so the last chosen auth tab carries over to the next login.
        return mPreferences.getInt(AUTH_TAB, 1);
    }

    public static void setPreferredAuthTab(int preferredMessagesTab) {
        mPreferences.edit().putInt(AUTH_TAB, preferredMessagesTab).apply();
    }

    public static void setUserEmail(String email) {
        mPreferences.edit().putString(USER_EMAIL_TAG, email).apply();
    }

    public static String getUtc() {
        return mPreferences.getString(USER_TRACKING_CODE, null);
    }

    public static void setUtc(String userTrackingCode) {
        mPreferences.edit().putString(USER_TRACKING_CODE, userTrackingCode).apply();
    }

    /**
     * Any stored marker that differs from the given one, higher or lower, triggers a refresh. The
     * stored default is 0, so the first nonzero marker always asks for one. Callers store the new
     * marker with setRefreshCategories once the refresh is done.
     */
    public static boolean hasToRefreshCategories(long currentRefreshCategories) {
        long refreshCategories = mPreferences.getLong(REFRESH_CATEGORIES, 0);
        return currentRefreshCategories != refreshCategories;
    }

    public static void setRefreshCategories(long currentRefreshCategories) {
        mPreferences.edit().putLong(REFRESH_CATEGORIES, currentRefreshCategories).apply();
    }

    public static void setDeviceToken(String deviceToken) {
        mPreferences.edit().putString(GCM_TOKEN, deviceToken).apply();
    }

    public static String getDeviceToken() {
        return mPreferences.getString(GCM_TOKEN, null);
    }

    public static void setLastSyncFavTs(long ts) {
        mPreferences.edit().putLong(LAST_SYNC_FAV_TS, ts).apply();
    }

    public static long getLastSyncFavTs() {
        return mPreferences.getLong(LAST_SYNC_FAV_TS, 0);
    }

    /**
     * True once more than 15 minutes (900,000 ms) have passed since the last sync time. If no time
     * was ever stored it counts from 0, so the first check always asks for a sync.
     */
    public static boolean needsFavSync() {
        long lastSyncFavTs = getLastSyncFavTs();
        return Calendar.getInstance().getTimeInMillis() - lastSyncFavTs > 15 * 60 * 1000;
    }

    /**
     * The backend unregister call is made before GCM_TOKEN is removed, so any token it reads from
     * here is still present. The renew date, the favorites sync time, the category marker and the
     * auth tab are not removed and survive a logout.
     */
    public static void logoutUser() {
        App.setLoggedInUser(null);
        App.mApiInstance.unRegisterDevice();

        mPreferences.edit()
                .remove(USER_EMAIL_TAG)
                .remove(USER_ID_TAG)
                .remove(USER_CITY)
                .remove(USER_COUNTY)
                .remove(SHOULD_RENEW)
                .remove(RECEIVED_CONVERSATION_NOTIFICATION)
                .remove(SENT_CONVERSATION_NOTIFICATION)
                .remove(USER_TRACKING_CODE)
                .remove(GCM_TOKEN)
                .remove(DIRTY_LOCATION)
                .remove(USER_IMAGE)
                .remove(USER_NAME)
                .remove(AGENCY_ID)
                .remove(MASTER_AGENCY_ID)
                .remove(MESSAGES_TAB)
                .apply();
    }

    /**
     * Clearing first removes the old user's values and also GCM_TOKEN. registerDevice only runs
     * when no token is stored, so the clear lets it fetch and send one for the new user.
     * updateUserData has to come before registerDevice, because registerDevice also requires
     * isAuthenticated, which needs the email it writes.
     */
    public static void loginUser(Activity activity, JSONObject userJson) {
        logoutUser();
        updateUserData(userJson);

        syncFavorites(activity);
        registerDevice(activity);
    }

    /**
     * Name and image setters skip null and keep the stored value, while city and county remove
     * their key on null. When called from loginUser the keys were just cleared, so a null name or
     * image leaves none stored.
     */
    public static void updateUserData(JSONObject userJson) {
        User user = new User(userJson);

        App.setLoggedInUser(user);
        setUserName(user.getName());
        // The id first: the email marks the user signed in, and requests sent from other threads
        // meanwhile then carry the id.
        setUserId(user.getId());
        setUserEmail(user.getEmail());
        setCity(user.getCityId());
        setCounty(user.getCountyId());
        setUserImage(user.getImage());
        setAgencyId(user.getAgencyId());
        setMasterAgencyId(user.getMasterAgencyId());

    }

    public static void setUserName(String userName) {
        if (userName != null) {
            mPreferences.edit().putString(USER_NAME, userName).apply();
        }
    }

    public static String getAgencyId() {
        return mPreferences.getString(AGENCY_ID, null);
    }

    public static void setAgencyId(String agencyId) {
        mPreferences.edit().putString(AGENCY_ID, agencyId).apply();
    }

    /**
     * Always returns null and ignores MASTER_AGENCY_ID, whatever setMasterAgencyId stored.
     */
    public static String getMasterAgencyId() {
        return null;
    }

    public static void setMasterAgencyId(String masterAgencyId) {
        mPreferences.edit().putString(MASTER_AGENCY_ID, masterAgencyId).apply();
    }

    /**
     * Returns an empty string rather than null when no name is stored, unlike the other getters
     * here.
     */
    public static String getUserName() {
        return mPreferences.getString(USER_NAME, "");
    }

    public static void setUserImage(String img) {
        if (img != null) {
            mPreferences.edit().putString(USER_IMAGE, img).apply();
        }
    }

    public static String getUserImage() {
        return mPreferences.getString(USER_IMAGE, null);
    }

    public static void setDirtyLocation() {
        mPreferences.edit().putBoolean(DIRTY_LOCATION, true).apply();
    }

    public static boolean isDirtyLocation() {
        return mPreferences.getBoolean(DIRTY_LOCATION, false);
    }

    /**
     * A null county deletes the key, so getCounty returns null again. This differs from
     * setUserName and setUserImage, which ignore null.
     */
    public static void setCounty(String county) {
        if (county != null) {
            mPreferences.edit().putString(USER_COUNTY, county).apply();
        } else {
            mPreferences.edit().remove(USER_COUNTY).apply();
        }
    }

    public static String getCounty() {
        return mPreferences.getString(USER_COUNTY, null);
    }

    public static void setCity(String city) {
        if (city != null) {
            mPreferences.edit().putString(USER_CITY, city).apply();
        } else {
            mPreferences.edit().remove(USER_CITY).apply();
        }
    }

    public static String getCity() {
        return mPreferences.getString(USER_CITY, null);
    }

    /**
     * Does nothing when there is no context. The sync outcome is not passed back to the caller.
     */
    private static void syncFavorites(Context context) {
        if (context != null) {

            FavoriteAdsRepository.FavoriteAdsRepositoryFactory.Companion.builder().build().syncFavoriteAds(new GenericCallback<Boolean>() {
                @Override
                public void success(Boolean result) {
                }

                @Override
                public void failure(Exception error) {
                }
            });
        }
    }

    /**
     * Stores only the day, in the dd-MM-yyyy pattern and the device's time zone. When parsed back
     * it means midnight of that day.
     */
    public static void setRenewDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        String today = sdf.format(Calendar.getInstance().getTime());
        mPreferences.edit().putString(RENEW_DATE, today).apply();
    }

    public static String getRenewDate() {
        return mPreferences.getString(RENEW_DATE, null);
    }

    public static void setRenewFromApi(boolean shouldRenew) {
        mPreferences.edit().putBoolean(SHOULD_RENEW, shouldRenew).apply();
    }

    /**
     * True only when the API has flagged a renewal and the last renewal is at least seven days
     * old, or none was ever stored. For example, a date stored seven days ago and read at 10:00
     * today parses to midnight of that day. The difference is 7 days and 10 hours, which is at
     * least MAX_RENEW_DURATION, so the result is true if SHOULD_RENEW is set. A date stored six
     * days ago gives false.
     */
    public static boolean shouldRenew() {
        boolean shouldRenew = mPreferences.getBoolean(SHOULD_RENEW, false);
        boolean hasNeverRenewed = true;

        String renewDateS = getRenewDate();
        if (renewDateS != null) {
            try {
                SimpleDateFormat curFormater = new SimpleDateFormat(DATE_FORMAT_NOW);
                Date renewD = curFormater.parse(renewDateS);
                hasNeverRenewed = Calendar.getInstance().getTime().getTime() -
                                  renewD.getTime() >= MAX_RENEW_DURATION;
            } catch (ParseException e) {
                e.printStackTrace();
                // A stored date that cannot be parsed blocks renewal, instead of being treated as
                // never renewed.
                hasNeverRenewed = false;
            }
        }

        return shouldRenew && hasNeverRenewed;
    }

    public static void loginFacebook(final Activity activity) {

        // A fresh manager each time means the callback registered below belongs to this login
        // attempt.
        sCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Asks the Graph API for the signed-in profile. The fields id, name and email are
                // set on the request below, before it is sent.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    HashMap<String, String> params = new HashMap<>();
                    // An empty email usually means the user declined the email permission. The
                    // backend login needs an email, so that case shows the permission error
                    // instead.
                    if (object != null && object.optString("email").length() > 0) {
                        params.put("email", object.optString("email"));
                        params.put("name", object.optString("name"));
                        params.put("fb_id", object.optString("id"));
                        // Builds the profile photo address from the Facebook id and sends it to
                        // the backend as a plain URL.
                        params.put("photo", "https://graph.facebook.com/" + object.optString("id") + "/picture?type=large");

                        App.mApiInstance.socialLogin(params, new GenericCallback<String>() {
                            @Override
                            public void success(String responseUserLogin) {
                                try {
                                    JSONObject facebookLoginResponse = new JSONObject(responseUserLogin);
                                    // Any status other than "success" does nothing: there is no
                                    // toast and the activity stays open.
                                    if (facebookLoginResponse.optString("status").equals("success")) {
                                        if (facebookLoginResponse.getJSONObject("user") != null) {
                                            UserUtils.loginUser(activity, facebookLoginResponse.getJSONObject("user"));
                                            // loginUser has already called registerDevice. This
                                            // second call only fetches a token if none is stored
                                            // by then.
                                            UserUtils.registerDevice(activity);
                                            // RESULT_OK tells the activity that opened the login
                                            // screen that sign-in completed.
                                            activity.setResult(Activity.RESULT_OK);
                                            activity.finish();
                                        }
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(activity, R.string.errorAuthLogin, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void failure(Exception error) {
                                Toast.makeText(activity, R.string.errorAuthLogin, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Toast.makeText(activity, R.string.error_facebook_email_permission, Toast.LENGTH_LONG).show();
                    }
                });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Logging out of Facebook first drops any cached session, so each call shows the Facebook
        // login and permission request again.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * A null or empty token fails at once, on the caller's thread, with AuthFailureError. Once a
     * request is sent, every outcome, whether a network error, a non-success status or bad JSON,
     * ends in cb.success(false). So failure() only means there was no token to try.
     */
    public static void autoLogin(final Activity activity, String userToken, final GenericCallback<Boolean> cb) {

        if (userToken != null && !userToken.isEmpty()) {
            GenericCallback<String> genericCallback = new GenericCallback<String>() {
                @Override
                public void success(String s) {
                    try {
                        JSONObject response = new JSONObject(s);

                        // A missing status defaults to "error", so a malformed response counts as
                        // a failed login.
                        String status = response.optString("status", "error");
                        String errorMessage = response.optString("message", "");
                        if (status.equals("success")) {
                            JSONObject user = response.getJSONObject("user");
                            if (user != null) {
                                // On success the user is stored and the device registered through
                                // loginUser before the caller hears true.
                                UserUtils.loginUser(activity, user);
                                cb.success(true);
                                // The return keeps the fall-through cb.success(false) below from
                                // also running.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cb.success(false);
                }

                @Override
                public void failure(Exception e) {
                    e.printStackTrace();
                    cb.success(false);
                }
            };
            HashMap<String, String> data = new HashMap<>();
            data.put(USER_TOKEN, userToken);
            App.mApiInstance.postAutoLogin(data, genericCallback);
        } else {
            cb.failure(new AuthFailureError());
        }
    }

    public static void registerDevice(Activity activity) {
        // Three conditions must all hold: an activity was given, a user is signed in, and no token
        // is stored yet. A device that already has a stored token is not registered again.
        if (activity != null && UserUtils.isAuthenticated() && UserUtils.getDeviceToken() == null) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("UserUtils", "getInstanceId failed", task.getException());
                            // Clearing the stored token keeps the "no token" condition true, so
                            // the next registerDevice call tries again.
                            UserUtils.setDeviceToken(null);
                            return;
                        }

                        String token = task.getResult();
                        // The token is passed on here without being written to GCM_TOKEN.
                        new MessageReceiverService().sendRegistrationToServer(token);
                    });
        }

    }

    public static void openPhoneDialog(Activity activity, Ad ad) {
        // The listener is built even when the activity is null. In that case it is never used,
        // because the sheet is only shown for a non-null activity.
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {

            // The phone statistics call runs for every menu choice, before the choice is checked.
            Api.sendPhoneStats(ad);

            // The menu item ids from menu_phone pick the action, passed through the chooser
            // command from ContactBottomChooserCommandFactory.
            switch (which) {
                case R.id.action_call:
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + ad.getUser().getPhone()));
                    try {
                        Tracker.getTracker().trackEvent("Detalii anunt", "Suna", "Suna efectiv");
                        // Starting the dialer can fail when no app handles ACTION_DIAL, so the
                        // error is caught and shown as a toast.
                        activity.startActivity(dialIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                    // Recorded after the try, so the tap is counted even when the dialer could not
                    // be started.
                    Tracker.getTracker().trackEvent(TrackerEvent.TAP_SUNA);
                    break;
                case R.id.action_sms:
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                    // The number is URI-encoded because the smsto scheme needs characters such as
                    // + escaped. The tel URI above uses the raw number.
                    smsIntent.setData(Uri.parse("smsto:" + Uri.encode(ad.getUser().getPhone())));
                    try {
                        Tracker.getTracker().trackEvent("Detalii anunt", "Suna", "Trimite SMS");
                        activity.startActivity(smsIntent);
                    } catch (Exception e) {
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                    Tracker.getTracker().trackEvent(TrackerEvent.TAP_MESAJ);
                    break;
                case R.id.action_copy:
                    try {
                        Tracker.getTracker().trackEvent("Detalii anunt", "Suna", "Clipboard");
                        ClipboardManager clipboard = (ClipboardManager) App.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("phoneNumber", ad.getUser().getPhone());
                        // The clipboard service can be null, and then the copy is skipped without
                        // a message. This branch records no TAP event.
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                    } catch (Exception e) {
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.action_save:
                    // Opens the contacts app's insert screen with the phone number filled in, and
                    // leaves saving to the user.
                    Intent addContact = new Intent(Intent.ACTION_INSERT);
                    addContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    addContact.putExtra(ContactsContract.Intents.Insert.PHONE, ad.getUser().getPhone());
                    try {
                        Tracker.getTracker().trackEvent("Detalii anunt", "Suna", "Salveaza contact");
                        activity.startActivity(addContact);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        };
        if (activity != null) {
            new BottomSheet.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.phone))
                    .setMenu(R.menu.menu_phone,
                            ContactBottomChooserCommandFactory.INSTANCE.createChooserCommand(R.menu.menu_phone, onClickListener))
                    .setFullWidth(true).show();
        }
    }

    /**
     * The ad is passed whole as a Serializable extra under the key "ad". Ad must therefore stay
     * serializable for the message screen to receive it.
     */
    public static void openNewMessageActivity(Activity activity, Ad ad) {
        Intent newMessage = new Intent(activity, SendMessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ad", ad);
        newMessage.putExtras(bundle);
        activity.startActivity(newMessage);
    }

    public static void shareAd(Activity activity, Ad ad) {
        // The ad's URL is inserted into the share_template string, which becomes the shared text.
        String shareText = activity.getString(R.string.share_template, ad.getUrl());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_facebook_message));
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The chooser lets the user pick any app that accepts plain text, and the subject goes
        // with the text for apps that use it.
        activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
