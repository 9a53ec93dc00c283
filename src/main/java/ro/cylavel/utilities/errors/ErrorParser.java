/*
 * Turns a JSON error array into Error objects, keeping the array order.
 */
package ro.cylavel.utilities.errors;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ErrorParser {

    /**
     * Reads [{"key": field, "message": text}, ...]; entries that are not objects are skipped.
     */
    public static ArrayList<Error> parseErrors(JSONArray errors) {
        ArrayList<Error> parsedErrors = new ArrayList<>();
        for (int i = 0; i < errors.length(); i++) {
            JSONObject error = errors.optJSONObject(i);
            if (error != null) {
                // optString turns a missing key or message into an empty string rather than null,
                // so every object entry yields an Error.
                parsedErrors.add(new Error(error.optString("key"), error.optString("message")));
            }
        }
        return parsedErrors;
    }
}
