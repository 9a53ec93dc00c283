/*
 * Shared constant lists. One holds the partner apps for the cross-apps screen. The other two hold
 * field names that the ad form and the search filters treat as fixed, so every other server field
 * is handled as a category-specific extra.
 */
package ro.cylavel.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.crossapps.data.models.CrossApp;

/**
 * CROSS_APPS is built in the static initializer, so App.getAppContext() is called the first time
 * any member of this class is used and must already return a context then.
 */
public class Constants {

    /**
     * Partner apps offered on the cross apps screen: the sibling apps PayWallUtils names.
     */
    public static final ArrayList<CrossApp> CROSS_APPS = new ArrayList<>(Arrays.asList(
            new CrossApp(App.getAppContext().getString(R.string.homezz_app_name), "ro.homezz", "", R.drawable.primary_square),
            new CrossApp(App.getAppContext().getString(R.string.carzz_app_name), "ro.carzz", "", R.drawable.primary_square),
            new CrossApp(App.getAppContext().getString(R.string.jobzz_app_name), "ro.jobzz", "", R.drawable.primary_square)));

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
