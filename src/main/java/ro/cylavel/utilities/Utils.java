/*
 * Static helpers for the app: unit conversion, validation, JSON-to-map parsing, HMAC hex digests,
 * file reading, slug generation, and shortcuts for Android dialogs, intents and permissions. Many
 * methods reach resources and system services through the static App.getAppContext() instead of a
 * passed context. Lists of string maps with "value" and "label" keys, as built by getCurrencies or
 * parseJsonArray, are read back by getKeyValues and getValueFromPosition. sendMessage validates a
 * contact form, calls the API and re-enables its button through setLoadingForSendingMessage on
 * each outcome. setTextViewHTML rewrites HTML links into spans that open ParseDeepLinkingActivity.
 */
package ro.cylavel.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.ui.activities.DeactivateAdReasonsActivity;
import ro.cylavel.crossapps.data.models.CrossApp;
import ro.cylavel.deeplink.ui.activities.ParseDeepLinkingActivity;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.utilities.api.Api;
import ro.cylavel.utilities.api.CustomURLEncoder;
import ro.cylavel.utilities.api.activities.CriticalUpdateActivity;
import ro.cylavel.utilities.api.interfaces.GenericCallback;
import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils;
import ro.cylavel.utilities.tracker.Tracker;

public class Utils {
    public final static int TAG_LOGOUT = 1000;

    public static boolean isOrientationPortrait() {
        // Falls back to true (portrait) when the app context or its resources are null, so callers
        // get a layout choice even before the context exists.
        return App.getAppContext() == null ||
                App.getAppContext().getResources() == null ||
                        App.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isEmailValid(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Builds a new list on each call, RON first and EUR second, so a spinner position maps back to
     * its code through getValueFromPosition.
     */
    public static ArrayList<HashMap<String, String>> getCurrencies() {
        ArrayList<HashMap<String, String>> currencies = new ArrayList<>();

        HashMap<String, String> ronCurrency = new HashMap<>();
        ronCurrency.put("value", "lei");
        ronCurrency.put("label", App.getAppContext().getString(R.string.currencyRon));
        currencies.add(ronCurrency);

        HashMap<String, String> eurCurrency = new HashMap<>();
        eurCurrency.put("value", "eur");
        eurCurrency.put("label", App.getAppContext().getString(R.string.currencyEur));
        currencies.add(eurCurrency);

        return currencies;
    }

    /**
     * Items lacking the key are skipped, so result indexes line up with the source list only when
     * every item has the key; getKeyValues(getCurrencies(), "label") gives the two localized
     * labels in order.
     */
    public static ArrayList<String> getKeyValues(ArrayList<HashMap<String, String>> arrayList, String key) {
        ArrayList<String> keyValues = new ArrayList<>();
        for (HashMap<String, String> item : arrayList) {
            if (item.containsKey(key)) {
                keyValues.add(item.get(key));
            }
        }
        return keyValues;
    }

    public static String getValueFromPosition(ArrayList<HashMap<String, String>> arrayList, int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside the list; the null
        // check only covers a null entry stored in it.
        HashMap<String, String> item = arrayList.get(position);
        if (item != null) {
            return item.get("value");
        }
        return null;
    }

    public static int dpToPx(float dp) {
        // Multiplies by display density and rounds; at density 2.0, 16dp gives 32px and 7.3dp
        // gives 15px.
        return Math.round(dp * App.getAppContext().getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(float px) {
        // Rounds to a whole number even though the return type is float; at density 2.0, 33px
        // gives 16.5 and returns 17.0.
        return Math.round(px / App.getAppContext().getResources().getDisplayMetrics().density);
    }

    public static boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device is treated as offline.
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return (
                    networkInfo != null &&
                            networkInfo.isConnected() &&
                            connectivityManager != null &&
                            connectivityManager.getActiveNetworkInfo() != null &&
                            connectivityManager.getActiveNetworkInfo().isAvailable()
            );
        }

        return false;
    }

    /**
     * Returns the MAC as lowercase hex, two characters per byte, or an empty string if the
     * encoding, key or algorithm name is rejected.
     */
    public static String hmacDigest(String msg, String keyString, String algo) {
        String digest = "";
        try {
            // The key is encoded as UTF-8 but the message below as ASCII, where Java replaces
            // non-ASCII characters with '?' before signing.
            SecretKeySpec key = new SecretKeySpec((keyString).getBytes("UTF-8"), algo);
            Mac mac = Mac.getInstance(algo);
            mac.init(key);

            byte[] bytes = mac.doFinal(msg.getBytes("ASCII"));

            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255 so toHexString never yields
                // a negative form like "ffffff9c".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                // Single-digit values are left-padded so each byte takes two characters: byte 0x0A
                // becomes "0a", not "a".
                if (hex.length() == 1) {
                    hash.append('0');
                }
                hash.append(hex);
            }
            digest = hash.toString();
            digest = digest.trim();

        } catch (UnsupportedEncodingException ignored) {

        } catch (InvalidKeyException ignored) {

        } catch (NoSuchAlgorithmException ignored) {

        }
        return digest;
    }

    /**
     * Joins URL-encoded values as key=value pairs separated by "&", with no separator after the
     * last pair; {a=1, b=2} yields "a=1&b=2" or "b=2&a=1", since HashMap iteration order is not
     * insertion order. An empty map returns an empty string.
     */
    public static String createParamsStringForHmacDigest(HashMap<String, String> params) {
        String postValues = "";
        int paramsSize = params.size();
        int i = 0;
        for (String key : params.keySet()) {
            String value = CustomURLEncoder.encode(params.get(key), "UTF-8");
            // The counter i detects the last key so the trailing "&" is left off.
            postValues += i != paramsSize - 1 ? key + "=" + value + "&" : key + "=" + value;
            i++;
        }
        return postValues;
    }

    public static boolean isLocationEnabled() {
        // From KitKat the single LOCATION_MODE setting decides; older versions count the device as
        // enabled when any provider is listed as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                // If the setting is missing the exception is ignored and the OFF default stays, so
                // the method returns false.
                locationMode = Settings.Secure.getInt(App.getAppContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException ignored) {
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = Settings.Secure.getString(App.getAppContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Returns null when the string is not a valid JSON object, which callers must tell apart from
     * an empty map meaning none of the tags were present.
     */
    public static HashMap<String, String> parseJsonObj(String string, String[] tags) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            return parseJsonObj(jsonObject, tags);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Copies only the listed tags that exist in the object; optString turns numbers, booleans and
     * nested values into their string form.
     */
    public static HashMap<String, String> parseJsonObj(JSONObject jsonObject, String[] tags) {
        HashMap<String, String> returnArr = new HashMap<>();
        for (String tag : tags) {
            if (jsonObject.has(tag)) {
                returnArr.put(tag, jsonObject.optString(tag));
            }
        }
        return returnArr;
    }

    /**
     * Always returns a list, never null: malformed JSON, no matches, or an element that is not an
     * object all give an empty list.
     */
    public static ArrayList<HashMap<String, String>> parseJsonArray(String string, String[] tags) {
        try {

            ArrayList<HashMap<String, String>> returnArr = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(string);

            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws for a non-object element, which lands in the catch and
                // discards items already collected.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> itemMap = parseJsonObj(jsonObject, tags);
                // Objects with none of the requested tags are left out, so output indexes may not
                // match the JSON array indexes.
                if (!itemMap.isEmpty()) {
                    returnArr.add(itemMap);
                }
            }

            if (!returnArr.isEmpty()) {
                return returnArr;
            }
        } catch (JSONException ignored) {
        }

        return new ArrayList<>();
    }

    /**
     * Picks a decoder downsampling factor from the bounds stored in options, which must already be
     * filled by a bounds-only decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // If the image already fits within the requested size the factor stays 1 and it decodes at
        // full size.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // The smaller ratio is taken so neither side drops far below the request: 4000x3000
            // toward 1000x1000 gives width ratio 4 and height ratio 3, so 3 is returned and
            // decodes to about 1333x1000.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Swallows the IllegalStateException FragmentManager throws when a pop runs after the host
     * state was saved, so the pop is just skipped.
     */
    public static void popBackStackImmediate(FragmentManager fragmentManager) {
        try {
            fragmentManager.popBackStackImmediate();
        } catch (IllegalStateException ignored) {

        }
    }

    /**
     * Bundle for a promotion screen: the "isPromo" flag, a localized title and the raw HTML passed
     * in.
     */
    public static Bundle getPaymentBundle(String html) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPromo", true);
        bundle.putString("title", App.getAppContext().getString(R.string.promoteAd));
        bundle.putString("html", html);

        return bundle;
    }

    /**
     * Any "[" anywhere makes the whole string parse as a JSON array, throwing JSONException if it
     * is not one; otherwise the string becomes a single item, so "red" gives ["red"] and
     * "[\"a\",\"b\"]" gives ["a","b"].
     */
    public static ArrayList<String> convertArrayFromString(String arrayString) throws Exception {
        ArrayList<String> returnArray = new ArrayList<>();
        if (arrayString.contains("[")) {
            JSONArray jsonArray = new JSONArray(arrayString);

            for (int i = 0; i < jsonArray.length(); i++) {
                returnArray.add(jsonArray.getString(i));
            }
        } else {
            returnArray.add(arrayString);
        }

        return returnArray;
    }

    public static String generateTagFromString(String string) {
        // Each whitespace or punctuation character except the hyphen becomes "-", so "Hello,
        // World!" turns into "Hello--World-".
        String nowhitespace = Pattern.compile("[\\s\\p{Punct}&&[^-]]").matcher(string).replaceAll("-");
        // NFD splits accented letters into base letter plus combining mark, so the next step can
        // drop the mark and keep the base letter, as "Café" becoming "Cafe".
        String nowhitespace2 = Normalizer.normalize(nowhitespace, Normalizer.Form.NFD);
        // Removes everything except ASCII letters, digits, underscore and hyphen, including the
        // combining marks freed above.
        String slug = Pattern.compile("[^\\w_-]").matcher(nowhitespace2).replaceAll("");
        // Lowercases, collapses hyphen runs and trims hyphens at both ends: "Hello--World-" ends
        // as "hello-world".
        String finalGen = slug.toLowerCase(Locale.ENGLISH).replaceAll("-{2,}", "-").replaceAll("^-|-$", "");

        return finalGen;
    }

    @SuppressLint("RestrictedApi")
    public static View createLabel(Activity activity, String value) {
        // Returns null without an activity, so callers adding the view to a layout must check for
        // it.
        if (activity != null) {
            TextView label = new TextView(activity);
            label.setTextAppearance(activity, R.style.Text_AddAd_20);
            label.setText(value);
            label.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.grayText, null));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, dpToPx(16), 0, 0);
            label.setLayoutParams(params);
            label.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.white, null));
            label.setSingleLine();
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), 0);
            // The tag is the slug plus "label", e.g. "Price" gives "pricelabel", so the view can
            // be found again with findViewWithTag.
            label.setTag(Utils.generateTagFromString(value) + "label");

            return label;
        }

        return null;
    }

    public static String encodeFileToBase64(String filePath) throws IOException {
        byte[] bytes = Utils.getFileBytes(new File(filePath));
        // URL_SAFE uses '-' and '_' in place of '+' and '/'.
        return Base64.encodeToString(bytes, Base64.URL_SAFE);
    }

    public static byte[] getFileBytes(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);

        long fileSize = file.length();

        // The buffer is sized from the file length cast to int, so the file must fit in an
        // int-sized array.
        byte[] buffer = new byte[(int) fileSize];
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked, so the loop keeps filling from offset until the
        // buffer is full or the stream ends (read returns -1).
        while (offset < buffer.length
                && (numRead = inputStream.read(buffer, offset, buffer.length - offset)) >= 0) {
            offset += numRead;
        }
        // An early end of stream leaves the buffer short and raises IOException instead of
        // returning partial data.
        if (offset < buffer.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }
        inputStream.close();
        return buffer;
    }

    public static String getFileNameExtension(String name) {
        // Returns the text after the last dot: "photo.jpg" gives "jpg", "a.tar.gz" gives "gz", and
        // a name with no dot comes back whole.
        String[] fragments = name.split("\\.");
        return fragments[fragments.length - 1];
    }

    /**
     * Queries the media DATA column for the URI and returns the first row's value; the cursor is
     * closed in finally on both success and exception paths.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Dialog generateRenewDialog(final Context context) {
        // Returns null and shows nothing when UserUtils says no renewal is due.
        if(!UserUtils.shouldRenew()){
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

        // The context is cast to Activity for its inflater, so a non-Activity context throws
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        final View view = inflater.inflate(R.layout.renew_ads_dialog_layout, null);
        builder.setView(view);
        // Every control below ends by cancelling the dialog, so this listener is where renewal
        // state is recorded, whether the user renews or declines.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                UserUtils.setRenewFromApi(false);
                UserUtils.setRenewDate();
            }
        });

        Button renewButton = (Button) view.findViewById(R.id.renew_button);
        TextView optionTextView = (TextView) view.findViewById(R.id.option_text_view);
        ImageView closeDialogImageView = (ImageView) view.findViewById(R.id.close_dialog);

        final Dialog renewAdsDialog = builder.create();

        if (renewButton != null) {
            renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (renewAdsDialog != null) {
                        // The renew request starts and the dialog is cancelled at once without
                        // waiting; the outcome only shows as a toast on the given context.
                        App.mApiInstance.renewAllAds(new GenericCallback() {
                            @Override
                            public void success(Object data) {
                                Toast.makeText(context, context.getString(R.string.renew_all_ads_succesfull), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void failure(Exception exception) {
                                Toast.makeText(context, "A intervenit o eroare!", Toast.LENGTH_SHORT).show();
                            }
                        });

                        renewAdsDialog.cancel();
                    }
                }
            });
        }

        if (optionTextView != null) {
            optionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (renewAdsDialog != null) {
                        renewAdsDialog.cancel();
                    }
                }
            });
        }

        if (closeDialogImageView != null) {
            closeDialogImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (renewAdsDialog != null) {
                        renewAdsDialog.cancel();
                    }
                }
            });
        }


        // The window layout is set after show(), once the dialog window exists, so it takes the
        // full screen width.
        renewAdsDialog.show();

        Window window = renewAdsDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return renewAdsDialog;
    }

    /**
     * The result comes back to this fragment's onActivityResult under requestCode; the ad id
     * travels as the "deactivate_ad_id" extra.
     */
    public static void showInactiveAdActivity(Fragment fragment, String adId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), DeactivateAdReasonsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("deactivate_ad_id", adId);
        intent.putExtras(bundle);

        fragment.startActivityForResult(intent, requestCode);
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Any installed package resolves; NameNotFoundException means it is absent and maps to
            // false.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page for a package, first through the market scheme and, if no app handles
     * it, through the web URL with the same flags; the event is tracked before either attempt.
     */
    public static void openLocalAdInGooglePlay(Context context, String localPackage, int... intentFlags) {
        Tracker.getTracker().trackEvent("Detalii anunt", "Download app");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + localPackage));
        // Callers from a non-Activity context pass FLAG_ACTIVITY_NEW_TASK here, since Android
        // requires it to start an activity outside an activity.
        if (intentFlags != null) {
            for (int intentFlag : intentFlags)
                intent.addFlags(intentFlag);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + localPackage));
            context.startActivity(intent);
        }
    }

    public static void sendMessage(final Context context,
                                   Ad currentAd,
                                   EditText emailEditText,
                                   final EditText messageEditText,
                                   final View sendButton,
                                   @Nullable GenericCallback<Void> callback) {
        if (context == null) {
            return;
        }

        // The button is disabled up front and re-enabled on every path, so a failed send can be
        // retried.
        setLoadingForSendingMessage(context, true, sendButton);

        // Both fields are validated so all errors show at once; emailEditText reports empty and
        // malformed addresses separately.
        String emailAdress = emailEditText.getText().toString();
        String message = messageEditText.getText().toString();

        boolean checkData = true;

        if (emailAdress.isEmpty()) {
            emailEditText.setError(context.getString(R.string.email_required));
            checkData = false;
        } else if (!Utils.isEmailValid(emailAdress)) {
            emailEditText.setError(context.getString(R.string.invalid_field_a, context.getString(R.string.theEmail)));
            checkData = false;
        } else {
            emailEditText.setError(null);
        }

        // A message of fewer than 5 characters is rejected; the count is passed as text to fill
        // the error string.
        if (message.length() < 5) {
            messageEditText.setError(context.getString(R.string.min_chars_field_validation, context.getString(R.string.theMessage), "5"));
            checkData = false;
        }

        if (checkData) {
            ReportsTracker.reportWithConversion(App.getAppContext());
            Tracker.getTracker().trackEvent("Trimite mesaj", "Trimite");

            HashMap<String, String> params = new HashMap<>();
            params.put("email", emailAdress);
            params.put("message", message);
            // currentAd must be non-null once validation passes, since its id is read here.
            params.put("ad_id", currentAd.getId());

            App.mApiInstance.sendMessage(params, new GenericCallback<String>() {
                @Override
                public void success(String string) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        String status = jsonObject.optString("status");
                        String messageError = jsonObject.optString("message_error");

                        // Only status "done" counts as success; then the message field is cleared
                        // but the email is kept.
                        if (status.equals("done")) {
                            setLoadingForSendingMessage(context, false, sendButton);
                            messageEditText.setText("");
                            Toast.makeText(App.getAppContext(), R.string.successSendEmail, Toast.LENGTH_LONG).show();
                            if (callback != null) {
                                callback.success(null);
                            }
                        } else {
                            setLoadingForSendingMessage(context, false, sendButton);
                            // An empty message_error gives no toast, but the callback still
                            // receives a failure carrying that empty text.
                            if (!messageError.isEmpty()) {
                                Toast.makeText(App.getAppContext(), messageError, Toast.LENGTH_LONG).show();
                            }
                            if (callback != null) {
                                callback.failure(new Exception(messageError));
                            }
                        }

                    } catch (JSONException e) {
                        setLoadingForSendingMessage(context, false, sendButton);
                        Toast.makeText(App.getAppContext(), R.string.errorSendMessage, Toast.LENGTH_LONG).show();
                        if (callback != null) {
                            callback.failure(e);
                        }
                    }

                }

                @Override
                public void failure(Exception exception) {
                    setLoadingForSendingMessage(context, false, sendButton);
                    Toast.makeText(App.getAppContext(), R.string.errorSendMessage, Toast.LENGTH_LONG).show();
                    if (callback != null) {
                        callback.failure(exception);
                    }
                }
            });
        } else {
            setLoadingForSendingMessage(context, false, sendButton);
        }
    }

    /**
     * Enables the button exactly when isSending is false.
     */
    public static void setLoadingForSendingMessage(final Context context, boolean isSending, View button) {
        if (isSending) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }

    }

    /**
     * Returns null when the context is null or the drawable is not found; otherwise the drawable
     * is tinted.
     */
    public static Drawable changeIconColor(Context context, int drawableResId, int colorResId) {
        Drawable drawable = null;
        if(context != null) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), drawableResId, null);
        }

        if (drawable != null) {
            int color = ResourcesCompat.getColor(context.getResources(), colorResId, null);
            // SRC_IN paints the color only where the drawable has pixels, keeping its shape and
            // transparency.
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }

        return drawable;
    }

    /**
     * Checks only whether the app's own manifest requests the permission, not whether the user has
     * granted it.
     */
    public static boolean hasPermissionInManifest(Context context, String permissionName) {
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Joins "android", the version name and a string resource into one string, with no hashing
     * done here.
     */
    public static String generateAuthHash() {
        String hashPart = "android" + Api.getVersionName();
        hashPart += App.getAppContext().getString(R.string.pbk);

        return hashPart;
    }

    public static boolean checkPermissions(Fragment fragment, int requestValue, String[] permissions) {
        // Null fragment, detached fragment or no permissions returns false without asking the
        // user.
        if (fragment == null || fragment.getActivity() == null || permissions == null || permissions.length == 0) return false;

        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        // If any permission is missing the whole array is requested, including ones already
        // granted; the answer arrives in the fragment's onRequestPermissionsResult under
        // requestValue.
        if (!granted) {
            fragment.requestPermissions(
                    permissions,
                    requestValue
            );
            return false;
        } else {
            return true;
        }
    }

    public static void startApplicationWithPackageName(Context context, String packagename) {
        PackageManager manager = context.getPackageManager();
        // getLaunchIntentForPackage gives null for a package with no launcher activity, so callers
        // should check isPackageInstalled first.
        Intent intent = manager.getLaunchIntentForPackage(packagename);
        context.startActivity(intent);
    }

    public static ArrayList<CrossApp> getCrossApps(Context context) {
        // Returns the Constants.CROSS_APPS list itself, not a copy.
        return Constants.CROSS_APPS;
    }

    public static void showRequireUpdateNotification(Activity activity) {
        if(activity == null) {
            return;
        }

        // The current activity is finished before the update screen starts, and the preference is
        // written after the launch.
        Intent intent = new Intent(activity, CriticalUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(intent);
        SharedPreferencesUtils.getInstance(App.getAppContext().getApplicationContext()).setDisableRequiredUpdate(true);
    }

    public static Snackbar getAvailableNewUpdateNotificationSnackbar(Activity activity, View utilView) {
        if(activity == null || utilView == null) {
            return null;
        }

        Snackbar snackbar =  Snackbar.make(utilView, activity.getString(R.string.update_notification_text), BaseTransientBottomBar.LENGTH_INDEFINITE);
        // Only a swipe stores the preference that turns the update prompt off; dismissal by the
        // action or other events leaves it on.
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);

                // disable snackbar after dismiss with swipe
                if(event == DISMISS_EVENT_SWIPE) {
                    SharedPreferencesUtils.getInstance(App.getAppContext()).setDisableAvailableNewUpdate(true);
                }
            }
        });

        snackbar.setAction(activity.getString(R.string.update_app_notification_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app's own store page from the application context, which is why
                // FLAG_ACTIVITY_NEW_TASK is passed.
                Utils.openLocalAdInGooglePlay(App.getAppContext(), App.getAppContext().getPackageName(), Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });

        return snackbar;
    }


    /**
     * Same market-then-web fallback as openLocalAdInGooglePlay, without tracking or extra flags; a
     * null context does nothing.
     */
    public static void openPlayForRating(Context context) {
        if (context != null) {
            Intent goToPlay = new Intent(Intent.ACTION_VIEW);
            goToPlay.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            try {
                context.startActivity(goToPlay);
            } catch (ActivityNotFoundException e) {
                goToPlay.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                context.startActivity(goToPlay);
            }
        }
    }

    public static boolean canLoadMoreWithPagination(int currentPage, int totalResults, int adsPerPage) {
        // Pages are counted from 1: 45 results at 20 per page gives ceil(2.25) = 3, so page 2 may
        // load more and page 3 may not. With adsPerPage 0 and some results the float division
        // gives infinity, which casts to Integer.MAX_VALUE and always allows more.
        int pageLimit = (int) Math.ceil((float) totalResults / (float) adsPerPage);
        System.out.println("LOAD MORE: currentPage - " + currentPage + ", total results - " + totalResults + ", ads per page = " + adsPerPage + ", page limit - " + pageLimit);
        return currentPage < pageLimit;
    }

    /**
     * Takes a timestamp in seconds and formats it with English month and day names; a non-numeric
     * string throws NumberFormatException, while null or empty returns "".
     */
    public static String generateDateFromTimestamp(String timestamp, String dateFormat) {
        if(timestamp == null || timestamp.isEmpty()) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        // Seconds are multiplied by 1000 because SimpleDateFormat formats milliseconds; "86400"
        // with "yyyy-MM-dd" gives 1970-01-02 when the default zone is UTC.
        return  sdf.format(Long.parseLong(timestamp) * 1000);
    }

    /**
     * Swaps a URLSpan for a ClickableSpan on the same range and flags, so a tap opens
     * ParseDeepLinkingActivity with the URL as data and extras.
     */
    private static void makeLinkClickable(final Context context, SpannableStringBuilder strBuilder, final URLSpan span, final int titleRes) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", span.getURL());
                bundle.putInt("title", titleRes);

                Intent intent = new Intent(context, ParseDeepLinkingActivity.class);
                intent.setData(Uri.parse(span.getURL()));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The URLSpan is removed after the new span is set, so the link no longer triggers
        // URLSpan's own URL opening.
        strBuilder.removeSpan(span);
    }

    public static void setTextViewHTML(Context context, TextView text, String html, int titleRes) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Spans are collected before the loop because makeLinkClickable edits the span set on the
        // same builder.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(context, strBuilder, span, titleRes);
        }
        text.setText(strBuilder);
    }
}
