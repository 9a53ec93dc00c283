// Stand-in for com.google.android.gms.ads.LoadAdError (AdMob, not served here).
package com.google.android.gms.ads;

/** Why an ad did not load. */
public final class LoadAdError {

    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
