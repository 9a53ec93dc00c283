// Local stand-in for the app's backend: the JSON shapes of users and ads as the app's parsers
// read them (User(JSONObject), ParseJson.parseAd, AdsListUtilities.parseJsonItems, details).
package ro.cylavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Views {
    private Views() {
    }

    static String location(State s, int cityId) {
        State.City c = s.city(cityId);
        if (c == null) return "";
        State.County county = s.county(c.countyId);
        return c.name + (county == null ? "" : ", " + county.code);
    }

    static JsonObject user(State s, State.User u) {
        State.City city = s.city(u.cityId);
        return Json.obj("id", String.valueOf(u.id), "email", u.email, "name", u.name, "phone", u.phone, "photo", u.photo,
                "cover", u.cover, "type", u.type, "amount", money(u.amount), "hide_phone", u.hidePhone,
                "agency_id", u.agencyId, "master_agency_id", u.masterAgencyId,
                "location", city == null ? null : Json.obj("id", city.id, "name", location(s, city.id)),
                "city_id", city == null ? "" : String.valueOf(city.id), "county_id", city == null ? "" : String.valueOf(city.countyId),
                "user_phones", u.phones, "validated_phone", u.phones.contains(u.phone));
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.US, "%.2f", v);
    }

    static String priceCombined(State.Ad ad) {
        return ad.price.isEmpty() ? "" : ad.price + " " + ad.currency.toUpperCase();
    }

    /** An ad as every list reads it (search, home, favourites, saved searches, my ads, public profile). */
    static JsonObject ad(State s, State.Ad ad, State.User viewer, String host) {
        State.User owner = s.user(ad.userId);
        List<JsonObject> favUsers = new ArrayList<>();
        int favourites = 0;
        for (Map.Entry<Integer, java.util.LinkedHashMap<Integer, String>> e : s.favourites.entrySet()) {
            if (!e.getValue().containsKey(ad.id)) continue;
            favourites++;
            State.User fu = s.user(e.getKey());
            if (fu != null) favUsers.add(Json.obj("id", fu.id, "name", fu.name, "email", fu.email, "photo", fu.photo, "account_image", fu.photo));
        }
        long remaining = Math.max(0, (ad.expiresAt - System.currentTimeMillis()) / State.DAY);
        String video = ad.video.isEmpty() ? "false" : ad.video;
        JsonArray images = new JsonArray();
        if (!ad.video.isEmpty()) images.add(host + "/files/img/" + ad.video + ".png"); // the video's still: the app's first entry
        for (String url : ad.media.values()) images.add(url);
        return Json.obj("id", String.valueOf(ad.id), "title", ad.title, "price", ad.price, "currency", ad.currency,
                "date", State.date(ad.listedAt), "firstImage", images.size() > 0 ? images.get(0).getAsString() : "",
                "priceCombined", priceCombined(ad), "video", video, "pretty_tags", String.join("|", ad.tags),
                "is_favorite", viewer != null && s.favouritesOf(viewer.id).containsKey(ad.id),
                "user_id", String.valueOf(ad.userId), "owner_phone", owner == null ? "" : owner.phone,
                "owner_hide_phone", owner != null && owner.hidePhone ? 1 : 0, "location", location(s, ad.cityId),
                "url", host + "/anunt/" + slug(ad.title) + "-" + ad.id + ".html", "images", images, "extra_services", extraServices(s, ad),
                "hasPromotion", ad.promoted, "hasCourier", ad.hasCourier ? 1 : 0, "canHaveCourier", ad.canHaveCourier ? 1 : 0,
                "validated_phone", owner != null && owner.phones.contains(owner.phone), "confidential", ad.confidential ? 1 : 0,
                "category_id", String.valueOf(ad.categoryId), "status", ad.status,
                "contact_data", owner == null ? null : user(s, owner),
                "remaining_days", String.valueOf(remaining), "can_renew", remaining < 27,
                "disablePromotionButton", !ad.status.equals("active"),
                "promote_info", Json.obj("promotions", ad.promotions), "users_saved_ad", favUsers,
                "ad_statistics", Json.obj("views", count(ad, "views"), "phones", count(ad, "phones"),
                        "conversations", conversations(s, ad), "received_messages", count(ad, "messages"),
                        "messages", count(ad, "messages"), "favorites", favourites));
    }

    /** The partner services offered for the ad's top category (the seed's services that name it), each opening its page for this ad. */
    static JsonArray extraServices(State s, State.Ad ad) {
        JsonArray services = new JsonArray();
        State.Category category = s.category(ad.categoryId);
        while (category != null && category.parent != 0) category = s.category(category.parent);
        for (com.google.gson.JsonElement e : s.seed.getAsJsonArray("services")) {
            JsonObject service = e.getAsJsonObject();
            if (category == null || !service.has("categories") || !service.getAsJsonArray("categories").contains(new com.google.gson.JsonPrimitive(category.id))) continue;
            services.add(Json.obj("title", service.get("title").getAsString(), "url", service.get("url").getAsString() + "?ad=" + ad.id,
                    "description", service.get("description").getAsString(), "subdescription", "Serviciu partener",
                    "image_url", service.get("img_v1").getAsString()));
        }
        return services;
    }

    static int count(State.Ad ad, String type) {
        int n = 0;
        for (String[] e : ad.events) if (e[0].equals(type)) n++;
        return n;
    }

    static int conversations(State s, State.Ad ad) {
        int n = 0;
        for (State.Conversation c : s.conversations) if (c.adId == ad.id) n++;
        return n;
    }

    /** details/{id}: {"ad":{...},"map":{...}}. */
    static JsonObject details(State s, State.Ad ad, State.User viewer, String host) {
        JsonObject o = ad(s, ad, viewer, host);
        State.User owner = s.user(ad.userId);
        State.Category cat = s.category(ad.categoryId);
        o.add("user", owner == null ? new JsonObject() : user(s, owner));
        o.addProperty("isSaved", o.get("is_favorite").getAsBoolean());
        o.addProperty("city", location(s, ad.cityId));
        o.addProperty("description", ad.description);
        o.addProperty("transaction_type", ad.transactionType);
        o.addProperty("category", cat == null ? "" : cat.name);
        o.addProperty("main_category_id", String.valueOf(s.mainCategoryId(ad.categoryId)));
        o.add("extra", extraLabels(s, ad));
        JsonArray similar = new JsonArray();
        for (State.Ad other : s.ads) {
            if (other.id != ad.id && other.status.equals("active") && s.mainCategoryId(other.categoryId) == s.mainCategoryId(ad.categoryId)
                    && similar.size() < 6) {
                similar.add(ad(s, other, viewer, host));
            }
        }
        o.add("similar_ads", similar);
        JsonObject map = null;
        if (ad.markerType > 0) {
            map = Json.obj("markerType", ad.markerType, "lat", String.valueOf(ad.lat), "lng", String.valueOf(ad.lng));
            if (ad.markerType == 2) map.addProperty("radius", ad.radius);
        }
        return Json.obj("ad", o, "map", map);
    }

    /** The ad's extra field values with their labels, as the details screen lists them. */
    static JsonArray extraLabels(State s, State.Ad ad) {
        JsonArray out = new JsonArray();
        State.Category cat = s.category(ad.categoryId);
        for (Map.Entry<String, String> e : ad.extra.entrySet()) {
            String label = e.getKey();
            String value = e.getValue();
            JsonObject field = cat == null ? null : field(cat, e.getKey());
            if (field != null) {
                label = Json.str(field, "label", label);
                value = optionLabel(field.getAsJsonArray("default_values"), value);
            }
            if (e.getKey().equals("model")) {
                JsonObject child = childField(s, "brand", ad.extra.get("brand"));
                if (child != null) {
                    label = Json.str(child, "label", label);
                    value = optionLabel(child.getAsJsonArray("default_values"), value);
                }
            }
            if (e.getKey().equals("area")) value = optionLabel(areas(s, ad.cityId), value);
            out.add(Json.obj("label", label, "value", value));
        }
        return out;
    }

    static JsonObject field(State.Category cat, String name) {
        for (JsonElement f : cat.fields) {
            if (Json.str(f.getAsJsonObject(), "name", "").equals(name)) return f.getAsJsonObject();
        }
        return null;
    }

    static JsonObject childField(State s, String parentName, String parentValue) {
        JsonObject byValue = s.seed.getAsJsonObject("callbackChildren").getAsJsonObject(parentName);
        return byValue == null || parentValue == null || !byValue.has(parentValue) ? null : byValue.getAsJsonObject(parentValue);
    }

    static JsonArray areas(State s, int cityId) {
        JsonArray a = s.seed.getAsJsonObject("areas").getAsJsonArray(String.valueOf(cityId));
        return a == null ? new JsonArray() : a;
    }

    static String optionLabel(JsonArray options, String key) {
        if (options != null) {
            for (JsonElement o : options) {
                if (Json.str(o.getAsJsonObject(), "key", "").equals(key)) return Json.str(o.getAsJsonObject(), "value", key);
            }
        }
        return key;
    }

    static String slug(String text) {
        return java.text.Normalizer.normalize(text.toLowerCase(), java.text.Normalizer.Form.NFD)
                .replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }
}
