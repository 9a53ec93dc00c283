/*
 * Acts on a paywall response after an ad action. It decides whether payment happens in this app,
 * in another installed sibling app or on a web page, starts the matching screens with one shared
 * bundle of extras, and then closes the calling activity. The paywall's app code picks the target
 * package, and a target equal to the running package is handled locally. Nothing is launched when
 * the action is null, but the activity is still finished.
 */
package ro.cylavel.promotion.data.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.AddAdSuccessActivity;
import ro.cylavel.promotion.data.models.PayWall;
import ro.cylavel.promotion.ui.activities.PromoStepTwoActivity;
import ro.cylavel.utilities.Utils;

public class PayWallUtils {
    public static void processPayWall(PayWall payWall, Activity activity, String mAdDetails, String mAction) {
        // Returns without finishing the activity when either argument is null.
        if (payWall == null || activity == null) {
            return;
        }

        // aplicatia in care se face plata; gol daca este aplicatia curenta
        String appTitle = "";
        String appPackageName = "";
        // Codes 1 to 4 each name a package. The title and package are filled only when that
        // package differs from the running one, so an empty package name means paying here. Any
        // other code also leaves both empty and takes the local path.
        switch (payWall.getApp()) {
            case 1:
                if (!App.getAppContext().getPackageName().equals("ro.cylavel")) {
                    appTitle = App.getAppContext().getString(R.string.ljm_app_name);
                    appPackageName = "ro.cylavel";
                }
                break;
            case 2:
                if (!App.getAppContext().getPackageName().equals("ro.homezz")) {
                    appTitle = App.getAppContext().getString(R.string.homezz_app_name);
                    appPackageName = "ro.homezz";
                }
                break;
            case 3:
                if (!App.getAppContext().getPackageName().equals("ro.carzz")) {
                    appTitle = App.getAppContext().getString(R.string.carzz_app_name);
                    appPackageName = "ro.carzz";
                }
                break;
            case 4:
                if (!App.getAppContext().getPackageName().equals("ro.jobzz")) {
                    appTitle = App.getAppContext().getString(R.string.jobzz_app_name);
                    appPackageName = "ro.jobzz";
                }
                break;
        }

        // Every screen started below receives the same extras, including the other app's activity,
        // so both sides read the same keys.
        Bundle b = new Bundle();
        b.putSerializable("paywall", payWall.getValues());
        b.putBoolean("has_paywall", true);
        b.putString("paywall_app_title", appTitle);
        b.putString("ad_id", String.valueOf(payWall.getAdId()));
        b.putString("category_id", payWall.getCategoryId());
        b.putString("ad_details", mAdDetails);
        b.putString("action", mAction);

        if (mAction != null) {
            if (appPackageName.isEmpty()) {
                Intent promoStepTwoActivityIntent = new Intent(activity, PromoStepTwoActivity.class);
                promoStepTwoActivityIntent.setAction(mAction);
                promoStepTwoActivityIntent.putExtras(b);
                activity.startActivity(promoStepTwoActivityIntent);
            } else {
                // When the target is installed, the success screen opens here first. The target
                // app's own PromoStepTwoActivity is then opened by explicit component, reusing
                // this app's class name. If the target has no launch intent, only the success
                // screen appears.
                if (Utils.isPackageInstalled(activity, appPackageName)) {
                    Intent intentAddAdSuccess = new Intent(activity, AddAdSuccessActivity.class);
                    intentAddAdSuccess.putExtras(b);

                    activity.startActivity(intentAddAdSuccess);

                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appPackageName);

                    if (intent != null) {
                        intent.setComponent(new ComponentName(appPackageName, PromoStepTwoActivity.class.getName()));
                        intent.putExtras(b);
                        intent.setAction(mAction);
                        activity.startActivity(intent);
                    }
                } else {
                    // When the target is not installed, the payment URL opens after the success
                    // screen in whatever handles ACTION_VIEW for it.
                    Intent intentAddAdSuccess = new Intent(activity, AddAdSuccessActivity.class);
                    intentAddAdSuccess.putExtras(b);

                    activity.startActivity(intentAddAdSuccess);

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(payWall.getPaymentUrl()));
                    activity.startActivity(i);
                }
            }
        }

        // Runs for every non-null paywall and activity, even when no screen was started.
        activity.finish();
    }
}
