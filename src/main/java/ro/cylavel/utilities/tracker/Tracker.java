/*
 * Reports screen views and events to both Firebase Analytics and Google Analytics through one
 * lazily created shared instance. The private constructor gets both clients from the application
 * context returned by App.getAppContext(), so that context must exist before the first getTracker
 * call. Every public method sends the same hit to both backends. The action becomes the Firebase
 * event name, and category and label, where given, go along as event parameters.
 */
package ro.cylavel.utilities.tracker;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import ro.cylavel.App;
import ro.cylavel.R;

public class Tracker {

    private static Tracker mInstance;
    private static com.google.android.gms.analytics.Tracker googleTracker;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static Tracker getTracker() {
        if (mInstance == null) {
            mInstance = new Tracker();
        }
        return mInstance;
    }

    private Tracker() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(App.getAppContext());
        googleTracker = GoogleAnalytics.getInstance(App.getAppContext()).newTracker(R.xml.global_tracker);
    }

    /**
     * A null activity sends nothing to either backend.
     */
    public void trackPage(Activity activity, String label) {
        if (activity != null) {
            firebaseAnalytics.setCurrentScreen(activity, label, null);
            // The screen name is set on the Google tracker before the screen view is built, so
            // this hit and later hits from the tracker carry it.
            googleTracker.setScreenName(label);
            googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void trackEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("label", label);
        firebaseAnalytics.logEvent(action, params);

        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }


    public void trackEvent(String category, String action) {
        Bundle params = new Bundle();
        params.putString("category", category);
        firebaseAnalytics.logEvent(action, params);

        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Sends only the event key, with no category, no label and no Firebase parameters.
     */
    public void trackEvent(TrackerEvent trackerEvent) {
        Map<String, String> eventMap = new HitBuilders.EventBuilder().setAction(trackerEvent.getKey()).build();
        googleTracker.send(eventMap);
        firebaseAnalytics.logEvent(trackerEvent.getKey(), null);
    }

    public void trackCategoryTapEvent(String slug, boolean isChild) {
        String action = isChild ? "tap_sc" : "tap";
        // For example, slug "home-garden" with isChild true gives "tap_sc_home_garden"; slug must
        // not be null.
        String catSlug = action + "_" + slug.replace('-', '_');
        Map<String, String> eventMap = new HitBuilders.EventBuilder().setAction(catSlug).build();
        googleTracker.send(eventMap);
        firebaseAnalytics.logEvent(catSlug, null);
    }

}
