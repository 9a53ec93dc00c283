/*
 * Turns server JSON responses into the app's model objects: form fields with their selectable
 * values, search filters, error maps, favorite searches, ads, map markers, job-apply state, home
 * ad sections and purchase packages. Form parsing is the central path: getExtraFields and
 * getSearchFilters pick an array out of the response and hand it to parseFields or parseFilters,
 * which call parseField for each element. parseField in turn uses the value parsers and
 * parseCallback, and calls itself for child fields. Ad parsers take users and images from
 * AdsListUtilities, and the package parsers use Gson. All methods are static and share no state,
 * and most catch parse errors and return an empty list, null or a default instead of throwing.
 */
package ro.cylavel.utilities.parsers;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.cylavel.App;
import ro.cylavel.ads.data.model.Ad;
import ro.cylavel.ads.data.model.DisableAdResponse;
import ro.cylavel.ads.data.model.HomeAdsSection;
import ro.cylavel.ads.data.utils.AdsListUtilities;
import ro.cylavel.ads.data.utils.DuplicateAdHelper;
import ro.cylavel.categories.data.utils.CategoryViewUtils;
import ro.cylavel.favorite.data.model.FavoriteSearch;
import ro.cylavel.favorite.data.repository.model.SaveFavoriteFiltersResponse;
import ro.cylavel.fields.data.models.Field;
import ro.cylavel.fields.data.models.Value;
import ro.cylavel.filters.data.models.Filter;
import ro.cylavel.location.data.models.Coordinate;
import ro.cylavel.location.data.models.Mark;
import ro.cylavel.location.data.models.Pin;
import ro.cylavel.location.data.models.RoundArea;
import ro.cylavel.phonevalidation.data.models.PhoneValidationField;
import ro.cylavel.profile.data.models.PackageAd;
import ro.cylavel.profile.data.models.PackageBuy;
import ro.cylavel.profile.data.models.User;
import ro.cylavel.profile.data.models.UserPublicDetails;
import ro.cylavel.promotion.data.models.PromotionInfo;
import ro.cylavel.utilities.data.model.Callback;

/**
 * Groups models parsers
 */

public class ParseJson {

    /**
     * Looks up the object stored under the callSource key, then reads its "optional" or "required"
     * array. The flag is passed on to parseFields, so fields from "required" come back marked as
     * required. Bad JSON or a missing callSource entry gives an empty list, never an exception.
     */
    public static ArrayList<Field> getExtraFields(String callSource, String jsonString, boolean optional) {
        ArrayList<Field> extraFields = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optJSONObject returns null when the key is absent or does not hold an object, so an
            // unknown call source falls through to the empty list.
            JSONObject jsonObj = jsonObject.optJSONObject(callSource);

            if (jsonObj != null) {
                if (optional) {
                    extraFields = parseFields(jsonObj.optJSONArray("optional"), true);
                } else {
                    extraFields = parseFields(jsonObj.optJSONArray("required"), false);
                }
            }
        } catch (Exception e1) {
        }

        return extraFields;
    }

    /**
     * Reads the top-level "searchFilters" array through parseFilters; a response that fails to
     * parse gives an empty list.
     */
    public static ArrayList<Filter> getSearchFilters(String jsonString) {
        ArrayList<Filter> searchFilters = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            searchFilters = parseFilters(jsonObject.optJSONArray("searchFilters"));
        } catch (Exception e) {
        }
        return searchFilters;
    }

    /**
     * Each array element becomes a Filter with its label. If the element has a "children" array,
     * that array is parsed into fields; a filter without one keeps the children the Filter
     * constructor gives it. An absent or empty array gives an empty list.
     */
    public static ArrayList<Filter> parseFilters(JSONArray filterResponse) {
        ArrayList<Filter> filters = new ArrayList<>();

        if (filterResponse != null && filterResponse.length() > 0) {
            int arrLength = filterResponse.length();

            for (int i = 0; i < arrLength; i++) {
                JSONObject filterObject = filterResponse.optJSONObject(i);
                Filter filter = new Filter();
                filter.setLabel(filterObject.optString("label"));
                JSONArray filterArr = filterObject.optJSONArray("children");
                if (filterArr != null) {
                    ArrayList<Field> children = new ArrayList<>();
                    for (int j = 0; j < filterArr.length(); j++) {
                        // Passing false as the optional flag makes parseField set isRequired to
                        // true on every filter child.
                        Field field = parseField(filterArr.optJSONObject(j), false);
                        // Parse field values if not error
                        if (field.getName() != null) {
                            children.add(field);
                        }
                    }
                    filter.setChildren(children);
                }
                filters.add(filter);
            }
        }

        return filters;
    }

    /**
     * Parses each array element with parseField, so each field's isRequired is the inverse of
     * optional. Elements whose parsed name is null are dropped, and a null or empty array gives an
     * empty list.
     */
    public static ArrayList<Field> parseFields(JSONArray filterResponse, boolean optional) {
        ArrayList<Field> fields = new ArrayList<>();

        if (filterResponse != null && filterResponse.length() > 0) {
            int arrLength = filterResponse.length();

            for (int i = 0; i < arrLength; i++) {
                JSONObject jsonField = filterResponse.optJSONObject(i);
                Field field = parseField(jsonField, optional);

                // Parse field values if not error
                if (field.getName() != null) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Builds one Field. The label comes from "new_label" when that is non-empty, otherwise from
     * "label". Multiswitch fields get their defaults from parseMultiSwitchFieldValues. Every other
     * type gets its values and then a selected value resolved from "value", and may be wrapped as
     * a PhoneValidationField. After that, all types get an optional callback and an optional
     * recursive child. Multicheckbox selection is marked last, once the defaults exist.
     */
    public static Field parseField(JSONObject jsonField, boolean optional) {
        Field field = new Field();
        field.setName(jsonField.optString("name"));
        if (!jsonField.optString("new_label").isEmpty()) {
            field.setLabel(jsonField.optString("new_label"));
        } else {
            field.setLabel(jsonField.optString("label"));
        }

        // The type comes from "api_type" when that is non-empty, otherwise from "type". Both are
        // read with optString, which gives an empty string rather than null for a missing key, and
        // the equals checks on getType() below depend on that.
        if (jsonField.optString("api_type") != null && !jsonField.optString("api_type").isEmpty()) {
            field.setType(jsonField.optString("api_type"));
        } else {
            field.setType(jsonField.optString("type"));
        }
        // A missing group label becomes an empty string, and a missing "keyboard" becomes "text".
        field.setGroupLabel(jsonField.optString("group_label", ""));
        field.setPlaceholder(jsonField.optString("placeholder"));
        // The explicit null default means an absent "value" leaves the field value null, which the
        // branches below read as nothing selected.
        field.setValue(jsonField.optString("value", null));
        field.setIsRequired(!optional);
        field.setKeyboardType(jsonField.optString("keyboard", "text"));

        // A multiswitch field skips selected-value resolution and phone handling, because its
        // selection is already held in the selected flag of each Value.
        if (field.getType().equals("multiswitch")) {
            field.setDefaultValues(parseMultiSwitchFieldValues(jsonField.optJSONArray("default_values")));
        } else {
            // A checkbox with an empty label takes its label from "text" and gets two values, "0"
            // and "1". Only "1" can be preselected, and only when the JSON value is exactly "1"; a
            // missing value defaults to "0". For example
            // {"type":"checkbox","text":"Agree","value":"1"} gives the label "Agree" with the "1"
            // value selected.
            if (field.getType().equals("checkbox") && field.getLabel().length() == 0) {
                field.setLabel(jsonField.optString("text"));
                Value value1 = new Value("0", "0");
                Value value2 = new Value("1", "1");

                if (jsonField.optString("value", "0").equals("1")) {
                    value2.setSelected(true);
                }

                ArrayList<Value> values = new ArrayList<>();
                values.add(value1);
                values.add(value2);
                field.setDefaultValues(values);
            } else {
                field.setDefaultValues(parseFieldValues(jsonField.optJSONArray("default_values")));
            }

            // The loop does not break, so when several defaults share the same key the last match
            // becomes the selected value. For example, the value "3" with default keys "1" and "3"
            // selects the "3" entry.
            if (field.getValue() != null) {
                for (Value value : field.getDefaultValues()) {
                    String testValue = field.getValue();
                    if (testValue.equals(value.getValue())) {
                        field.setSelectedValue(value);
                    }
                }
            } else {
                field.setSelectedValue(null);
            }

            // A value that matches no default, such as free text "abc", becomes a synthetic
            // selected Value named "abc" with no key. Without this the field would lose its
            // current value.
            if (field.getSelectedValue() == null && field.getValue() != null) {
                Value value = new Value();
                value.setSelected(true);
                value.setName(field.getValue());
                field.setSelectedValue(value);
            }

            // The field object is replaced by a PhoneValidationField built from the one parsed so
            // far, so every later setter in this method acts on the new object. A missing
            // "user_phones" array leaves an empty phone list.
            if (field.getType().equals("phone_validation")) {
                field = new PhoneValidationField(field);
                ArrayList<String> phones = new ArrayList<>();
                JSONArray jsonPhones = jsonField.optJSONArray("user_phones");
                if (jsonPhones != null) {
                    for (int i = 0; i < jsonPhones.length(); i++) {
                        phones.add(jsonPhones.optString(i));
                    }
                }
                ((PhoneValidationField) field).setPhones(phones);
            }
        }

        // A callback is attached only when "callback" holds a JSON object.
        if (jsonField.optJSONObject("callback") != null) {
            field.setCallback(parseCallback(jsonField.optJSONObject("callback")));
        }

        // The child is parsed recursively with the same optional flag, so a chain of nested
        // "childs" objects produces a chain of single children, one per level.
        if (jsonField.optJSONObject("childs") != null) {
            field.setChild(parseField(jsonField.optJSONObject("childs"), optional));
        }

        // This runs last because processMultiCheckbox marks entries in the default values that
        // were filled in above.
        if (field.getType().equals("multicheckbox")) {
            processMultiCheckbox(field);
        }

        return field;
    }

    /**
     * Splits the field value on commas and sets selected on each default whose key equals a part
     * exactly. For example "2,5" with defaults 1, 2 and 5 selects 2 and 5. Parts are compared as
     * they are, without trimming, so " 5" does not match "5". A null or empty value leaves every
     * default unchanged.
     */
    private static void processMultiCheckbox(Field item) {
        if (item.getValue() != null && !item.getValue().isEmpty()) {
            String[] values = item.getValue().split(",");

            for (String value : values) {
                List<Value> defaultValues = item.getDefaultValues();
                for (Value v : defaultValues) {
                    if (v.getValue().equals(value)) {
                        v.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * "call" stays null when absent. Each entry of "fields" is copied as a string, and a missing
     * or empty array gives an empty list rather than null.
     */
    private static Callback parseCallback(JSONObject callbackObject) {
        Callback callback = new Callback();
        callback.setCall(callbackObject.optString("call", null));

        ArrayList<String> fields = new ArrayList<>();
        JSONArray fieldsJSONArray = callbackObject.optJSONArray("fields");
        if (fieldsJSONArray != null && fieldsJSONArray.length() > 0) {
            for (int i = 0; i < fieldsJSONArray.length(); i++) {
                fields.add(fieldsJSONArray.optString(i));
            }
        }
        callback.setFields(fields);
        return callback;
    }

    /**
     * Flattens default values into one list. Each entry either has a nested "value" array of {key,
     * value} objects or is itself a {key, value} pair. The key becomes the Value's value and
     * "value" becomes its label. For example
     * [{"value":[{"key":"a","value":"A"}]},{"key":"b","value":"B"}] gives a/A and b/B.
     */
    public static ArrayList<Value> parseFieldValues(JSONArray filterResponse) {
        ArrayList<Value> values = new ArrayList<>();

        if (filterResponse != null && filterResponse.length() > 0) {

            int arrLength = filterResponse.length();

            for (int i = 0; i < arrLength; i++) {
                JSONObject jsonValue = filterResponse.optJSONObject(i);

                JSONArray jsonArray = jsonValue.optJSONArray("value");
                // A nested element that is not an object makes getJSONObject throw. That is caught
                // for the single element, so its siblings are still parsed.
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int a = 0; a < jsonArray.length(); a++) {
                        try {
                            Value value = new Value();
                            JSONObject jsonObject = jsonArray.getJSONObject(a);
                            value.setValue(jsonObject.optString("key"));
                            value.setLabel(jsonObject.optString("value"));

                            // Entries with an empty key are left out, so they never appear as
                            // choices and can never be matched as the selected value.
                            if (!value.getValue().isEmpty()) {
                                values.add(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Value value = new Value();
                    value.setValue(jsonValue.optString("key"));
                    value.setLabel(jsonValue.optString("value"));

                    if (!value.getValue().isEmpty()) {
                        values.add(value);
                    }
                }
            }
        }

        return values;
    }

    /**
     * "name" serves as both the value and the name, and "text" as the label. An entry is selected
     * only when its integer "value" is 1, and entries without a name are dropped.
     */
    public static ArrayList<Value> parseMultiSwitchFieldValues(JSONArray multiSwitchDefaultValues) {
        ArrayList<Value> values = new ArrayList<>();
        if (multiSwitchDefaultValues != null && multiSwitchDefaultValues.length() > 0) {

            int arrLength = multiSwitchDefaultValues.length();

            for (int i = 0; i < arrLength; i++) {
                JSONObject jsonValue = multiSwitchDefaultValues.optJSONObject(i);
                Value value = new Value();
                value.setValue(jsonValue.optString("name"));
                value.setName(jsonValue.optString("name"));
                value.setLabel(jsonValue.optString("text"));
                value.setSelected(jsonValue.optInt("value") == 1);

                if (!value.getValue().isEmpty()) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    /**
     * Recursively flattens nested objects into one map keyed by leaf key, keeping only string
     * leaves; arrays, numbers and booleans are ignored. For example {"errors":{"email":"Invalid"}}
     * gives {"email":"Invalid"}. Parent keys are discarded, so the same leaf key in two branches
     * keeps whichever putAll writes last.
     */
    private static HashMap<String, String> parseErrorsJsonObject(JSONObject jsonObject) {
        HashMap<String, String> errorsHashMap = new HashMap<>();
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
            String key = iter.next();
            try {
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    errorsHashMap.putAll(parseErrorsJsonObject((JSONObject) jsonObject.get(key)));
                } else if (value instanceof String) {
                    errorsHashMap.put(key, jsonObject.optString(key));
                }
            } catch (Exception e) {
            }
        }

        return errorsHashMap;
    }

    /**
     * Unparsable or null input gives an empty map instead of an exception.
     */
    public static HashMap<String, String> parseErrors(String errorsString) {
        HashMap<String, String> errorsHashMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(errorsString);
            errorsHashMap.putAll(parseErrorsJsonObject(jsonObject));
        } catch (Exception exc) {
        }
        return errorsHashMap;
    }

    /**
     * The "reasons" value is read as a string and parsed again as its own JSON array. Each item
     * becomes a DisableAdResponse with an integer key and a text value. A missing "reasons" key or
     * bad JSON is caught, and the list is returned with whatever was added before the failure.
     */
    public static ArrayList<DisableAdResponse> parseQuestions(String resp) {
        ArrayList<DisableAdResponse> values = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(resp);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("reasons"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                int key = item.optInt("key");
                String value = item.optString("value");

                values.add(new DisableAdResponse(key, value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return values;
    }

    /**
     * Returns null for a null or empty response, a missing "duplicate" object or invalid JSON.
     * Otherwise it returns a helper with the message and the duplicate flag, which is false when
     * that key is absent.
     */
    public static DuplicateAdHelper parseDuplicateAd(String response) {
        DuplicateAdHelper duplicateAdHelper = null;
        if (response == null || response.isEmpty()) {
            return duplicateAdHelper;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject duplicateJSONObject = jsonObject.optJSONObject("duplicate");
            if (duplicateJSONObject != null) {
                String message = duplicateJSONObject.optString("message");
                boolean isDuplicate = duplicateJSONObject.optBoolean("duplicate");
                duplicateAdHelper = new DuplicateAdHelper(message, isDuplicate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return duplicateAdHelper;
    }

    /**
     * Each entry of "data" becomes a FavoriteSearch with its id, title, total, new-ads count, up
     * to three preview ads and a string map of its "params". A missing "data" array gives an empty
     * list.
     */
    public static ArrayList<FavoriteSearch> getFavoritesSearches(String response) {
        ArrayList<FavoriteSearch> favoriteSearches = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray data = jsonObject.optJSONArray("data");
            if (data == null) {
                return favoriteSearches;
            }
            // Any JSONException thrown inside this loop ends it through the outer catch. Searches
            // added before the failure are still returned, and later ones are dropped.
            for (int i = 0; i < data.length(); i++) {
                JSONObject favoriteJSONObject = data.optJSONObject(i);

                int searchId;
                String searchTitle;
                int totalAds;
                int newAdsCount;
                JSONArray ads;
                JSONObject paramsJSONObject;

                searchId = favoriteJSONObject.optInt("searchId");
                searchTitle = favoriteJSONObject.optString("title");
                totalAds = favoriteJSONObject.optInt("total");
                newAdsCount = favoriteJSONObject.optInt("new_ads");
                ads = favoriteJSONObject.optJSONArray("ads");
                if (ads == null) {
                    ads = new JSONArray();
                }
                ArrayList<Ad> adsList = new ArrayList<>();
                // At most the first three ads are kept as a preview
                for (int j = 0; j < (ads.length() <= 3 ? ads.length() : 3); j++) {
                    JSONObject adJSONObject = ads.optJSONObject(j);
                    Ad ad = new Ad();

                    // String.valueOf over opt gives the textual form whether the id is a number or
                    // a string, and a missing id becomes the text "null".
                    ad.setId(String.valueOf(adJSONObject.opt("id")));
                    ad.setTitle(adJSONObject.optString("title"));
                    ad.setPrice(adJSONObject.optString("price"));
                    ad.setCurrency(adJSONObject.optString("currency"));
                    ad.setFirstImage(adJSONObject.optString("firstImage"));
                    ad.setPriceCombined(adJSONObject.optString("priceCombined"));
                    // The literal "false" marks an ad without video and is stored as an empty
                    // string; any other value is kept as the video string.
                    ad.setVideo(adJSONObject.optString("video").equals("false") ? "" : adJSONObject.optString("video"));
                    // Only a "confidential" value of exactly 1 marks the price as confidential,
                    // and an absent key counts as 0.
                    ad.setConfidentialPrice(adJSONObject.optInt("confidential", 0) == 1);
                    ad.setDate(adJSONObject.optString("date"));
                    ad.setFav(adJSONObject.optBoolean("is_favorite", false));
                    ad.setPrettyTags(adJSONObject.optString("pretty_tags", ""));
                    ad.setUrl(adJSONObject.optString("url", ""));
                    ad.setLocation(adJSONObject.optString("location", ""));
                    ad.setUser(AdsListUtilities.getInstance().parseUserFromSeparateData(adJSONObject));
                    // Set images
                    AdsListUtilities.getInstance().setAdImages(adJSONObject, ad);

                    adsList.add(ad);
                }
                // A missing "params" object is replaced by an empty one, so the key loop below
                // runs zero times and the map stays empty.
                paramsJSONObject = favoriteJSONObject.optJSONObject("params");
                if (paramsJSONObject == null) {
                    paramsJSONObject = new JSONObject();
                }

                HashMap<String, String> params = new HashMap<>();
                Iterator<String> iterate = paramsJSONObject.keys();
                while (iterate.hasNext()) {
                    String key = iterate.next();
                    String value = paramsJSONObject.getString(key);
                    params.put(key, value);
                }
                favoriteSearches.add(new FavoriteSearch(searchId, searchTitle, adsList, totalAds, newAdsCount, params));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return favoriteSearches;
    }

    /**
     * Missing keys fall back to a searchId of -1, false and an empty message. Null is returned
     * only when the response is not valid JSON.
     */
    public static SaveFavoriteFiltersResponse parseSearchAddResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            long searchId = jsonObject.optLong("searchId", -1);
            boolean responseBool = jsonObject.optBoolean("response", false);
            String message = jsonObject.optString("message", "");
            return new SaveFavoriteFiltersResponse(searchId, responseBool, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives false for invalid JSON or a missing "response" key.
     */
    public static boolean saveSearchDone(String response) {
        boolean saveDone = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            saveDone = jsonObject.optBoolean("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return saveDone;
    }

    /**
     * "lei" is used both when the key is missing and when the response cannot be parsed.
     */
    public static String getCategoryCurrency(String response) {
        String categoryCurrency = "lei";

        try {
            JSONObject jsonObject = new JSONObject(response);
            categoryCurrency = jsonObject.optString("currency", "lei");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categoryCurrency;
    }

    /**
     * "markerType", "lat" and "lng" are required; if any is missing, JSONException is caught and
     * null is returned. Coordinates are read as strings and converted with Double.valueOf. Marker
     * types other than 1 and 2 also give null. For example
     * {"markerType":2,"lat":"44.4","lng":"26.1","radius":500} gives a RoundArea at (44.4, 26.1)
     * with radius 500.
     */
    public static Mark parseMap(JSONObject mapAPI) {
        if (mapAPI == null) {
            return null;
        }
        Mark mark = null;
        try {
            int markerType = mapAPI.getInt("markerType");
            double lat = Double.valueOf(mapAPI.getString("lat"));
            double lng = Double.valueOf(mapAPI.getString("lng"));

            switch (markerType) {
                case 1:
                    // Pin marker
                    mark = new Pin(new Coordinate(lat, lng));
                    break;
                case 2:
                    // Round area marker, falls back to a pin when no radius is given
                    int m = mapAPI.optInt("radius", -1);
                    if (m == -1) {
                        mark = new Pin(new Coordinate(lat, lng));
                    } else {
                        mark = new RoundArea(new Coordinate(lat, lng), m);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mark;
    }

    /**
     * Walks request, files, progressive[0], url and takes the first progressive entry without
     * comparing entries. A missing step or an empty progressive array throws JSONException, which
     * is caught, and an empty string is returned.
     */
    public static String parseVimeoVideoUrl(String response) {
        String url = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject request = jsonObject.getJSONObject("request");
            JSONObject files = request.getJSONObject("files");
            JSONArray progressive = files.getJSONArray("progressive");
            JSONObject progressiveObject = progressive.getJSONObject(0);

            url = progressiveObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Fills the passed object in place and does nothing when it is null or its user is not set. A
     * "hide_phone" default of 1 keeps the phone hidden unless the server sends 0 explicitly.
     */
    public static void parseUserPublicDetails(UserPublicDetails publicDetails, String response) {
        if (publicDetails == null || !publicDetails.isUserSet()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);

            publicDetails.setName(jsonObject.optString("name", ""));
            publicDetails.setPhotoUrl(jsonObject.optString("photo", ""));
            publicDetails.setCoverUrl(jsonObject.optString("cover", ""));
            publicDetails.setPhoneNumber(jsonObject.optString("phone", ""));
            publicDetails.setShowPhoneNumber(jsonObject.optInt("hide_phone", 1) == 0);

            // Set city name
            JSONObject locationJSONObject = jsonObject.optJSONObject("location");
            // Without a "location" object the location name is left as it was.
            if (locationJSONObject != null) {
                publicDetails.setLocationName(locationJSONObject.optString("name", ""));
            }

            // Set total ads
            JSONObject adsJSONObject = jsonObject.optJSONObject("ads");
            if (adsJSONObject != null) {
                // "totalAds" is read as a string and converted to an int. Without an "ads" object
                // the total is left unchanged.
                publicDetails.setTotalAds(Integer.parseInt(adsJSONObject.getString("totalAds")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the "lastId" of the "ads" object, or an empty string when that object is missing or
     * the JSON is invalid.
     */
    public static String getLastAdIdFromUserPublicAdsResponse(String response) {
        String lastId = "";

        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONObject adsObject = jsonObject.optJSONObject("ads");
            if (adsObject != null) {
                lastId = adsObject.optString("lastId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lastId;
    }

    /**
     * Requires ads.results; if either is missing, getJSONObject or getJSONArray throws, and the
     * list built so far is returned. A null response gives an empty list at once.
     */
    public static ArrayList<Ad> parseUserPublicAds(String response) {
        ArrayList<Ad> ads = new ArrayList<>();
        if (response == null) {
            return ads;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject adsObject0 = jsonObject.getJSONObject("ads");
            if (adsObject0 != null) {
                JSONArray adsArray0 = adsObject0.getJSONArray("results");
                for (int index = 0; index < adsArray0.length(); index++) {

                    JSONObject adJSONObject = adsArray0.getJSONObject(index);
                    // The last constructor argument is true only when "video" is the literal text
                    // "true". The setVideo call below then stores the video string using the same
                    // "false" sentinel as the other ad parsers.
                    Ad ad = new Ad(adJSONObject.optString("id"), adJSONObject.optString("title"), adJSONObject.optString("price"),
                            adJSONObject.optString("currency"), adJSONObject.optString("date"), adJSONObject.optString("firstImage"),
                            adJSONObject.optString("priceCombined"), adJSONObject.optString("video").equals("true") ? true : false);
                    ad.setVideo(adJSONObject.optString("video").equals("false") ? "" : adJSONObject.optString("video"));
                    // A "hasCourier" value of 1 turns on courier status, and a missing key counts
                    // as 0.
                    ad.setCourierStatus(adJSONObject.optInt("hasCourier", 0) == 1);
                    ad.setConfidentialPrice(adJSONObject.optInt("confidential", 0) == 1);
                    ad.setPrettyTags(adJSONObject.optString("pretty_tags", ""));
                    ad.setFav(adJSONObject.optBoolean("is_favorite", false));
                    ad.setLocation(adJSONObject.optString("location", ""));
                    ad.setUrl(adJSONObject.optString("url", ""));
                    ad.setUser(AdsListUtilities.getInstance().parseUserFromSeparateData(adJSONObject));
                    AdsListUtilities.getInstance().setAdImages(adJSONObject, ad);
                    ads.add(ad);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ads;
    }

    /**
     * "can_apply" is required, and if it is missing the JobApply is returned with its constructor
     * defaults. An "applied" object takes precedence over "apply_warning": when both are present,
     * only the applied date is filled in.
     */
    public static Ad.JobApply parseJobApply(JSONObject data) {
        Ad.JobApply jobApply = new Ad.JobApply();
        try {
            boolean canApply = data.getBoolean("can_apply");
            boolean hasApplied = data.has("applied");
            boolean warning = data.has("apply_warning");

            // The presence of a warning makes applying possible even when can_apply is false, so
            // the user is shown the warning text and its buttons.
            jobApply.setCanApply(canApply || warning);
            if (hasApplied) {
                JSONObject appliedObject = data.getJSONObject("applied");
                String applied_date = appliedObject.getString("applied_date");
                String applied_nice_date = appliedObject.getString("applied_nice_date");

                jobApply.setHasApplied(true);
                jobApply.setAppliedDate(applied_date);
                jobApply.setAppliedNice(applied_nice_date);
            } else if (warning) {
                JSONObject jobWarningObject = data.getJSONObject("apply_warning");
                String warningTitle = jobWarningObject.getString("text");
                jobApply.setJobWarningTitle(warningTitle);

                JSONArray buttons = jobWarningObject.getJSONArray("buttons");
                // Each button becomes a JobApplyWarning appended to the list that the JobApply
                // already holds, so the buttons keep their JSON order.
                for (int i = 0; i < buttons.length(); i++) {
                    JSONObject button = buttons.getJSONObject(i);
                    String text = button.getString("text");
                    String action = button.getString("action");
                    Ad.JobApplyWarning jobApplyWarning = new Ad.JobApplyWarning(text, action);
                    jobApply.getJobApplyWarnings().add(jobApplyWarning);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobApply;
    }

    /**
     * Reads data.adsGroup. Each group's "id" is used as a category id to look up an icon and a
     * color resource through the application context, and its ads are parsed with parseAd. A
     * JSONException ends the loop, and sections already built are returned.
     */
    public static ArrayList<HomeAdsSection> parseHomeAdsSections(String jsonResponse) {
        ArrayList<HomeAdsSection> items = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonResponse);
            JSONArray dataArray = object.getJSONObject("data").getJSONArray("adsGroup");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject = dataArray.getJSONObject(i);
                long adId = jsonObject.getLong("id");
                String slug = jsonObject.getString("slug");
                String name = jsonObject.getString("name");
                int totalAdsInSection = jsonObject.getInt("total");
                // The long id is cast to int for the resource lookups, so only ids within int
                // range keep their value.
                int iconRes = CategoryViewUtils.INSTANCE.getCategoryIconResource(App.getAppContext(), (int) adId);
                int colorRes = CategoryViewUtils.INSTANCE.getCategoryColorResource(App.getAppContext(), (int) adId);
                ArrayList<Ad> ads = new ArrayList<>();

                JSONArray adsArray = jsonObject.getJSONArray("ads");
                if (adsArray != null) {
                    for (int adIndex = 0; adIndex < adsArray.length(); adIndex++) {
                        ads.add(parseAd(adsArray.getJSONObject(adIndex)));
                    }
                }

                HomeAdsSection section = new HomeAdsSection(adId, slug, name, totalAdsInSection, iconRes, colorRes);
                section.getAds().addAll(ads);
                items.add(section);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return items;
    }

    /**
     * Missing keys give empty strings, -1 for the two counters and an empty string for next_renew.
     * This method does not throw for absent keys, but a null argument is not checked.
     */
    public static PromotionInfo parsePromotionInfo(JSONObject promotionInfoJSONObj) {
        String type = promotionInfoJSONObj.optString("type");
        String title = promotionInfoJSONObj.optString("title");
        String activeFrom = promotionInfoJSONObj.optString("active_from");
        int daysLeft = promotionInfoJSONObj.optInt("days_left", -1);
        int renewsLeft = promotionInfoJSONObj.optInt("renews_left", -1);
        String nextRenew = promotionInfoJSONObj.optString("next_renew", "");

        return new PromotionInfo(type, title, activeFrom, daysLeft, renewsLeft, nextRenew);
    }

    /**
     * Reads the same fields as the favorite-search preview. The difference is that the user comes
     * from a nested "contact_data" object rather than from
     * AdsListUtilities.parseUserFromSeparateData.
     */
    public static Ad parseAd(JSONObject jsonAd) {
        Ad ad = new Ad();

        ad.setId(String.valueOf(jsonAd.opt("id")));
        ad.setTitle(jsonAd.optString("title"));
        ad.setPrice(jsonAd.optString("price"));
        ad.setCurrency(jsonAd.optString("currency"));
        ad.setFirstImage(jsonAd.optString("firstImage"));
        ad.setPriceCombined(jsonAd.optString("priceCombined"));
        ad.setVideo(jsonAd.optString("video").equals("false") ? "" : jsonAd.optString("video"));
        ad.setConfidentialPrice(jsonAd.optInt("confidential", 0) == 1);
        ad.setDate(jsonAd.optString("date"));
        ad.setFav(jsonAd.optBoolean("is_favorite", false));
        ad.setPrettyTags(jsonAd.optString("pretty_tags", ""));
        ad.setLocation(jsonAd.optString("location", ""));
        ad.setUrl(jsonAd.optString("url", ""));
        ad.setUser(parseContactDataUser(jsonAd.optJSONObject("contact_data")));
        AdsListUtilities.getInstance().setAdImages(jsonAd, ad);

        return ad;
    }

    /**
     * Returns null when there is no contact data, so an ad parsed without "contact_data" has no
     * user.
     */
    public static User parseContactDataUser(JSONObject contactDataUserJson) {
        User user = null;
        if (contactDataUserJson != null) {
            user = new User(contactDataUserJson);
        }
        return user;
    }

    /**
     * The response must be a top-level array. Each element is read as a string and deserialized by
     * Gson into a PackageBuy. A JSONException stops the loop, and packages parsed before it are
     * returned.
     */
    public static List<PackageBuy> parsePackagesToBuy(String jsonResponse) {
        List<PackageBuy> list = new ArrayList<>();
        PackageBuy packageBuy;
        try {
            JSONArray packagesArray = new JSONArray(jsonResponse);
            for (int i = 0; i < packagesArray.length(); i++) {
                packageBuy = new Gson().fromJson(packagesArray.getString(i), PackageBuy.class);
                list.add(packageBuy);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Any exception during Gson deserialization is caught and gives null.
     */
    public static PackageAd parsePackageAd(String jsonResponse) {
        try {
            return new Gson().fromJson(jsonResponse, PackageAd.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
