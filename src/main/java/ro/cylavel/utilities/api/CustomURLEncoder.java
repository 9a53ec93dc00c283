/*
 * Wrapper around URLEncoder.encode that has no checked exception.
 */
package ro.cylavel.utilities.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CustomURLEncoder {

    /**
     * URL-encodes without a checked exception; an unknown charset leaves the value as it is.
     */
    public static String encode(String value, String charset) {
        try {
            // Form encoding, so spaces become "+": "a b&c" in UTF-8 gives "a+b%26c".
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }
}
