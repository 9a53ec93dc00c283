/*
 * Shared test helper that starts one in-process backend per JVM, points the app's API, upload and
 * video URLs at it through system properties, and then drives the app the way a user would. Tests
 * call start, or a helper that calls it, before anything else. waitFor pumps Robolectric's main
 * looper so that responses delivered on the main thread get run. settle, login and the sync
 * helpers are all built on waitFor. The remaining static methods walk an activity's view tree to
 * read its visible texts, find a text view by its exact text and climb to a clickable ancestor.
 */
package ro.cylavel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ro.cylavel.backend.Backend;

/** Starts the backend replacement on a free loopback port and points the app at it. */
public final class LocalBackend {
    /**
     * Kept for the whole JVM so that every test class shares one server and the URL properties
     * keep pointing at it; it is only assigned inside the synchronized start.
     */
    private static Backend backend;

    private LocalBackend() {
    }

    public static synchronized Backend start() {
        if (backend == null) {
            // Port 0 lets the OS pick a free port; the port actually used is known only through
            // the URLs the backend reports.
            backend = Backend.start(0);
            // These properties are set only on the first start, so a test that changes one must
            // put it back itself.
            System.setProperty("cylavel.api.url", backend.baseUrl());
            System.setProperty("cylavel.upload.url", backend.uploadUrl());
            System.setProperty("cylavel.video.url", backend.hostUrl() + "/video/");
        }
        return backend;
    }

    /** Runs the main looper (Volley delivers there) until the condition holds, for 30 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, so a condition still false after 30000 ms fails the
        // test instead of hanging it.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Runs the work posted to the main looper; without this step, callbacks delivered
            // there never run and the condition can never change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background network threads time to progress between looper
                // passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass after the condition holds runs any work that the satisfying callback
        // posted in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the requests in flight finish: runs the main looper for a second. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // Reuses waitFor's loop with a condition that becomes true after one second, so the looper
        // keeps being idled the whole time and the 30 s limit is never reached.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Logs in through the app's own form (AuthenticationActivity), as a user does. */
    public static void login(String email, String password) {
        start();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) {
            // Robolectric gives each test a new Application; Firebase (which logging in asks for a
            // device token) is set up from the app's resources as its init provider does.
            com.google.firebase.FirebaseApp.initializeApp(app);
        }
        // UserUtils keeps the first test's preferences, so an earlier test's user is still stored
        // and the form would close at once, its answer coming later; log that user out first.
        ro.cylavel.profile.data.utils.UserUtils.logoutUser();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the form is filled.
        android.app.Activity auth = org.robolectric.Robolectric.buildActivity(
                ro.cylavel.authentication.ui.activities.AuthenticationActivity.class).setup().get();
        ((TextView) auth.findViewById(ro.cylavel.R.id.email2)).setText(email);
        ((TextView) auth.findViewById(ro.cylavel.R.id.password2)).setText(password);
        // Success is seen only through isAuthenticated, so wrong credentials surface as waitFor's
        // timeout rather than as an error.
        auth.findViewById(ro.cylavel.R.id.auth).performClick();
        waitFor(ro.cylavel.profile.data.utils.UserUtils::isAuthenticated);
    }

    /** Fills Room's counties and cities through the app's own sync tasks (the splash starts them). */
    public static void syncLocations() {
        start();
        ro.cylavel.utilities.sync.BaseSyncTask counties = new ro.cylavel.utilities.sync.SyncCountiesTask();
        ro.cylavel.utilities.sync.BaseSyncTask cities = new ro.cylavel.utilities.sync.SyncCitiesTask();
        // Both tasks run at once, and waitFor returns only when each reports synced, in whatever
        // order they finish.
        counties.execute();
        cities.execute();
        waitFor(() -> counties.isSynced() && cities.isSynced());
    }

    /** Syncs the categories into the app's database, as the splash screen does. */
    public static void syncCategories() {
        start();
        ro.cylavel.utilities.sync.SyncCategoriesTask categories = new ro.cylavel.utilities.sync.SyncCategoriesTask();
        categories.execute();
        waitFor(categories::isSynced);
    }

    /** The texts of the visible text views of the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so returning here also skips all of
        // its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones dropped; for example "  Cluj " is recorded as
            // "Cluj", and "   " is not recorded at all.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first in index order, which gives the list its layout
            // order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first text view in the tree of view that shows exactly text, or null. */
    public static View find(View view, String text) {
        // Unlike collect, this ignores visibility and compares the untrimmed text exactly;
        // contentEquals accepts the CharSequence that getText returns.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first: the first match in child order wins over any later sibling.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view or its nearest parent that takes clicks. */
    public static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }
}
