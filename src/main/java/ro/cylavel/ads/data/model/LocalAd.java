/*
 * One of two kinds of house ad, set by the constructor that is used: a drawable resource with an
 * empty image URL, or a remote image with drawable 0 and a web-view flag. hasRemoteImage tells the
 * two kinds apart by whether the image URL is empty.
 */
package ro.cylavel.ads.data.model;

/**
 * A house ad: either a bundled drawable or a remote image (optionally shown in a web view),
 * opening adUrl when tapped.
 */
public class LocalAd {

    private final String adUrl;
    private final String imageUrl;
    private final int drawable;
    private final boolean showInWebView;

    public LocalAd(String adUrl, int drawableRes) {
        this.adUrl = adUrl;
        // An empty URL, and not null, so hasRemoteImage returns false without a null check.
        this.imageUrl = "";
        this.drawable = drawableRes;
        this.showInWebView = false;
    }

    public LocalAd(String adUrl, String imageUrl, boolean showInWebView) {
        this.adUrl = adUrl;
        // A null URL is stored as "", so an ad built with a null image counts as having no remote
        // image.
        this.imageUrl = imageUrl == null ? "" : imageUrl;
        // 0 means that no drawable resource is set.
        this.drawable = 0;
        this.showInWebView = showInWebView;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getDrawable() {
        return drawable;
    }

    public boolean showAdInWebView() {
        return showInWebView;
    }

    public boolean hasRemoteImage() {
        return !imageUrl.isEmpty();
    }
}
