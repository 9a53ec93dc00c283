/*
 * Turns the JSON paywall object into a PayWall by copying each of its keys into a map as text.
 */
package ro.cylavel.promotion.data.parsers;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import ro.cylavel.promotion.data.models.PayWall;

public class PayWallParser {

    /**
     * Keeps every key of the "paywall" object as text; a null object gives a null paywall.
     */
    public static PayWall parsePayWall(JSONObject payWallJson) {
        if (payWallJson == null) {
            return null;
        }
        HashMap<String, Object> values = new HashMap<>();
        Iterator<String> keys = payWallJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are stored as text, so a number such as 3 is kept as "3", which
            // PayWall.getApp parses back to 3.
            values.put(key, payWallJson.optString(key));
        }
        return new PayWall(values);
    }
}
