// Stand-in for com.google.android.gms.ads.AdView (AdMob, not served here). There is no ad network
// in this build: every load fails, reported to the listener as AdMob reports a load with no ad.
// Inflatable from XML (no ads: attributes are read; set the size and unit id in code).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        // AdMob throws IllegalStateException on a second call; this stub replaces the size.
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports the failure on the main thread, after the call returns, like a network answer. */
    public void loadAd(AdRequest request) {
        // AdMob throws if size or unit id is unset; here null enters the message.
        post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError("No ad network for unit " + adUnitId + " (" + adSize + ")"));
            }
        });
    }

    /** No ad is shown, so there is no refresh to resume or pause. */
    public void resume() {
    }

    public void pause() {
    }

    /** A destroyed view reports nothing more. */
    public void destroy() {
        adListener = null;
    }
}
