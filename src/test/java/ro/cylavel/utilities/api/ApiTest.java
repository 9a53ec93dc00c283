/*
 * Exercises the app's shared Api instance against the local backend. A first call obtains a
 * session token that the server knows. After the server forgets every session, a later call is
 * still answered and a different token is stored. A key request sent to an unreachable address
 * reaches the caller's failure callback. getApiParams lays fixed common values over the caller's
 * map.
 */
package ro.cylavel.utilities.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.cylavel.App;
import ro.cylavel.backend.Backend;
import ro.cylavel.testing.LocalBackend;
import ro.cylavel.utilities.api.interfaces.GenericCallback;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * Makes one request through App.mApiInstance and pumps the looper until the callback fills the
     * one-slot array; a failure is returned as the literal "failure", so tests assert on a string
     * in either case.
     */
    private static String call(boolean cities) {
        String[] body = new String[1];
        GenericCallback<String> callback = new GenericCallback<String>() {
            @Override
            public void success(String result) {
                body[0] = result;
            }

            @Override
            public void failure(Exception error) {
                body[0] = "failure";
            }
        };
        if (cities) {
            App.mApiInstance.getCities(null, callback);
        } else {
            App.mApiInstance.getCounties(callback);
        }
        LocalBackend.waitFor(() -> body[0] != null);
        return body[0];
    }

    @Test
    public void aSignedKeygenGivesTheTokenAndA401RenewsItAndReplaysTheCall() {
        Backend backend = LocalBackend.start();
        // This holds only while no earlier call in this process has stored a token.
        assertTrue(ApiSecurity.getSessionToken() == null);

        assertTrue(call(false).contains("Cluj"));
        String first = ApiSecurity.getSessionToken();
        assertNotNull(first);
        assertTrue(backend.state().sessions.containsKey(first));

        // Emptying the server's session map makes the app's stored token unknown to it, so the
        // cities call can succeed only if a new token is obtained and the call is sent again.
        backend.state().sessions.clear();   // the server forgets the session: the next call gets 401
        assertTrue(call(true).contains("Turda"));
        String renewed = ApiSecurity.getSessionToken();
        assertNotEquals(first, renewed);
        assertTrue(backend.state().sessions.containsKey(renewed));
    }

    /** Offline before any session token: the failed key request reaches the caller. */
    @Test
    public void aFailedKeyRequestReachesTheCaller() {
        LocalBackend.start();
        ApiSecurity.setSessionToken("");
        String url = System.getProperty("cylavel.api.url");
        // Port 1 on loopback, where nothing is expected to listen, so the request fails; the
        // finally block restores the real URL for later tests.
        System.setProperty("cylavel.api.url", "http://127.0.0.1:1/");
        try {
            assertEquals("failure", call(false));
        } finally {
            System.setProperty("cylavel.api.url", url);
        }
    }

    @Test
    public void commonParamsOverwriteTheCallersAndLoggedInIsLeftOutForAGuest() {
        HashMap<String, String> own = new HashMap<>();
        own.put("source", "web");
        own.put("q", "golf");
        // The caller's "source" is replaced by "android" while its own "q" passes through
        // unchanged; with no logged-in user, "loggedIn" is absent.
        HashMap<String, String> params = Api.getApiParams(own);
        assertEquals("android", params.get("source"));
        assertEquals("golf", params.get("q"));
        assertEquals("158", params.get("version_code"));
        assertEquals(Api.getVersionName(), params.get("version"));
        assertFalse(params.containsKey("loggedIn"));
    }
}
