/*
 * Wraps the app's backend HTTP calls. Each endpoint method joins a path onto getBaseUrl and passes
 * it, with a parameter map and a GenericCallback, to doWebRequestPost or doWebRequestGet. Both of
 * those first check the session token held in ApiSecurity. When the token is missing, or the
 * server answers 401, they call callForApiKey, which posts to the keygen path, stores the returned
 * token and replays the call through doWebRequestPost. Each Volley request merges the caller's map
 * with the device and session fields from getApiParams, takes its headers from getApiHeaders, and
 * is queued on the NetworkSingleton queue. Image and file uploads bypass Volley and run the upload
 * helper on AsyncTask background threads, while the API root comes from a system property or from
 * the environment stored in debug settings.
 */
package ro.cylavel.utilities.api;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.debug.data.repository.DebugSettingsRepository;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.network.NetworkSingleton;
import ro.cylavel.utilities.network.UploadUtility;
import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils;

// Getters/Post Methods Dictionary for Api

public class Api {
    /**
     * Path of the token endpoint that callForApiKey posts to. Its JSON reply must carry a "token"
     * string, which becomes the session token for every later request.
     */
    private static final String GENERATE_KEY = "keygen";
    /**
     * Relative path used by getSuggestedSearch, which rewrites the caller's keys before posting
     * here.
     */
    private static final String SEARCH_SUGGESTION = "suggested-words";
    private static final int API_VERSION = 2;
    private static final String DEVICE_TOKEN_VERSION = "device-token";
    /**
     * Built once when the class is loaded, so App.getAppContext() must already return a context
     * the first time Api is touched. getBaseUrl reads the chosen environment from this repository
     * on every call rather than caching it.
     */
    static DebugSettingsRepository repository = new DebugSettingsRepository(
            SharedPreferencesUtils.getInstance(App.getAppContext())
    );

    /**
     * Endpoint paths from here on are relative to getBaseUrl and joined by plain string
     * concatenation, so none starts with a slash. DISABLE_FAV_USER and SEND_MESSAGE_FAV_USER end
     * in a slash because disableFavUser and sendMessageFavUser append a numeric id to them.
     */
    private static final String LOAD_BANNER = "offers";
    private static final String GET_HOMEPAGE_ADS = "home/categories-with-ads";
    private static final String AUTO_COMPLETE_TAGS = "tags-autocomplete";
    private static final String FILTER_ADS_COUNT = "search-filters-count";
    private static final String GET_CATEGORIES = "categories";
    private static final String PROCESS_DEEP_LINK = "process-deep-link";
    private static final String AUTO_LOGIN = "auto-login";
    private static final String DELETE_COMPANY_PHOTO = "change-company-settings/deleteCompanyImage";
    private static final String DELETE_USER_PHOTO = "change-settings/deleteProfileImage";
    private static final String PROMOTIONS_SLOTS = "agency-promo-slots";
    private static final String AD_STATS = "ad-stats";
    private static final String AGENCY_STATS = "agency-stats";
    private static final String GET_COMPANY_INFO = "user-company";
    private static final String COMPANY_COUNTRIES = "company-countries";
    private static final String SAVE_COMPANY_SETTINGS = "change-company-settings/changeCompany";
    private static final String PAYWALL_USED_ADS = "paywall-used-ads";
    private static final String COURIER_LIST = "courier/list";
    private static final String COURIER_NEW_INIT = "courier/init";
    private static final String COURIER_TRANSPORT_PRICE = "courier/transport-price";
    private static final String COURIER_CITIES_EXCLUDED = "courier/cities-excluded";
    private static final String COURIER_DATES = "courier/dates";
    private static final String COURIER_HOURS = "courier/hours";
    private static final String COURIER_SUBMIT = "courier/call";
    private static final String COURIER_ORDER_DETAILS = "courier/details";
    private static final String COURIER_TRACKING = "courier/tracking";
    private static final String COURIER_CANCEL = "courier/cancel";
    private static final String SAVE_FAVORITE_AD_OBSERVATION = "saved-ads/add-note";
    private static final String CHARGE_CREDIT_PACKAGE = "load-credit";
    private static final String PAYMENTS_HISTORY = "account-bills";
    private static final String CV_FORM = "cv-form";
    private static final String CV_DATA = "cv-data";
    private static final String VIEW_CANDIDATE_CV = "candidate-cv";
    private static final String JOB_APPLICATIONS = "applications";
    private static final String APPLY_JOB = "apply";
    private static final String COURIER_DELETE = "courier/delete";
    private static final String RESET_SAVED_SEARCHES_COUNTER = "view-saved-search";
    private static final String BLOCK_USER = "block-user";
    private static final String LOAD_NOTIFICATIONS_SETTINGS = "new-notifications-settings";
    private static final String SAVE_NOTIFICATIONS_SETTINGS = "save-new-notifications-settings";
    private static final String CV_DELETE_DATA = "delete-cv-data";
    private static final String CV_SUBMIT_FORM = "add-cv-data";
    private static final String CHANGE_COMPANY_AVATAR = "change-company-settings/changeCompanyImage";
    private static final String APPLICANTS = "applicants";
    private static final String APPLY_JOB_UPDATE_STATUS = "apply-status";
    private static final String NOTIFICATION_ACTION_CALLBACK = "notification-interaction";
    private static final String CREDIT_PACKAGES = "credit-packages";
    private static final String PUBLISH_AD = "publish-ad";
    private static final String PHONE_VALIDATION_SEND_CODE = "send-validation-message";
    private static final String PHONE_VALIDATION_VALIDATE = "validate-phone";
    private static final String REPORT_AD = "report-ad";
    private static final String DISABLE_FAV_USER = "saved-ads/delete-user/";
    private static final String SEND_MESSAGE_FAV_USER = "saved-ads/send-message/";
    private static final String CATEGORIES_SUGGESTION = "suggested-categories";
    private static final String WAITING_ADS = "my-ads-waiting-payment";
    private static final String AGENCY_TRANSFER_PROMO = "agency-transfer-promo";
    private static final String AGENCY_TRANSFER_PROMO_LIST = "agency-transfer-promo-list";
    private static final String AGENCY_REMOVE_PROMO = "agency-remove-promo";

    /**
     * Goes through doWebRequestGet, so this call also needs a session token and carries all the
     * shared API fields in its query string. The video base can be replaced through the
     * cylavel.video.url system property, and the id is placed between that base and "/config".
     */
    public void getVimeoVideoUrl(String videoId, final GenericCallback<String> callback) {
        doWebRequestGet(System.getProperty("cylavel.video.url", "https://player.vimeo.com/video/") + videoId + "/config", null,
                callback);
    }

    /**
     * Builds a query string without changing the map: each pair is appended as key=value& with the
     * value taken as given, so url "x" with {a=1} yields "x?a=1&", trailing ampersand included. A
     * null url, a null map or an empty map returns url unchanged, and pair order follows HashMap
     * iteration, not insertion order.
     */
    public static String generateGetUrl(String url, HashMap<String, String> params) {
        if (params != null && url != null && !params.isEmpty()) {
            url += "?";
            String tempUrl = "";
            for (String key : params.keySet()) {
                tempUrl += (key + "=" + params.get(key) + "&");
            }
            url += tempUrl;
        }
        return url;
    }

    /**
     * Reads versionName from the installed package info. The NameNotFoundException branch returns
     * "1.0.0", so the version param and the App-Version header never end up missing.
     */
    public static String getVersionName() {
        try {
            return App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext()
                    .getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return "1.0.0";
        }
    }

    /**
     * Starts from a new map holding a copy of the caller's entries, with null treated as empty, so
     * this method leaves the caller's map unchanged. The fixed fields are put last and overwrite
     * any caller key with the same name. For example, a caller "source" value is replaced by
     * "android".
     */
    public static HashMap<String, String> getApiParams(HashMap<String, String> params) {
        HashMap<String, String> finalParams = new HashMap<>();

        if (params != null) {
            finalParams.putAll(params);
        }

        // loggedIn is added only when UserUtils reports an authenticated user, and utc only when
        // UserUtils returns a non-null value. Otherwise those keys are absent rather than sent
        // empty.
        if (UserUtils.isAuthenticated()) {
            finalParams.put("loggedIn", UserUtils.getUserId());
        }

        if (UserUtils.getUtc() != null) {
            finalParams.put("utc", UserUtils.getUtc());
        }

        finalParams.put("source", "android");
        finalParams.put("version", getVersionName());
        // version_code is the fixed literal 158, not read from the package, so it stays the same
        // whatever getVersionName reports.
        finalParams.put("version_code", String.valueOf(158));
        // Device model, brand and OS release are read from android.os.Build each time the params
        // are built.
        finalParams.put("device_model", Build.MODEL);
        finalParams.put("device_brand", Build.BRAND);
        finalParams.put("os_version", Build.VERSION.RELEASE);
        finalParams.put("store", "google");

        return finalParams;
    }

    /**
     * Caller headers in extraHash go in first, so the fixed Content-Type, App-Version and X-Public
     * values win on any clash. callForApiKey is the caller that uses extraHash, to add its "key"
     * header.
     */
    public static HashMap<String, String> getApiHeaders(HashMap<String, String> params, HashMap<String, String> extraHash) {
        HashMap<String, String> finalHeaders = new HashMap<>();
        if (extraHash != null) {
            finalHeaders.putAll(extraHash);
        }

        // Matches Volley's default form body, which Volley builds from the map returned by
        // getParams for POST requests.
        finalHeaders.put("Content-Type", "application/x-www-form-urlencoded");
        finalHeaders.put("App-Version", getVersionName());
        // The X-Public value is taken from the app's string resources on each call.
        finalHeaders.put("X-Public", App.getAppContext().getString(R.string.pbk));
        // The token header is attached only when ApiSecurity holds a non-empty token. The keygen
        // request sent after a missing token therefore carries none, while one sent after a 401
        // still carries the old token.
        if (ApiSecurity.getSessionToken() != null && !ApiSecurity.getSessionToken().isEmpty()) {
            finalHeaders.put("token", ApiSecurity.getSessionToken());
        }
        return finalHeaders;
    }

    /**
     * Percent-encodes a single key or value as UTF-8 form text, so a space becomes + and & becomes
     * %26. String.valueOf turns a null value into the text "null" before encoding, and if encoding
     * throws, the raw text is returned instead.
     */
    private static String encodeQueryPart(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Puts the merged params into the URL because the request is a GET. For example, {q=red car}
     * produces "?q=red+car&source=android&...&" with a trailing ampersand, in HashMap order, and
     * this is appended directly to url.
     */
    public void doWebRequestGet(final String url, final HashMap<String, String> params,
                                final GenericCallback<String> callback) {
        HashMap<String, String> finalParams = getApiParams(params);
        String urlRequest = "?";
        for (String k : finalParams.keySet()) {
            urlRequest = urlRequest.concat(encodeQueryPart(k) + "=" + encodeQueryPart(finalParams.get(k)) + "&");
        }

        // A missing or empty token hands the call to callForApiKey before any request is queued.
        // The query string built above is then discarded, since the replay builds its own request.
        String sessionKey = ApiSecurity.getSessionToken();

        if (sessionKey == null || sessionKey.isEmpty()) {
            callForApiKey(url, params, callback);
            return;
        }

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url + urlRequest,
                response -> {
                    if (callback != null) {
                        callback.success(response);
                    }
                },
                error -> {
                    // Only a reply that has a network response with status STATUS_UNAUTHORIZED
                    // starts token renewal through callForApiKey. Timeouts and other errors
                    // without a network response, and every other status code, go straight to
                    // callback.failure.
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == ApiSecurity.STATUS_UNAUTHORIZED) {
                            // Renew session token
                            callForApiKey(url, params, callback);
                        } else {
                            if (callback != null) {
                                callback.failure(error);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.failure(error);
                        }
                    }
                }) {
            // Volley calls these overrides when it sends the request, so the params are merged
            // again at send time. getHeaders therefore attaches whatever token ApiSecurity holds
            // at that moment.
            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                return getApiParams(params);
            }

            @Override
            public HashMap<String, String> getHeaders() throws AuthFailureError {
                return getApiHeaders(getApiParams(params), null);
            }
        };
        NetworkSingleton.getInstance().addToRequestQueue(strReq);
    }

    /**
     * The path most endpoint methods use. The caller's map, merged with the shared fields, is sent
     * as the form body through getParams, and url is sent with no query string.
     */
    public void doWebRequestPost(final String url, final HashMap<String, String> params,
                                 final GenericCallback<String> callback) {

        // Same token rule as the GET path. Without a token, the request is delayed until
        // callForApiKey stores one and calls back into this method.
        String sessionKey = ApiSecurity.getSessionToken();

        if (sessionKey == null || sessionKey.isEmpty()) {
            callForApiKey(url, params, callback);
            return;
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url,
                response -> {
                    // A null response is dropped before the callback check, so the caller gets
                    // neither success nor failure in that case.
                    if (response == null) return;
                    if (callback != null) {
                        callback.success(response);
                    }
                },
                error -> {
                    // A null error is also dropped silently. Otherwise the rules are the same as
                    // the GET path: a 401 renews the token, and anything else is reported through
                    // callback.failure.
                    if (error == null) return;
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == ApiSecurity.STATUS_UNAUTHORIZED) {
                            // Renew session token
                            callForApiKey(url, params, callback);
                        } else {
                            if (callback != null) {
                                callback.failure(error);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.failure(error);
                        }
                    }
                }) {
            // Volley evaluates this while building the body, so login state and utc are read at
            // send time rather than when doWebRequestPost was called.
            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                return getApiParams(params);
            }

            // Headers are rebuilt at send time as well. After callForApiKey stores a new token,
            // the replayed request picks it up here.
            @Override
            public HashMap<String, String> getHeaders() throws AuthFailureError {
                return getApiHeaders(getApiParams(params), null);
            }

        };
        NetworkSingleton.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fetches a new session token, then replays the original call. The keygen request is a POST
     * carrying only the shared params and a "key" header, which ApiSecurity.generateXHash derives
     * from the version name.
     */
    private void callForApiKey(final String url, final HashMap<String, String> params,
                               final GenericCallback<String> callback) {
        String generateKeyUrl = getBaseUrl() + GENERATE_KEY;
        StringRequest strReq = new StringRequest(Request.Method.POST, generateKeyUrl,
                response -> {
                    // A null reply ends the flow with callback.failure, carrying an Exception that
                    // has no message.
                    if (response == null) {
                        callback.failure(new Exception());
                        return;
                    }
                    // The reply must be a JSON object with a "token" string. The token is stored
                    // in ApiSecurity before the replay, so the replay passes the token check and
                    // its headers carry the new value. The replay always goes through
                    // doWebRequestPost with the original url, params and callback.
                    try {
                        JSONObject object = new JSONObject(response);
                        String securityHash = object.getString("token");
                        ApiSecurity.setSessionToken(securityHash);
                        doWebRequestPost(url, params, callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // A network failure of the keygen request is reported to the original
                    // callback, and nothing is retried.
                    if (callback != null) {
                        callback.failure(error);
                    }
                }) {
            @Override
            protected HashMap<String, String> getParams() {
                return getApiParams(null);
            }

            @Override
            public HashMap<String, String> getHeaders() {
                // The key header goes in through extraHash. getApiHeaders still adds a token
                // header if an old, non-empty token is stored, as happens after a 401.
                HashMap<String, String> extraHeader = new HashMap<>();
                extraHeader.put("key", ApiSecurity.generateXHash(Api.getVersionName()));
                return getApiHeaders(getApiParams(null), extraHeader);
            }
        };
        NetworkSingleton.getInstance().addToRequestQueue(strReq);
    }

    /**
     * getList and getNewList post the same kind of search params to two different paths. Each
     * reply reaches the callback as unparsed text.
     */
    public void getList(final HashMap<String, String> params,
                        final GenericCallback callback) {
        String url = getBaseUrl() + "search/list";
        doWebRequestPost(url, params, callback);
    }

    public void getNewList(final HashMap<String, String> params,
                           final GenericCallback callback) {
        String url = getBaseUrl() + "list";
        doWebRequestPost(url, params, callback);
    }

    /**
     * Null params still produce a body, because getApiParams fills in the device and session
     * fields.
     */
    public void getCounties(final GenericCallback callback) {
        String url = getBaseUrl() + "get-counties";
        doWebRequestPost(url, null, callback);
    }

    public void getCities(HashMap<String, String> params, final GenericCallback callback) {
        String url = getBaseUrl() + "get-cities";
        doWebRequestPost(url, params, callback);
    }

    /**
     * The slug is appended to the path as given. An empty map gives the same body as null, since
     * getApiParams copies either into a new map.
     */
    public void getDetails(String adSlug, final GenericCallback callback) {
        String url = getBaseUrl() + "details/" + adSlug;
        doWebRequestPost(url, new HashMap<>(), callback);
    }

    /**
     * Path-only wrappers like this one add nothing beyond the URL: params become the POST form
     * body, and the reply text goes to the callback unchanged.
     */
    public void getTempId(final HashMap<String, String> params,
                          final GenericCallback callback) {
        String url = getBaseUrl() + "temp-id";
        doWebRequestPost(url, params, callback);
    }

    public void add(final HashMap<String, String> params,
                    final GenericCallback callback) {
        String url = getBaseUrl() + "add";
        doWebRequestPost(url, params, callback);
    }

    /**
     * Account fields travel in the form body. If ApiSecurity holds a token, getApiHeaders adds it
     * as a header.
     */
    public void createUser(final HashMap<String, String> params,
                           final GenericCallback callback) {
        String url = getBaseUrl() + "create-user";
        doWebRequestPost(url, params, callback);
    }

    public void getUser(final HashMap<String, String> params,
                        final GenericCallback callback) {
        String url = getBaseUrl() + "user";
        doWebRequestPost(url, params, callback);
    }

    public void socialLogin(final HashMap<String, String> params,
                            final GenericCallback callback) {
        String url = getBaseUrl() + "social-login";
        doWebRequestPost(url, params, callback);
    }

    /**
     * Credentials are sent in the form body of a POST, never in the URL, because doWebRequestPost
     * appends no query string.
     */
    public void loginUser(final HashMap<String, String> params,
                          final GenericCallback callback) {
        String url = getBaseUrl() + "user-login";
        doWebRequestPost(url, params, callback);
    }

    public void getUserTrackingCode(final HashMap<String, String> params,
                                    final GenericCallback callback) {
        String url = getBaseUrl() + "user-tracking-code";
        doWebRequestPost(url, params, callback);
    }

    public void getFavoriteAds(HashMap<String, String> params, GenericCallback callback) {
        String url = getBaseUrl() + "saved-ads";
        doWebRequestPost(url, params, callback);
    }

    /**
     * addFavoriteAd and removeSavedAd use sibling paths under saved-ads with caller-supplied
     * params.
     */
    public void addFavoriteAd(final HashMap<String, String> params,
                              final GenericCallback callback) {
        String url = getBaseUrl() + "saved-ads/add";
        doWebRequestPost(url, params, callback);
    }

    public void removeSavedAd(final HashMap<String, String> params,
                              final GenericCallback callback) {
        String url = getBaseUrl() + "saved-ads/remove";
        doWebRequestPost(url, params, callback);
    }

    public void sendMessage(final HashMap<String, String> params,
                            final GenericCallback callback) {
        String url = getBaseUrl() + "send-message";
        doWebRequestPost(url, params, callback);
    }

    public void resetPassword(final HashMap<String, String> params,
                              final GenericCallback callback) {
        String url = getBaseUrl() + "reset-email";
        doWebRequestPost(url, params, callback);
    }

    public void getConversations(final HashMap<String, String> params, final GenericCallback callback) {
        String url = getBaseUrl() + "conversations";
        doWebRequestPost(url, params, callback);
    }

    /**
     * The conversation id becomes a path segment. Only the shared fields from getApiParams are
     * sent in the body.
     */
    public void getConversation(String id, final GenericCallback callback) {
        String url = getBaseUrl() + "conversation/" + id;
        doWebRequestPost(url, null, callback);
    }

    /**
     * Both values are path segments, giving conversation/{id}/{action}. For example, id 5 with
     * action "delete" posts to conversation/5/delete.
     */
    public void modifyConversation(String id, String action, final GenericCallback callback) {
        String url = getBaseUrl() + "conversation/" + id + "/" + action;
        doWebRequestPost(url, null, callback);
    }

    /**
     * type picks the sub-path under change-settings. For example, type "password" posts to
     * change-settings/password.
     */
    public void updateSettings(final HashMap<String, String> params, String type,
                               final GenericCallback callback) {
        String url = getBaseUrl() + "change-settings/" + type;
        doWebRequestPost(url, params, callback);
    }

    public void deleteAccount(final HashMap<String, String> params, final GenericCallback callback) {
        String url = getBaseUrl() + "delete-account";
        doWebRequestPost(url, params, callback);
    }

    /**
     * Uploads a bitmap as a base64 JPEG form field from an AsyncTask. The caller's params map is
     * changed in place: it gains the shared API fields and a "file" entry. The result reaches the
     * callback in onPostExecute, on the main thread.
     */
    public void changeCompanyIcon(final Bitmap bitmap, final HashMap<String, String> params,
                                  final GenericCallback<String> callback) {
        String url = getBaseUrl() + CHANGE_COMPANY_AVATAR;

        final AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // A null bitmap makes doInBackground return null, which onPostExecute reports
                    // as a failure.
                    if (bitmap == null) return null;

                    // Merges into the caller's own map. Because getApiParams already let the fixed
                    // fields win, putAll gives those fixed values to any clashing caller keys.
                    params.putAll(getApiParams(params));
                    UploadUtility multipart = new UploadUtility(null, url, "UTF-8",
                            params);

                    // Bitmap.createBitmap(source) may return the source itself for an immutable
                    // bitmap. For that reason the recycle step below runs only when a separate
                    // copy was made, leaving the caller's bitmap usable.
                    Bitmap clone = Bitmap.createBitmap(bitmap);
                    if (clone != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Quality 100 keeps full JPEG quality. The bytes are then base64-encoded,
                        // URL-encoded and prefixed as a data URI, so the image travels as one text
                        // field.
                        clone.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        String encImage = "data:image/jpg;base64," +
                                URLEncoder.encode(Base64.encodeToString(bytes.toByteArray(),
                                        Base64.DEFAULT), "UTF-8");
                        params.put("file", encImage);
                        bytes.close();

                        multipart.addFormFields(params);
                        if (clone != bitmap) clone.recycle();
                        // System.gc() is only a request that the runtime may ignore. The upload
                        // result does not depend on it.
                        System.gc();
                        // finish() returns the server's reply, which becomes the AsyncTask result
                        // that onPostExecute receives.
                        return multipart.finish();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                // A null response maps to failure with an Exception whose message is null. Any
                // non-null text, even empty, counts as success.
                if (response == null) callback.failure(new Exception(response));
                else callback.success(response);
            }
        };
        asyncTask.execute();
    }

    /**
     * Same encoding steps as changeCompanyIcon, but run as a Runnable on AsyncTask's executor.
     * Success and failure are therefore called on that background thread, not on the main thread.
     */
    public void changeProfileIcon(final Bitmap bitmap, final HashMap<String, String> params,
                                  final GenericCallback<String> callback) {
        String url = getBaseUrl() + "change-settings/changeProfileImage";

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null bitmap fails at once with a fixed message, before anything is encoded
                    // or sent.
                    if (bitmap == null) {
                        callback.failure(new Exception("A intervenit o eroare!"));
                        return;
                    }

                    params.putAll(getApiParams(params));
                    UploadUtility multipart = new UploadUtility(null, url, "UTF-8",
                            params);

                    Bitmap clone = Bitmap.createBitmap(bitmap);
                    if (clone != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        clone.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        String encImage = "data:image/jpg;base64," +
                                URLEncoder.encode(Base64.encodeToString(bytes.toByteArray(),
                                        Base64.DEFAULT), "UTF-8");
                        params.put("file", encImage);
                        bytes.close();

                        multipart.addFormFields(params);
                        if (clone != bitmap) clone.recycle();
                        System.gc();
                        // The reply from finish() is passed to success as is, with no null check.
                        String response = multipart.finish();
                        callback.success(response);
                    }

                } catch (IOException e) {
                    // Any IOException from encoding or uploading is handed to callback.failure
                    // before the stack trace is printed.
                    callback.failure(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends to the upload root from getUploadUrl plus "up", not to the API base, and does not
     * merge getApiParams, so only the caller's fields are sent. With a video path the fields are
     * added one by one, followed by the file as part "video"; otherwise only the fields are sent.
     */
    public void uploadFiles(final String video, final HashMap<String, String> params,
                            final GenericCallback<String> callback) {
        String url = getUploadUrl() + "up";

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    UploadUtility multipart = new UploadUtility(video, url, "UTF-8", params);
                    // params must not be null here, because both branches read its entries.
                    if (video != null) {
                        for (String key : params.keySet()) {
                            multipart.addFormField(key, params.get(key));
                        }
                        multipart.addFilePart("video", new File(video));
                    } else {
                        multipart.addFormFields(params);
                    }
                    response = multipart.finish();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any IOException leaves response null, which is reported as failure(null), so
                // callbacks must accept a null exception.
                if (response == null) {
                    callback.failure(null);
                } else {
                    callback.success(response);
                }
            }
        });
    }

    /**
     * type picks the list: 1 uses WAITING_ADS, 2 my-ads-pending, 3 my-ads-deleted, and 0 or any
     * other number falls to default and loads my-ads. For example, type 7 posts to my-ads.
     */
    public void getMyAds(int type, HashMap<String, String> params, final GenericCallback callback) {
        String url;

        switch (type) {
            case 0:
            default:
                url = getBaseUrl() + "my-ads";
                break;
            case 1:
                url = getBaseUrl() + WAITING_ADS;
                break;
            case 2:
                url = getBaseUrl() + "my-ads-pending";
                break;
            case 3:
                url = getBaseUrl() + "my-ads-deleted";
                break;
        }

        doWebRequestPost(url, params, callback);
    }

    /**
     * Both overloads build ad-actions/{action}/{adId}. This one sends only the shared fields, and
     * the next one adds the caller's params.
     */
    public void setAdAction(String action, String adId, GenericCallback callback) {
        String url = getBaseUrl() + "ad-actions/" + action + "/" + adId;
        doWebRequestPost(url, null, callback);
    }

    public void setAdAction(String action, String adId, HashMap<String, String> params, GenericCallback callback) {
        String url = getBaseUrl() + "ad-actions/" + action + "/" + adId;
        doWebRequestPost(url, params, callback);
    }

    /**
     * The ad id becomes the last path segment after disable-reason/, and no caller fields are
     * sent.
     */
    public void getDisableReasons(String adId, GenericCallback callback) {
        String url = getBaseUrl() + "disable-reason/" + adId;
        doWebRequestPost(url, null, callback);
    }

    /**
     * action picks the modify sub-path, and the ad data travels in params.
     */
    public void modifyAd(String action, HashMap<String, String> params, GenericCallback callback) {
        String url = getBaseUrl() + "modify/" + action;
        doWebRequestPost(url, params, callback);
    }

    /**
     * The ad id becomes a path segment, and the edited fields go in the form body.
     */
    public void editAd(String adId, HashMap<String, String> params, GenericCallback callback) {
        String url = getBaseUrl() + "edit/" + adId;
        doWebRequestPost(url, params, callback);
    }

    public void showPhone(HashMap<String, String> params, GenericCallback callback) {
        String url = getBaseUrl() + "show-phone";
        doWebRequestPost(url, params, callback);
    }

    /**
     * Fire-and-forget stat for a phone reveal. An ad that is null or has a null or empty id sends
     * nothing. Otherwise the shared App.mApiInstance posts {ad_id} to show-phone with a callback
     * that ignores both outcomes.
     */
    public static void sendPhoneStats(Ad details) {
        if (details == null || details.getId() == null || details.getId().isEmpty()) return;

        HashMap<String, String> stats = new HashMap<>();
        stats.put("ad_id", details.getId());

        App.mApiInstance.showPhone(stats, new GenericCallback() {
            @Override
            public void success(Object object) {
            }

            @Override
            public void failure(Exception e) {
            }
        });
    }

    /**
     * Sends device_token along with the current user id. UserUtils.getUserId() is read at call
     * time, so the value sent is whatever it returns at that moment.
     */
    public void registerDevice(String deviceToken, GenericCallback callback) {
        String url = getBaseUrl() + "register-device";
        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", deviceToken);
        params.put("user_id", UserUtils.getUserId());

        doWebRequestPost(url, params, callback);
    }

    /**
     * Posts the stored device token to remove-device. Both outcomes are discarded, so callers
     * cannot tell whether the removal succeeded.
     */
    public void unRegisterDevice() {
        String url = getBaseUrl() + "remove-device";
        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", UserUtils.getDeviceToken());
        doWebRequestPost(url, params, new GenericCallback() {
            @Override
            public void success(Object object) {
            }

            @Override
            public void failure(Exception e) {
            }
        });
    }

    /**
     * Builds a new map holding only category, to which the shared fields are added during sending.
     */
    public void getExtraFields(String category, GenericCallback<String> callback) {
        String url = getBaseUrl() + "extra-fields";
        HashMap<String, String> params = new HashMap<>();
        params.put("category", category);
        doWebRequestPost(url, params, callback);
    }

    /**
     * url is a path relative to getBaseUrl, unlike getPromoMessage, which takes a full URL.
     */
    public void getCallbackFields(String url, HashMap<String, String> params, GenericCallback<String> callback) {
        doWebRequestPost(getBaseUrl() + url, params, callback);
    }

    /**
     * getSearchFilters, getSpecificSearchFilters and getMyAdsSearchFilters all post to
     * search-filters. The first sends only category_id; the other two pass the caller's map.
     */
    public void getSearchFilters(String category, GenericCallback<String> callback) {
        String url = getBaseUrl() + "search-filters";
        HashMap<String, String> params = new HashMap<>();
        params.put("category_id", category);
        doWebRequestPost(url, params, callback);
    }

    public void getSpecificSearchFilters(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "search-filters";
        doWebRequestPost(url, params, callback);
    }

    public void getPromoPackages(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "promo-packages";
        doWebRequestPost(url, params, callback);
    }

    /**
     * url is used exactly as given, with no base prepended, so it must be a full address.
     */
    public void getPromoMessage(String url, GenericCallback<String> callback) {
        doWebRequestPost(url, null, callback);
    }

    public void renewAllAds(GenericCallback<String> callback) {
        String url = getBaseUrl() + "renew-all-ads";
        doWebRequestPost(url, null, callback);
    }

    public void getFavoritesSearches(GenericCallback<String> callback) {
        String url = getBaseUrl() + "saved-searches";
        doWebRequestPost(url, null, callback);
    }

    /**
     * The search id is sent under the key "remove".
     */
    public void removeFavoriteSearch(String searchId, GenericCallback<String> callback) {
        String url = getBaseUrl() + "saved-searches/remove";
        HashMap<String, String> params = new HashMap<>();
        params.put("remove", searchId);
        doWebRequestPost(url, params, callback);
    }

    public void addFavoriteSearch(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "saved-searches/add";
        doWebRequestPost(url, params, callback);
    }

    public void getUserPublicDetails(String userId, HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "user-public-details/" + userId;
        doWebRequestPost(url, params, callback);
    }

    public void getMoreUserAds(String userId, HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "user-public-ads/" + userId;
        doWebRequestPost(url, params, callback);
    }

    public void newPromotion(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "new-promotion";
        doWebRequestPost(url, params, callback);
    }

    public void getInstantPromotion(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "instant-promo-packages";
        doWebRequestPost(url, params, callback);
    }

    /**
     * path is joined to a base that already ends in a slash, so a path starting with a slash
     * produces a double slash.
     */
    public void getAccess(String path, GenericCallback<String> callback) {
        String url = getBaseUrl() + path;
        doWebRequestPost(url, new HashMap<>(), callback);
    }

    public void getMyAdsSearchFilters(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "search-filters";
        doWebRequestPost(url, params, callback);
    }

    /**
     * The courier calls from here on share one pattern: a constant path, the caller's params as
     * the form body, and the raw reply passed to the callback. They differ only in the path.
     */
    public void postCourierList(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_LIST;
        doWebRequestPost(url, params, callback);
    }

    public void postLoadNewOrder(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_NEW_INIT;
        doWebRequestPost(url, params, callback);
    }

    public void postCourierTransportPrice(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_TRANSPORT_PRICE;
        doWebRequestPost(url, params, callback);
    }

    public void postCourierCitiesExcluded(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_CITIES_EXCLUDED;
        doWebRequestPost(url, params, callback);
    }

    public void postCourierDates(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_DATES;
        doWebRequestPost(url, params, callback);
    }

    public void postCourierHours(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_HOURS;
        doWebRequestPost(url, params, callback);
    }

    public void postSubmitCourier(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_SUBMIT;
        doWebRequestPost(url, params, callback);
    }

    public void postCourierOrderDetails(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_ORDER_DETAILS;
        doWebRequestPost(url, params, callback);
    }

    public void postCourierTracking(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_TRACKING;
        doWebRequestPost(url, params, callback);
    }

    public void postCourierCancel(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_CANCEL;
        doWebRequestPost(url, params, callback);
    }

    /**
     * Posts the note for a saved ad, with the ad and text fields supplied by the caller in params.
     */
    public void postSaveFavoriteAdObservation(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + SAVE_FAVORITE_AD_OBSERVATION;
        doWebRequestPost(url, params, callback);
    }

    public void postCourierDelete(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COURIER_DELETE;
        doWebRequestPost(url, params, callback);
    }

    /**
     * Posts to view-saved-search using the caller's params.
     */
    public void postResetSavedSearchesCounter(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + RESET_SAVED_SEARCHES_COUNTER;
        doWebRequestPost(url, params, callback);
    }

    public void postBlockUser(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + BLOCK_USER;
        doWebRequestPost(url, params, callback);
    }

    public void loadNotificationsSettings(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + LOAD_NOTIFICATIONS_SETTINGS;
        doWebRequestPost(url, params, callback);
    }

    /**
     * Loading and saving notification settings use separate paths. The save call expects the full
     * settings in params.
     */
    public void saveNotificationsSettings(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + SAVE_NOTIFICATIONS_SETTINGS;
        doWebRequestPost(url, params, callback);
    }

    public void postCompanyCountries(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + COMPANY_COUNTRIES;
        doWebRequestPost(url, params, callback);
    }

    public void postSaveCompanySettings(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + SAVE_COMPANY_SETTINGS;
        doWebRequestPost(url, params, callback);
    }

    /**
     * deleteUserPhoto and deleteCompanyPhoto hit the change-settings and change-company-settings
     * groups respectively.
     */
    public void deleteUserPhoto(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + DELETE_USER_PHOTO;
        doWebRequestPost(url, params, callback);
    }

    public void deleteCompanyPhoto(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + DELETE_COMPANY_PHOTO;
        doWebRequestPost(url, params, callback);
    }

    /**
     * Sent as a GET, so hasPackages=true appears in the encoded query next to the shared fields.
     */
    public void getCategoriesForPackages(GenericCallback<String> callback) {
        String url = getBaseUrl() + "categories";
        HashMap<String, String> params = new HashMap<>();
        params.put("hasPackages", String.valueOf(true));
        doWebRequestGet(url, params, callback);
    }

    /**
     * Package reads use GET, so their params go into the query string. buyPackage below uses POST
     * instead.
     */
    public void getMyUsedPackages(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "user-packages";
        doWebRequestGet(url, params, callback);
    }

    public void getPackagesForCategory(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "packages";
        doWebRequestGet(url, params, callback);
    }

    public void buyPackage(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + "save-packages";
        doWebRequestPost(url, params, callback);
    }

    /**
     * Null params still yield a query string, because doWebRequestGet always merges in the shared
     * fields.
     */
    public void getPaymentsForMyPackages(GenericCallback<String> callback) {
        String url = getBaseUrl() + "payment-types";
        doWebRequestGet(url, null, callback);
    }

    public void getSuggestedCategories(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + CATEGORIES_SUGGESTION;
        doWebRequestPost(url, params, callback);
    }

    /**
     * Wraps every key as params[key]. For example, {q=bike} becomes params[q]=bike, while the
     * shared fields added later keep their plain names. params must not be null because its keys
     * are iterated.
     */
    public void getSuggestedSearch(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + SEARCH_SUGGESTION;
        HashMap<String, String> descParams = new HashMap<>();
        for (String key : params.keySet()) {
            descParams.put("params[" + key + "]", params.get(key));
        }
        doWebRequestPost(url, descParams, callback);
    }

    /**
     * The CV calls from here on share the pattern of a constant path with the caller's map as the
     * body.
     */
    public void postCVData(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + CV_DATA;
        doWebRequestPost(url, params, callback);
    }

    public void postCVForm(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + CV_FORM;
        doWebRequestPost(url, params, callback);
    }

    public void postCVDeleteData(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + CV_DELETE_DATA;
        doWebRequestPost(url, params, callback);
    }

    public void postSubmitCVData(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + CV_SUBMIT_FORM;
        doWebRequestPost(url, params, callback);
    }

    public void postLoadApplicants(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + APPLICANTS;
        doWebRequestPost(url, params, callback);
    }

    public void postLoadJobApplications(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + JOB_APPLICATIONS;
        doWebRequestPost(url, params, callback);
    }

    public void postApplyJob(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + APPLY_JOB;
        doWebRequestPost(url, params, callback);
    }

    public void postApplyJobStatus(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + APPLY_JOB_UPDATE_STATUS;
        doWebRequestPost(url, params, callback);
    }

    public void postViewCandidateCv(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + VIEW_CANDIDATE_CV;
        doWebRequestPost(url, params, callback);
    }

    /**
     * Posts to notification-interaction with the caller's params.
     */
    public void postNotificationActionCallback(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + NOTIFICATION_ACTION_CALLBACK;
        doWebRequestPost(url, params, callback);
    }

    /**
     * The ad id is placed after publish-ad/ as a path segment, and an empty map leaves only the
     * shared fields in the body.
     */
    public void postPublishAd(String id, GenericCallback<String> callback) {
        String url = getBaseUrl() + PUBLISH_AD + "/" + id;
        doWebRequestPost(url, new HashMap<>(), callback);
    }

    /**
     * Posts to auto-login with the caller's params in the form body.
     */
    public void postAutoLogin(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + AUTO_LOGIN;
        doWebRequestPost(url, params, callback);
    }

    public void getCreditPackages(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + CREDIT_PACKAGES;
        doWebRequestPost(url, params, callback);
    }

    public void postChargeCreditPackage(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + CHARGE_CREDIT_PACKAGE;
        doWebRequestPost(url, params, callback);
    }

    public void postPaymentsHistory(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + PAYMENTS_HISTORY;
        doWebRequestPost(url, params, callback);
    }

    public void postPhoneValidationSendCode(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + PHONE_VALIDATION_SEND_CODE;
        doWebRequestPost(url, params, callback);
    }

    public void postPhoneValidationValidate(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + PHONE_VALIDATION_VALIDATE;
        doWebRequestPost(url, params, callback);
    }

    public void reportAd(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + REPORT_AD;
        doWebRequestPost(url, params, callback);
    }

    /**
     * For example, id 42 posts to saved-ads/delete-user/42 with only the shared fields in the
     * body.
     */
    public void disableFavUser(long id, GenericCallback<String> callback) {
        String url = getBaseUrl() + DISABLE_FAV_USER + String.valueOf(id);
        doWebRequestPost(url, null, callback);
    }

    /**
     * Same path rule as disableFavUser, with the message fields carried in params.
     */
    public void sendMessageFavUser(long id, HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + SEND_MESSAGE_FAV_USER + String.valueOf(id);
        doWebRequestPost(url, params, callback);
    }

    public void paywallUsedAds(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + PAYWALL_USED_ADS;
        doWebRequestPost(url, params, callback);
    }

    public void processDeepLink(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + PROCESS_DEEP_LINK;
        doWebRequestPost(url, params, callback);
    }

    public void getCompanyInfo(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + GET_COMPANY_INFO;
        doWebRequestPost(url, params, callback);
    }

    /**
     * Read-only lookups such as this one use doWebRequestGet, so their params travel in the
     * encoded query string.
     */
    public void getAutoCompleteTags(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + AUTO_COMPLETE_TAGS;
        doWebRequestGet(url, params, callback);
    }

    public void getCategories(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + GET_CATEGORIES;
        doWebRequestGet(url, params, callback);
    }

    /**
     * The homepage ads and the filter count use POST, while the stats, slot and banner reads that
     * follow use GET.
     */
    public void getHomepageAds(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + GET_HOMEPAGE_ADS;
        doWebRequestPost(url, params, callback);
    }

    public void getFilterAdsCount(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + FILTER_ADS_COUNT;
        doWebRequestPost(url, params, callback);
    }

    public void getAdStats(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + AD_STATS;
        doWebRequestGet(url, params, callback);
    }

    public void getAgencyStats(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + AGENCY_STATS;
        doWebRequestGet(url, params, callback);
    }

    public void getPromotionsSlots(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + PROMOTIONS_SLOTS;
        doWebRequestGet(url, params, callback);
    }

    public void loadBanner(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + LOAD_BANNER;
        doWebRequestGet(url, params, callback);
    }

    public void getAgencyTransferPromoList(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + AGENCY_TRANSFER_PROMO_LIST;
        doWebRequestPost(url, params, callback);
    }

    public void agencyTransferPromo(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + AGENCY_TRANSFER_PROMO;
        doWebRequestPost(url, params, callback);
    }

    public void agencyRemovePromo(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl() + AGENCY_REMOVE_PROMO;
        doWebRequestPost(url, params, callback);
    }

    /**
     * Removes the moba/v2 segment from the base so the services call goes to another path on the
     * same host. If a base set through cylavel.api.url lacks that segment, replace changes nothing
     * and the path is appended to it.
     */
    public void loadServices(HashMap<String, String> params, GenericCallback<String> callback) {
        String url = getBaseUrl().replace("moba/v2", "") + "mobileapi/services-categs";
        doWebRequestGet(url, params, callback);
    }

    /**
     * Resolves the API root on every call, so a change of environment in debug settings affects
     * the next request without a restart.
     */
    public static String getBaseUrl() {
        // A local backend replaces every environment when this property is set.
        if (System.getProperty("cylavel.api.url") != null) return System.getProperty("cylavel.api.url");
        // DEVELOPMENT, BETA and V7 each map to their own host. Any other environment falls to the
        // default root.
        DebugSettingsRepository.Environment env = repository.getEnvironment();

        String url;
        switch (env) {
            case DEVELOPMENT:
                url = "https://test.marketplace.example/moba/v2/";
                break;
            case BETA:
                url = "https://dev.marketplace.example/moba/v2/";
                break;
            case V7:
                url = "https://v7.staging.example/moba/v2/";
                break;
            default:
                url = "https://marketplace.example/moba/v2/";
                break;
        }

        return url;
    }

    /**
     * The upload root used only by uploadFiles. It can be replaced with the cylavel.upload.url
     * system property and is not affected by the environment setting.
     */
    public static String getUploadUrl() {
        return System.getProperty("cylavel.upload.url", "https://marketplace.example/upload/");
    }

    /**
     * Fixed help-article addresses for courier terms. Unlike getBaseUrl, they ignore both the
     * environment and the system properties.
     */
    public static String getFanCourierTermsUrl() {
        return "https://help.marketplace.example/hc/ro/articles/209343409";
    }

    public static String getUrgentCargusTermsUrl() {
        return "https://help.marketplace.example/hc/ro/articles/115003542473";
    }
}
