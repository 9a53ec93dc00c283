/*
 * A serializable description of another app, holding its title, subtitle, package name and an icon
 * given either as a URL or as a drawable resource id. The package name drives its behaviour: it is
 * checked for installation to choose a status label, and it is used through Utils to start the app
 * or open its store page.
 */
package ro.cylavel.crossapps.data.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.io.Serializable;

import ro.cylavel.utilities.Utils;

public class CrossApp implements Serializable {
    private String mTitle;
    private String mPackageName;
    private String mIconUrl;
    /**
     * -1 marks that no drawable resource is set, and getIconDrawable returns null in that case.
     */
    private int mIconRes;
    private String mSubtitle;

    public CrossApp() {
        mTitle = "";
        mPackageName = "";
        mIconUrl = "";
        mIconUrl = "";
        mSubtitle = "";
        mIconRes = -1;
    }

    /**
     * mIconRes is set to -1 here, so getIconDrawable returns null.
     */
    public CrossApp(String title, String packageName, String subtitle, String iconUrl) {
        this.mTitle = title;
        this.mPackageName = packageName;
        this.mSubtitle = subtitle;
        this.mIconUrl = iconUrl;
        this.mIconRes = -1;
    }

    /**
     * Use this constructor for an icon bundled as a resource; getIconDrawable then loads it.
     */
    public CrossApp(String title, String packageName, String subtitle, int iconRes) {
        this.mTitle = title;
        this.mPackageName = packageName;
        this.mSubtitle = subtitle;
        this.mIconRes = iconRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setSubtitle(String subtitle) { this.mSubtitle = subtitle; }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public Drawable getIconDrawable(Context context) {
        if (mIconRes != -1) {
            return ResourcesCompat.getDrawable(context.getResources(), mIconRes, null);
        } else {
            return null;
        }
    }

    /**
     * The label depends only on whether the package is installed on the device. Both strings are
     * fixed here rather than read from resources.
     */
    public String getStatus(Context context) {
        if (Utils.isPackageInstalled(context, mPackageName)) {
            return "Deschide";
        } else {
            return "Descarca";
        }
    }

    public boolean isCrossAppInstalled(Context context) {
        return Utils.isPackageInstalled(context, mPackageName);
    }

    public void setIconRes(int iconRes) {
        this.mIconRes = iconRes;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void openCrossAppInPlay(Context context) {
        // An empty package name shows a short toast and returns instead of asking Utils to open a
        // store page.
        if (mPackageName.isEmpty()) {
            Toast.makeText(context, "A intervenit o problema!", Toast.LENGTH_SHORT).show();
            return;
        }
        Utils.openLocalAdInGooglePlay(context, mPackageName);
    }

    public void startCrossApp(Context context) {
        // Unlike openCrossAppInPlay, the package name goes to Utils without an empty check.
        Utils.startApplicationWithPackageName(context, mPackageName);
    }
}
