// Stand-in for com.google.android.gms.ads.AdSize (AdMob, not served here).
package com.google.android.gms.ads;

/** An ad slot's size in dp. */
public final class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
