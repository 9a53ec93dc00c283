// Stand-in for com.google.android.gms.ads.AdListener (AdMob, not served here).
package com.google.android.gms.ads;

/** Callbacks of an AdView; each does nothing unless overridden. */
public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
