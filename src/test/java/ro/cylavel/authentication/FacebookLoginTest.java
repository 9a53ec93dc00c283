/*
 * Runs the real Facebook SDK login from the gate while the test plays the host's side. A JVM-wide
 * URL handler answers Graph API requests with canned JSON, and FacebookActivity's answer is built
 * through the SDK's own result factory and delivered to the gate. facebookLogin sets the Graph
 * "/me" body, opens the gate, triggers the Facebook button and returns the gate once the token
 * result is delivered. The test runs that path twice: once without an email, which must be refused
 * without any request, and once with one, which must create and log in the user.
 */
package ro.cylavel.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity;
import ro.cylavel.backend.State;
import ro.cylavel.profile.data.utils.UserUtils;
import ro.cylavel.testing.LocalBackend;

/** Facebook login through the real SDK; the host's part (Facebook's login screen, graph.facebook.com) is played here. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * The body returned for the "/me" path. It is static because the URL handler is installed once
     * per JVM, and facebookLogin sets it before each login.
     */
    private static String graphMe;

    static {
        // A JVM accepts only one URL stream handler factory, and a second call throws, so it is
        // installed in the static initializer. Returning null for other protocols leaves them on
        // the default handlers, and any https host other than the Graph host fails with an
        // IOException, so no real network call goes out.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) throws IOException {
                if (!"graph.facebook.com".equals(url.getHost())) throw new IOException("offline: " + url);
                return new HttpURLConnection(url) {
                    public void connect() { }
                    public void disconnect() { }
                    public boolean usingProxy() { return false; }
                    public int getResponseCode() { return 200; }
                    public OutputStream getOutputStream() { return new ByteArrayOutputStream(); }
                    // Only paths ending in "/me" get graphMe; every other Graph request gets an
                    // empty JSON object. The response code is always 200.
                    public InputStream getInputStream() { return new ByteArrayInputStream((url.getPath().endsWith("/me") ? graphMe : "{}").getBytes()); }
                };
            }
        });
    }

    /** The gate's facebook_login starts FacebookActivity, which answers with a token. */
    private static ChooseAuthenticationActivity facebookLogin(String me) throws Exception {
        LocalBackend.start();
        // FirebaseApp is initialized only when no app exists yet, because both logins in the test
        // pass through here.
        if (com.google.firebase.FirebaseApp.getApps(App.getAppContext()).isEmpty()) com.google.firebase.FirebaseApp.initializeApp(App.getAppContext());
        UserUtils.logoutUser();
        graphMe = me;
        ChooseAuthenticationActivity gate = Robolectric.buildActivity(ChooseAuthenticationActivity.class).setup().get();
        gate.findViewById(R.id.authBtn).performClick();
        gate.findViewById(R.id.facebook_login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // The login request the SDK placed in the started intent is read back so the result can be
        // built for that same request. The token uses the app id from resources and expires one
        // hour ahead (3,600,000 ms).
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", gate.getString(R.string.facebook_app_id), "fb-777", Arrays.asList("email"),
                null, null, null, new Date(System.currentTimeMillis() + 3600000L), null, null);
        // createTokenResult is reached by reflection with setAccessible. Its parameter type is
        // taken from the request object's runtime class.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        shadowOf(gate).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
        return gate;
    }

    /** Job: the Graph's id, name and email reach social-login, which creates and logs in the user; no email, no request. */
    @Test
    public void facebookLoginCreatesAndLogsInTheUser() throws Exception {
        State state = LocalBackend.start().state();
        int users = state.users.size();
        ChooseAuthenticationActivity refused = facebookLogin("{\"id\":\"fb-888\",\"name\":\"Fara Email\"}");
        LocalBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(refused.getString(R.string.error_facebook_email_permission), ShadowToast.getTextOfLatestToast());
        // settle lets any pending work run before the checks, so a late request that created a
        // user or finished the gate would still be caught.
        LocalBackend.settle();
        assertTrue(users == state.users.size() && !refused.isFinishing() && !UserUtils.isAuthenticated());

        ChooseAuthenticationActivity gate = facebookLogin("{\"id\":\"fb-777\",\"name\":\"Ioana Radu\",\"email\":\"ioana.radu@example.ro\"}");
        LocalBackend.waitFor(gate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        assertEquals("ioana.radu@example.ro", UserUtils.getUserEmail());
        State.User user = state.userByEmail("ioana.radu@example.ro");
        // The photo is expected to be the Graph picture address built from the Facebook id, and
        // the id, name and photo are compared in one string.
        assertEquals("fb-777 Ioana Radu https://graph.facebook.com/fb-777/picture?type=large", user.fbId + " " + user.name + " " + user.photo);
        assertTrue(state.sessions.containsValue(user.id));
    }
}
