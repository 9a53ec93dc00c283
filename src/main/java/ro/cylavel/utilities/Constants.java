package ro.cylavel.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.cylavel.crossapps.data.models.CrossApp;

public class Constants {

    /**
     * Partner apps offered on the cross apps screen; none are configured.
     */
    public static final ArrayList<CrossApp> CROSS_APPS = new ArrayList<>();

    /**
     * Ad fields that are inputs of the add/modify form itself; every other field is an extra field
     * of the category.
     */
    public static final List<String> STATIC_FIELDS = Arrays.asList("id", "category", "title",
            "description", "price", "currency", "city_id", "county_id", "location", "media", "nl",
            "terms");

    /**
     * Search params kept as app filters; every other param is an extra filter of the category.
     */
    public static final List<String> STATIC_FILTER_FIELDS = Arrays.asList("q", "category_id",
            "city_id", "county_id", "price_from", "price_to", "currency");
}
