// Stand-in for com.google.android.gms.ads.AdRequest (AdMob, not served here).
package com.google.android.gms.ads;

/** A request for one ad; the app adds no targeting, so it carries nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
