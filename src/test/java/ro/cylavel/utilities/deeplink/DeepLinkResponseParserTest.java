/*
 * Checks how DeepLinkResponseParser turns a JSON answer into a flat string map. A successful
 * answer yields its type, user token and message, "false" for require_log_in, and each params
 * entry under its own key. A failed answer, an answer without data, or text that is not JSON all
 * yield type "web_view". Plain JVM test, with no Robolectric runner.
 */
package ro.cylavel.utilities.deeplink;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import org.junit.Test;

public class DeepLinkResponseParserTest {

    private static HashMap<String, String> parse(String json) {
        return DeepLinkResponseParser.INSTANCE.parseDeepLinkResponse(json);
    }

    @Test
    public void successfulAnswerGivesTypeLoginTokenAndEachParam() {
        HashMap<String, String> map = parse("{\"success\":true,\"message\":\"ok\",\"data\":{\"type\":\"ad_details\","
                + "\"user_token\":\"t1\",\"params\":[{\"key\":\"ad_id\",\"value\":\"7\"},{\"key\":\"city_id\",\"value\":\"3\"}]}}");
        assertEquals("ad_details", map.get("type"));
        // The input has no require_log_in field, yet the map holds "false", so the parser supplies
        // that default.
        assertEquals("false", map.get("require_log_in"));
        assertEquals("t1", map.get("user_token"));
        assertEquals("7", map.get("ad_id"));
        assertEquals("3", map.get("city_id"));
        assertEquals("ok", map.get("message"));
    }

    @Test
    public void failedOrMalformedAnswerFallsBackToTheWebView() {
        HashMap<String, String> failed = parse("{\"success\":false,\"message\":\"no\",\"data\":{\"type\":\"ad_details\"}}");
        assertEquals("web_view", failed.get("type"));
        assertEquals("no", failed.get("message"));
        // success is true but there is no data object, which still falls back.
        assertEquals("web_view", parse("{\"success\":true}").get("type"));
        assertEquals("web_view", parse("not json").get("type"));
    }
}
