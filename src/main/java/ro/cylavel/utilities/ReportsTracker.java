/*
 * Logs one analytics event under a fixed name.
 */
package ro.cylavel.utilities;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Conversion tracking: reports a conversion (an ad posted, a message sent) to analytics.
 */
public class ReportsTracker {
    static final String CONVERSION_EVENT = "conversion";

    public static void reportWithConversion(Context context) {
        // A null bundle logs the event with no parameters.
        FirebaseAnalytics.getInstance(context).logEvent(CONVERSION_EVENT, null);
    }
}
