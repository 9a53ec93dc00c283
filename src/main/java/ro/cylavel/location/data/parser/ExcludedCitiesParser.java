/*
 * Copies every element of the JSON array, in order, into a new list of strings; an empty array
 * gives an empty list.
 */
package ro.cylavel.location.data.parser;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Reads the ids of the cities a courier does not serve, as strings.
 */
public class ExcludedCitiesParser {

    public static ArrayList<String> parseExcludedCities(JSONArray cities) throws JSONException {
        ArrayList<String> excludedCities = new ArrayList<>();
        for (int i = 0; i < cities.length(); i++) {
            excludedCities.add(cities.getString(i));
        }
        return excludedCities;
    }
}
