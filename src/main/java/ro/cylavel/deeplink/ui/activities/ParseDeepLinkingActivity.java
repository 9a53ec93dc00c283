/*
 * Routes an incoming link to a screen of the app. onCreate reads the intent data. A link whose
 * path and query are empty or just "/" goes to the splash screen; any other link is sent to the
 * server through App.mApiInstance.processDeepLink as its path-and-query part plus its domain. The
 * reply is parsed into string parameters, and processUrl switches on their "type" value to pick
 * the target activity and its extras. Links under the auto-login paths also need a user_token in
 * the reply and a successful auto-login before routing. Failed server calls and unknown types hand
 * the link to a browser app, and most branches finish this activity after starting their target.
 */
package ro.cylavel.deeplink.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.ui.activities.AdDetailsActivity;
import ro.cylavel.ads.ui.activities.ModifyAdActivity;
import ro.cylavel.ads.ui.activities.MyAdDetailsActivity;
import ro.cylavel.ads.ui.activities.MyAdsActivity;
import ro.cylavel.credit.ui.activities.CreditActivity;
import ro.cylavel.main.ui.activity.MainActivity;
import ro.cylavel.messenger.ui.activities.MessageActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.profile.ui.activities.EditUserActivity;
import ro.cylavel.profile.ui.activities.UserSettingsActivity;
import ro.cylavel.promotion.ui.activities.PromoStepTwoActivity;
import ro.cylavel.splash.ui.activities.SplashActivity;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.bus.BusProvider;
import ro.cylavel.utilities.bus.IntEvent;
import ro.cylavel.utilities.bus.KeyEvent;
import ro.cylavel.utilities.deeplink.DeepLinkResponseParser;
import ro.cylavel.utilities.parsers.ParseJson;
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity;
import ro.cylavel.webviews.ui.activities.SimpleWebViewActivity;

public class ParseDeepLinkingActivity extends Activity {

    /**
     * AUTOLOGIN_DEEP_LINK and AUTOLOGIN_HASH_TO_LINK are the path prefixes that needAutoLogin
     * tests with startsWith. USER_TOKEN is the parameter key that carries the login token in the
     * server reply.
     */
    public static final String MESSAGE_DEEP_LINK = "/cont/mesaje";
    public static final String AUTOLOGIN_DEEP_LINK = "/acces";
    public static final String AUTOLOGIN_HASH_TO_LINK = "/hash2login";
    public static final String USER_TOKEN = "user_token";

    /**
     * These are the values of the "type" parameter that processUrl switches on. A missing type is
     * replaced by DEEP_TYPE_UNKNOWN, which matches no case and so reaches the browser fallback.
     */
    public static final String DEEP_TYPE_FILTER = "ads_list";
    public static final String DEEP_TYPE_AD_DETAILS = "ad_details";
    public static final String DEEP_TYPE_MY_AD_DETAILS = "my_ad_details";
    public static final String DEEP_TYPE_PROFILE = "profile";
    public static final String DEEP_TYPE_MESSAGES = "messages";
    public static final String DEEP_TYPE_EDIT_PROFILE = "edit_profile";
    public static final String DEEP_TYPE_ACCOUNT_CREDIT = "account_credit";
    public static final String DEEP_TYPE_MODIFY_AD = "modify_ad";
    public static final String DEEP_TYPE_EDIT_AD = "edit_ad";
    public static final String DEEP_TYPE_MARKETING_PROMO = "marketing_promo";
    public static final String DEEP_TYPE_PROMOTE = "promote";
    public static final String DEEP_TYPE_CONVERSATION = "conversation";
    public static final String DEEP_TYPE_ACCOUNT_ADS = "account_ads";
    public static final String DEEP_TYPE_FAVORITE = "favorite";
    public static final String DEEP_TYPE_UNKNOWN = "unknown";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentUri returns null after calling finish when there is no data.
        // generateUrlForParse then yields an empty string, so openDeepLink takes the splash
        // branch.
        openDeepLink(this, getIntentUri());
    }

    private void openDeepLink(final Activity activity, final Uri intentUri) {
        // Example: a link made only of scheme and host reduces to "", and the same plus "/"
        // reduces to "/". Both open SplashActivity without asking the server.
        if (generateUrlForParse(intentUri).equals("/") || generateUrlForParse(intentUri).isEmpty()) {
            Intent intent = new Intent(ParseDeepLinkingActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        } else {
            // Auto-login links must get a token from the server before routing, while other links
            // go straight to processLinkOnServer.
            if (needAutoLogin(intentUri)) {
                GenericCallback<String> callback = new GenericCallback<String>() {
                    @Override public void success(String element) {
                        final HashMap<String, String> parameters =
                            DeepLinkResponseParser.INSTANCE.parseDeepLinkResponse(element);

                        // Without a user_token in the reply there is nothing to log in with, so
                        // the link is left to the browser.
                        if (parameters.containsKey(USER_TOKEN)) {
                            UserUtils.autoLogin(activity, parameters.get(USER_TOKEN),
                                new GenericCallback<Boolean>() {
                                    @Override public void success(Boolean element) {
                                        // If auto-login reports false, the link is opened in the
                                        // browser instead.
                                        if (element) {
                                            resolveRequest(intentUri, parameters);
                                        } else {
                                            openUrlInBrowser(intentUri);
                                        }
                                    }

                                    @Override public void failure(Exception error) {
                                        error.printStackTrace();
                                        openUrlInBrowser(intentUri);
                                    }
                                });
                        } else {
                            openUrlInBrowser(intentUri);
                        }
                    }

                    @Override public void failure(Exception error) {
                        error.printStackTrace();
                        openUrlInBrowser(intentUri);
                    }
                };

                HashMap<String, String> args = new HashMap<>();
                args.put("url", generateUrlForParse(intentUri));
                args.put("domain", getDomain(intentUri));

                App.mApiInstance.processDeepLink(args, callback);
            } else {
                processLinkOnServer(intentUri);
            }
        }
    }

    /**
     * Returns an empty string when the URI, its scheme or its host is null, so the request map
     * never holds a null domain.
     */
    @NonNull private String getDomain(Uri uri) {
        String domain = "";
        if (uri != null && uri.getScheme() != null && uri.getHost() != null) {
            domain = uri.getScheme().concat("://").concat(uri.getHost());
        }

        return domain;
    }

    private void resolveRequest(Uri uri, HashMap<String, String> parameters) {
        // The reply itself can ask for a login. The three checks make a missing key or a null
        // value count as false, and routing continues through processUrl whether that login
        // succeeds or fails.
        if (parameters.containsKey("require_log_in")
            && parameters.get("require_log_in") != null
            && parameters.get("require_log_in").equals("true")) {
            UserUtils.autoLogin(this, parameters.get(USER_TOKEN), new GenericCallback<Boolean>() {
                @Override public void success(Boolean element) {
                    processUrl(uri, parameters);
                }

                @Override public void failure(Exception error) {
                    processUrl(uri, parameters);
                }
            });
        } else {
            processUrl(uri, parameters);
        }
    }

    private void showMessage(String text) {
        // Null or empty texts show nothing. The toast is posted to the main looper, so it appears
        // on the main thread whichever thread processUrl runs on.
        if (text != null && !text.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    Toast.makeText(ParseDeepLinkingActivity.this, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void processUrl(final Uri uri, HashMap<String, String> params) {
        final String message = params.get("message");
        // The literal text "null" is skipped as well, so that server value never appears as a
        // toast.
        if (message != null && !message.isEmpty() && !message.equals("null")) {
            showMessage(params.get("message"));
        }

        // Every reply parameter is copied as a string extra, including type and message. Only the
        // branches that attach this bundle forward the whole reply to their activity.
        Bundle bundle = new Bundle();
        Set strings = params.keySet();
        Iterator iterator = strings.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            bundle.putString(key, params.get(key));
        }

        switch (params.get("type") != null ? params.get("type") : DEEP_TYPE_UNKNOWN) {
            case DEEP_TYPE_FILTER:
                UserUtils.setDirtyLocation();
                Set keys = params.keySet();
                // Each reply key becomes a list filter, except category_id, which only sets the
                // app category. city_id and county_id also update the user's stored city or county
                // before being added as filters.
                for (Object item: keys) {
                    final String key = (String) item;
                    switch (key) {
                        case "category_id":
                            App.setCategory(params.get(key));
                            break;
                        case "city_id":
                            UserUtils.setCity(params.get(key));
                            AdsListUtilities.getInstance().setFilter(key, params.get(key));
                            break;
                        case "county_id":
                            UserUtils.setCounty(params.get(key));
                            AdsListUtilities.getInstance().setFilter(key, params.get(key));
                            break;
                        default:
                            AdsListUtilities.getInstance().setFilter(key, params.get(key));
                            break;
                    }
                }

                // The filter state and the refresh flag are set before MainActivity starts. The
                // change_home_screen event with value 1 is posted on the UI thread right after the
                // start call.
                AdsListUtilities.getInstance().setActiveExtraFilters(params);
                AdsListUtilities.getInstance().setHasToRefreshList(true);

                Intent mainIntent = new Intent(ParseDeepLinkingActivity.this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(mainIntent);

                BusProvider.INSTANCE.postOnUI(new IntEvent("change_home_screen", 1));
                finish();
                break;
            case DEEP_TYPE_AD_DETAILS:
            case DEEP_TYPE_MY_AD_DETAILS:
                if (params.containsKey("ad_id")) {
                    // Both detail types share this branch, and type picks MyAdDetailsActivity for
                    // my_ad_details and AdDetailsActivity otherwise.
                    final Intent intent = params.get("type").equals(DEEP_TYPE_MY_AD_DETAILS)
                        ? new Intent(this, MyAdDetailsActivity.class)
                        : new Intent(this, AdDetailsActivity.class);
                    // The ad is fetched by id and the "ad" object of the response is parsed. The
                    // detail screen then gets the Ad under selected_item, ads_type 4 and the
                    // reply's string extras in one bundle.
                    App.mApiInstance
                        .getDetails(params.get("ad_id"), new GenericCallback<String>() {
                            @Override public void success(String element) {
                                try {
                                    JSONObject adJson = new JSONObject(element);
                                    Ad ad = ParseJson.parseAd(adJson.getJSONObject("ad"));

                                    bundle.putSerializable("selected_item", ad);
                                    bundle.putInt("ads_type", 4);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override public void failure(Exception error) {
                                error.printStackTrace();
                                openUrlInBrowser(uri);
                            }
                        });
                } else {
                    // Without ad_id the details cannot be fetched, so the browser handles the
                    // link.
                    openUrlInBrowser(uri);
                }
                break;
            case DEEP_TYPE_PROFILE:
                startActivity(new Intent(ParseDeepLinkingActivity.this, UserSettingsActivity.class));
                finish();
                break;
            case DEEP_TYPE_MESSAGES:
                // Messages get the whole reply bundle, and change_messages_tab is posted right
                // after the start call.
                Intent intent = new Intent(ParseDeepLinkingActivity.this, MessageActivity.class);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

                BusProvider.INSTANCE.postOnUI(new KeyEvent("change_messages_tab"));
                finish();
                break;
            case DEEP_TYPE_EDIT_PROFILE:
                startActivity(new Intent(this, EditUserActivity.class));
                finish();
                break;
            case DEEP_TYPE_ACCOUNT_CREDIT:
                startActivity(new Intent(this, CreditActivity.class));
                finish();
                break;
            case DEEP_TYPE_MODIFY_AD:
                // modify_ad and edit_ad both open ModifyAdActivity with the ad id under "id". Only
                // is_for_edit differs: false here and true for edit_ad.
                if (params.containsKey("ad_id")) {
                    Bundle tempBundle = new Bundle();
                    tempBundle.putString("id", params.get("ad_id"));
                    tempBundle.putBoolean("is_for_edit", false);

                    Intent editAdIntent = new Intent(this, ModifyAdActivity.class);
                    editAdIntent.putExtras(tempBundle);
                    startActivity(editAdIntent);
                    finish();
                }
                break;
            case DEEP_TYPE_EDIT_AD:
                if (params.containsKey("ad_id")) {
                    Bundle tempBundle = new Bundle();
                    tempBundle.putString("id", params.get("ad_id"));
                    tempBundle.putBoolean("is_for_edit", true);

                    Intent editAdIntent = new Intent(this, ModifyAdActivity.class);
                    editAdIntent.putExtras(tempBundle);
                    startActivity(editAdIntent);
                    finish();
                }
                break;
            case DEEP_TYPE_MARKETING_PROMO:
                // The marketing page opens in SimpleWebViewActivity with every reply parameter as
                // an extra.
                Intent marketingWebviewIntent = new Intent(this, SimpleWebViewActivity.class);
                marketingWebviewIntent.putExtras(bundle);
                marketingWebviewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(marketingWebviewIntent);
                finish();
                break;
            case DEEP_TYPE_PROMOTE:
                // Both ids must be present and non-null. The target gets them in a bundle of its
                // own, and "my_ads" is set both as the action extra and as the intent action.
                if (params.containsKey("category_id") && params.containsKey("ad_id")) {
                    Bundle tempBundle = new Bundle();
                    String categoryId = params.get("category_id");
                    String adId = params.get("ad_id");

                    if (categoryId != null && adId != null) {
                        tempBundle.putString("action", "my_ads");
                        tempBundle.putString("category_id", categoryId);
                        tempBundle.putString("ad_id", adId);

                        Intent promoteIntent = new Intent(this, PromoStepTwoActivity.class);
                        promoteIntent.putExtras(tempBundle);
                        promoteIntent.setAction("my_ads");
                        startActivity(promoteIntent);
                        finish();
                    }
                }
                break;
            case DEEP_TYPE_CONVERSATION:
                // Only the conversation id is forwarded here, unlike the messages type, which
                // receives the whole reply bundle.
                if (params.containsKey("conversation_id")) {
                    Bundle tempBundle = new Bundle();
                    String conversationId = params.get("conversation_id");

                    if (conversationId != null) {
                        tempBundle.putString("conversation_id", conversationId);

                        Intent conversationIntent = new Intent(this, MessageActivity.class);
                        conversationIntent.putExtras(tempBundle);
                        startActivity(conversationIntent);
                        finish();
                    }
                }
                break;
            case DEEP_TYPE_ACCOUNT_ADS:
                Intent accountAdsIntent = new Intent(this, MyAdsActivity.class);
                accountAdsIntent.putExtras(bundle);
                accountAdsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(accountAdsIntent);
                finish();
                break;
            case DEEP_TYPE_FAVORITE:
                // Favorites reuse MainActivity with the reply bundle and post change_favorites_tag
                // after the start call, the same start-then-post order used by the filter and
                // messages branches.
                Intent favoritesIntent = new Intent(this, MainActivity.class);
                favoritesIntent.putExtras(bundle);
                favoritesIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(favoritesIntent);

                BusProvider.INSTANCE.postOnUI(new KeyEvent("change_favorites_tag"));
                finish();
                break;
            default:
                openUrlInBrowser(uri);
                break;
        }
    }

    private void openUrlInBrowser(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The selector makes the system resolve an app in the browser category to receive the
        // link, instead of any activity registered for the link's URI.
        intent.setSelector(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER));
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    private void processLinkOnServer(final Uri uri) {
        // A null URI cannot be sent to the server, so the activity only closes.
        if (uri == null) {
            finish();
            return;
        }

        GenericCallback<String> callback = new GenericCallback<String>() {
            @Override public void success(String element) {
                final HashMap<String, String> parameters =
                    DeepLinkResponseParser.INSTANCE.parseDeepLinkResponse(element);
                // Links reaching this path skip the user_token check and go straight to
                // resolveRequest, where an optional login may still run.
                resolveRequest(uri, parameters);
            }

            @Override public void failure(Exception error) {
                error.printStackTrace();
                openUrlInBrowser(uri);
            }
        };

        HashMap<String, String> args = new HashMap<>();
        args.put("url", generateUrlForParse(uri));
        args.put("domain", getDomain(uri));

        App.mApiInstance.processDeepLink(args, callback);
    }

    private void startWebView(Uri uri) {
        Intent intent = new Intent(this, ComplexWebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("url", uri.toString());
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    private boolean needAutoLogin(Uri uri) {
        // Only the path is tested, so the query string never triggers auto-login. For example, a
        // path starting with /hash2login does trigger it, while /cont/mesaje does not.
        if (uri != null && uri.getPath() != null) {
            String path = uri.getPath();
            return path.startsWith(AUTOLOGIN_DEEP_LINK) || path.startsWith(AUTOLOGIN_HASH_TO_LINK);
        } else {
            return false;
        }
    }

    private Uri getIntentUri() {
        Intent intent = getIntent();
        // An intent without data makes the activity finish and return null, and
        // generateUrlForParse turns that null into an empty string.
        if (intent != null && intent.getData() != null) {
            return intent.getData();
        } else {
            finish();
            return null;
        }
    }

    // Strips "scheme://host" from the link, leaving the path and query
    private String generateUrlForParse(Uri uri) {
        // A null URI, or one missing its scheme or host, yields an empty string, which
        // openDeepLink treats like a bare link and sends to the splash screen.
        if (uri == null) {
            return "";
        } else if (uri.getScheme() == null || uri.getHost() == null) {
            return "";
        }

        final String urlMeta = uri.getScheme().concat("://").concat(uri.getHost());
        return uri.toString().replace(urlMeta, "");
    }
}
