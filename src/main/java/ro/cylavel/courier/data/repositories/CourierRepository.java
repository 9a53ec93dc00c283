/*
 * Holds no state besides its lazily made single instance: each call gets a fresh container, lets
 * CourierJsonParser fill it and returns it.
 */
package ro.cylavel.courier.data.repositories;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.courier.data.models.AvailableOrderAd;
import ro.cylavel.courier.data.parsers.CourierJsonParser;

/**
 * Reads the courier list answers through CourierJsonParser.
 */
public class CourierRepository {

    private static CourierRepository mInstance;

    public static CourierRepository getInstance() {
        if (mInstance == null) {
            mInstance = new CourierRepository();
        }
        return mInstance;
    }

    private CourierRepository() {
    }

    /**
     * Parser exceptions reach the caller; the map keys are whatever the parser puts in.
     */
    public HashMap<String, Integer> getPaginationResult(String json) throws Exception {
        HashMap<String, Integer> pagination = new HashMap<>();
        CourierJsonParser.parsePaginationContent(pagination, json);
        return pagination;
    }

    /**
     * A new list each call, so callers may keep or change it.
     */
    public ArrayList<AvailableOrderAd> loadAvailableOrderAds(String json) throws Exception {
        ArrayList<AvailableOrderAd> ads = new ArrayList<>();
        CourierJsonParser.parseCourierAvailableOrderAdsListAndPopulateList(ads, json);
        return ads;
    }
}
