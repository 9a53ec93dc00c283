/*
 * Produces a request hash from the current time and an app version string. generateXHash takes the
 * Unix time in seconds and signs it, joined with the dot-free version, using HMAC-SHA256 and a key
 * read from string resources. It then splices the Base64 form of the timestamp into that hash at
 * an offset derived from the version's digits. The session token is stored separately in shared
 * preferences under "token".
 */
package ro.cylavel.utilities.api;

import android.util.Base64;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.sharedprefs.SharedPreferencesUtils;

public class ApiSecurity {

    public static final String KEY = "key";
    public static final String TOKEN_KEY = "token";

    public static String getSessionToken() {
        return SharedPreferencesUtils.getInstance(App.getAppContext()).getString(TOKEN_KEY);
    }

    public static void setSessionToken(String tokenSession) {
        SharedPreferencesUtils.getInstance(App.getAppContext()).putString(TOKEN_KEY, tokenSession);
    }

    public static final int STATUS_UNAUTHORIZED = 401;

    //--------------------------------------------------------------------------------------------------------------------------------------
    //hashes

    public static String generateXHash(String lmVersion) {
        final String timestamp = generateTimestamp();
        // Android Base64 without NO_WRAP ends its output with a newline. A 10-digit seconds
        // timestamp is 10 bytes, which leaves one byte over, so the output ends in "==\n" and that
        // tail is stripped here.
        final String base64TimeStamp = Base64.encodeToString(timestamp.getBytes(), Base64.URL_SAFE).replace("==\n", "");
        final String timestampHash = Utils.hmacDigest(generateHashBody(timestamp, lmVersion), App.getAppContext().getString(R.string.prvk), "HmacSHA256");
        return generateFinalHash(base64TimeStamp, timestampHash, lmVersion);
    }


    private static String generateHashBody(String currentTimestamp, String lmVersion) {
       return currentTimestamp.concat(lmVersion.replace(".",""));
    }

    private static String generateTimestamp() {
        return Long.valueOf(System.currentTimeMillis() / 1000).toString();
    }

    private static String generateFinalHash(String base64Timestamp, String timestampHash, String lmVersion) {
        char[] chars = lmVersion.toCharArray();
        int total = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != '.') {
                total += Character.getNumericValue(chars[i]);
            }
        }
        // Example: version "1.2.3" sums to 6, so six hash characters come first, then the
        // timestamp, then the rest. Version "2.3.4" sums to 9, giving position 0, so the timestamp
        // leads.
        final int position = total % 9;
        // Character.getNumericValue gives -1 for characters with no numeric value, so the total
        // can go negative, and a negative position yields an empty string.
        if (position < 0 || position >= timestampHash.length()) {
            return "";
        }
        final String startHash = timestampHash.subSequence(0, position).toString();
        final String endHash = timestampHash.subSequence(position, timestampHash.length()).toString();
        return startHash.concat(base64Timestamp).concat(endHash);
    }

}
