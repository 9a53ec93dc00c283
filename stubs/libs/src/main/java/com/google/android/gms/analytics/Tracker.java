// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics, not served here).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Adds the current screen to each hit and, having no service to send it to, logs it. */
public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.d("GAv4", "hit " + hit);
    }
}
