// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics, not served here).
package com.google.android.gms.analytics;

import android.content.Context;

/** One per process; hands out trackers. */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker's XML configuration (tracking id) is not read: hits go nowhere but the log. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
