// Local stand-in for the app's backend: browsing ads - search list, home sections, details,
// phone reveal, saved ads, saved searches, reports and public profiles.
package ro.cylavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AdsEndpoints {
    private AdsEndpoints() {
    }

    /** Params that are not search filters. */
    static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList("source", "version", "version_code", "device_model",
            "device_brand", "os_version", "store", "loggedIn", "utc", "lastId", "viewType", "page", "sortBy", "sortOrder",
            "sort_by", "sort_order", "hasPackages", "user_id"));

    static void register(Backend.Ctx c) {
        State s = c.state;
        Backend.Handler list = r -> searchList(c, r);
        c.on("search/list", list);
        c.on("home/categories-with-ads", r -> {
            JsonArray groups = new JsonArray();
            for (State.Category cat : s.categories) {
                if (cat.parent != 0) continue;
                List<State.Ad> ads = search(s, Map.of("category_id", String.valueOf(cat.id)), "listed_at", "DESC");
                if (ads.isEmpty()) continue;
                JsonArray items = new JsonArray();
                for (State.Ad ad : ads.subList(0, Math.min(6, ads.size()))) items.add(Views.ad(s, ad, r.user, c.host));
                groups.add(Json.obj("id", cat.id, "slug", cat.slug, "name", cat.name, "total", ads.size(), "ads", items));
            }
            return Json.obj("status", "success", "data", Json.obj("adsGroup", groups));
        });
        c.on("details/", r -> {
            State.Ad ad = s.ad(r.segInt(0));
            boolean own = ad != null && r.user != null && ad.userId == r.user.id;
            if (ad == null || (!own && !ad.status.equals("active"))) return Json.error("Anuntul nu mai este disponibil.");
            if (!own) s.event(ad, "views");
            return Views.details(s, ad, r.user, c.host);
        });
        c.on("show-phone", r -> {
            State.Ad ad = s.ad(r.i("ad_id", -1));
            if (ad == null) return Json.error("Anunt inexistent.");
            s.event(ad, "phones");
            State.User owner = s.user(ad.userId);
            return Json.ok("phone", owner == null || owner.hidePhone ? "" : owner.phone);
        });

        // ---- saved (favourite) ads ----
        c.on("saved-ads", r -> {
            if (r.user == null) return Json.obj("success", false, "message", "Trebuie sa fii autentificat.");
            List<JsonObject> items = new ArrayList<>();
            for (Map.Entry<Integer, String> e : s.favouritesOf(r.user.id).entrySet()) {
                State.Ad ad = s.ad(e.getKey());
                if (ad == null || (r.has("category_id") && !s.inCategory(ad, r.i("category_id", 0)))) continue;
                JsonObject o = Views.ad(s, ad, r.user, c.host);
                o.addProperty("observation", e.getValue());
                o.addProperty("note", e.getValue());
                o.addProperty("is_active", ad.status.equals("active"));
                items.add(o);
            }
            int per = 28, page = Math.max(1, r.i("page", 1));
            List<JsonObject> pageItems = items.subList(Math.min(items.size(), (page - 1) * per), Math.min(items.size(), page * per));
            return Json.obj("success", true, "searchData", Json.obj("total_results", items.size(), "current_page", page),
                    "adsPerPage", per, "ads", pageItems);
        });
        c.on("saved-ads/add", r -> {
            State.Ad ad = s.ad(r.i("ad_id", -1));
            if (r.user == null || ad == null) return Json.obj("response", false, "success", false, "message", "Anuntul nu a putut fi salvat.");
            if (!s.favouritesOf(r.user.id).containsKey(ad.id)) {
                s.favouritesOf(r.user.id).put(ad.id, "");
                s.event(ad, "favorites");
            }
            return Json.obj("response", true, "success", true, "message", "Anuntul a fost salvat.");
        });
        c.on("saved-ads/remove", r -> {
            boolean removed = r.user != null && s.favouritesOf(r.user.id).remove(r.i("ad_id", -1)) != null;
            return Json.obj("response", removed, "success", removed, "message", removed ? "Anuntul a fost sters din favorite." : "Anuntul nu era salvat.");
        });
        c.on("saved-ads/add-note", r -> {
            int adId = r.i("ad_id", -1);
            if (r.user == null || !s.favouritesOf(r.user.id).containsKey(adId)) return Json.obj("success", false, "error", true, "message", "Anuntul nu este salvat.");
            if (r.p("note").length() > 200) return Json.obj("success", false, "error", true, "message", "Nota poate avea maxim 200 de caractere.");
            s.favouritesOf(r.user.id).put(adId, r.p("note"));
            return Json.obj("success", true, "response", true);
        });

        // ---- saved searches ----
        c.on("saved-searches", r -> {
            JsonArray data = new JsonArray();
            for (State.SavedSearch ss : s.savedSearches) {
                if (r.user == null || ss.userId != r.user.id) continue;
                List<State.Ad> found = search(s, ss.params, "listed_at", "DESC");
                int fresh = 0;
                JsonArray ads = new JsonArray();
                for (State.Ad ad : found) {
                    if (ad.listedAt > ss.lastViewed) fresh++;
                    if (ads.size() < 3) ads.add(Views.ad(s, ad, r.user, c.host));
                }
                data.add(Json.obj("searchId", ss.id, "title", ss.title, "total", found.size(), "new_ads", fresh, "ads", ads, "params", ss.params));
            }
            return Json.ok("data", data);
        });
        c.on("saved-searches/add", r -> {
            if (r.user == null) return Json.obj("searchId", -1, "response", false, "message", "Trebuie sa fii autentificat.");
            Map<String, String> params = filters(r.params);
            for (State.SavedSearch ss : s.savedSearches) {
                if (ss.userId == r.user.id && ss.params.equals(params)) {
                    return Json.obj("searchId", ss.id, "response", true, "message", "Cautarea este deja salvata.");
                }
            }
            State.SavedSearch ss = new State.SavedSearch();
            ss.id = s.nextId();
            ss.userId = r.user.id;
            ss.params = params;
            ss.title = searchTitle(s, params);
            ss.lastViewed = System.currentTimeMillis();
            s.savedSearches.add(ss);
            return Json.obj("searchId", ss.id, "response", true, "message", "Cautarea a fost salvata.");
        });
        c.on("saved-searches/remove", r -> {
            int id = r.i("remove", -1);
            boolean removed = r.user != null && s.savedSearches.removeIf(ss -> ss.id == id && ss.userId == r.user.id);
            return Json.obj("response", removed, "status", removed ? "success" : "error");
        });

        // ---- report an ad: per-field errors ----
        c.on("report-ad", r -> {
            JsonArray errors = new JsonArray();
            String email = r.has("email") ? r.p("email") : r.user == null ? "" : r.user.email;
            State.Ad ad = s.ad(r.i("ad_id", -1));
            int reason = r.i("reason", 0);
            if (email.isEmpty()) errors.add(Json.obj("key", "email", "message", "Adresa de email este obligatorie."));
            else if (!AccountEndpoints.validEmail(email)) errors.add(Json.obj("key", "email", "message", "Adresa de email nu este valida."));
            if (reason == 6 && r.p("additional_info").isEmpty()) errors.add(Json.obj("key", "additional_info", "message", "Descrie motivul raportarii."));
            if (ad == null || reason < 1 || reason > 6) errors.add(Json.obj("key", "general", "message", "Raportarea nu a putut fi trimisa."));
            if (errors.size() > 0) return Json.obj("status", "error", "message", "", "errors", errors);
            Map<String, String> report = new LinkedHashMap<>();
            report.put("ad_id", String.valueOf(ad.id));
            report.put("reason", String.valueOf(reason));
            report.put("email", email);
            report.put("additional_info", r.p("additional_info"));
            s.reports.add(report);
            return Json.obj("status", "success", "message", "Multumim! Raportarea a fost trimisa.", "errors", new JsonArray());
        });

        // ---- public profile ----
        c.on("user-public-details/", r -> {
            State.User u = s.user(r.segInt(0));
            if (u == null) return Json.error("Utilizator inexistent.");
            JsonObject ads = publicAds(c, r, u);
            return Json.obj("id", u.id, "name", u.name, "photo", u.photo, "cover", u.cover, "phone", u.phone,
                    "hide_phone", u.hidePhone ? 1 : 0, "location", Json.obj("name", Views.location(s, u.cityId)), "ads", ads);
        });
        c.on("user-public-ads/", r -> {
            State.User u = s.user(r.segInt(0));
            return u == null ? Json.error("Utilizator inexistent.") : Json.obj("ads", publicAds(c, r, u));
        });
    }

    private static JsonObject publicAds(Backend.Ctx c, Req r, State.User u) {
        List<State.Ad> ads = new ArrayList<>();
        for (State.Ad ad : c.state.ads) if (ad.userId == u.id && ad.status.equals("active")) ads.add(ad);
        ads.sort(Comparator.comparingLong((State.Ad a) -> a.listedAt).reversed());
        JsonObject page = page(c, r, ads, "results", "totalAds");
        // The public profile stops paging on an empty lastId (not -1).
        if (page.get("lastId").getAsInt() == -1) page.addProperty("lastId", "");
        return page;
    }

    /** One lastId page: {results|ads: [...], lastId: id of the last one sent, or -1 at the end}. */
    static JsonObject page(Backend.Ctx c, Req r, List<State.Ad> ads, String listKey, String totalKey) {
        int lastId = r.i("lastId", -1), start = 0;
        for (int i = 0; i < ads.size() && lastId > 0; i++) if (ads.get(i).id == lastId) start = i + 1;
        int end = Math.min(ads.size(), start + c.state.pageSize);
        JsonArray items = new JsonArray();
        for (State.Ad ad : ads.subList(Math.min(start, end), end)) items.add(Views.ad(c.state, ad, r.user, c.host));
        return Json.obj(listKey, items, "lastId", end < ads.size() && end > 0 ? ads.get(end - 1).id : -1, totalKey, String.valueOf(ads.size()));
    }

    private static Object searchList(Backend.Ctx c, Req r) {
        State s = c.state;
        String sortBy = r.has("sortBy") ? r.p("sortBy") : r.p("sort_by");
        String sortOrder = r.has("sortOrder") ? r.p("sortOrder") : r.p("sort_order");
        List<State.Ad> all = search(s, r.params, sortBy, sortOrder);
        List<State.Ad> promoted = new ArrayList<>();
        for (State.Ad ad : all) if (ad.promoted && promoted.size() < 3) promoted.add(ad);
        List<State.Ad> rest = new ArrayList<>(all);
        rest.removeAll(promoted);
        JsonObject page = page(c, r, rest, "ads", "totalFound");
        JsonArray promotedJson = new JsonArray();
        if (r.i("lastId", -1) <= 0) for (State.Ad ad : promoted) promotedJson.add(Views.ad(s, ad, r.user, c.host));
        boolean toRenew = false;
        for (State.Ad ad : s.ads) {
            if (r.user != null && ad.userId == r.user.id && ad.status.equals("active") && ad.expiresAt - System.currentTimeMillis() < 27 * State.DAY) toRenew = true;
        }
        page.addProperty("totalFound", all.size());
        page.add("promotedAds", promotedJson);
        page.addProperty("hasAdsToRenew", toRenew);
        page.addProperty("refreshCategories", 0);
        return page;
    }

    /** The search params among all params (the app's common params and paging left out, empty and "-1" dropped). */
    static Map<String, String> filters(Map<String, String> params) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue().trim();
            if (!NOT_FILTERS.contains(e.getKey()) && !v.isEmpty() && !v.equals("-1") && !v.equals("null")) out.put(e.getKey(), v);
        }
        return out;
    }

    /** Active ads matching the filters, sorted ("listed_at"|"price", "ASC"|"DESC"; newest first by default). */
    static List<State.Ad> search(State s, Map<String, String> params, String sortBy, String sortOrder) {
        Map<String, String> f = filters(params);
        List<State.Ad> out = new ArrayList<>();
        for (State.Ad ad : s.ads) if (ad.status.equals("active") && matches(s, ad, f)) out.add(ad);
        Comparator<State.Ad> cmp = "price".equals(sortBy) ? Comparator.comparingDouble(a -> number(a.price, 0))
                : Comparator.comparingLong(a -> a.listedAt);
        out.sort("ASC".equalsIgnoreCase(sortOrder) ? cmp : cmp.reversed());
        return out;
    }

    static boolean matches(State s, State.Ad ad, Map<String, String> f) {
        for (Map.Entry<String, String> e : f.entrySet()) {
            String k = e.getKey().replaceAll("\\[.*?]", ""), v = e.getValue();
            State.City city = s.city(ad.cityId);
            switch (k) {
                case "category_id":
                    if (!s.inCategory(ad, (int) number(v, -1))) return false;
                    break;
                case "city_id":
                    if (ad.cityId != (int) number(v, -1)) return false;
                    break;
                case "county_id":
                    if (city == null || city.countyId != (int) number(v, -1)) return false;
                    break;
                case "q":
                    for (String word : v.toLowerCase().split("\\s+")) {
                        if (!(ad.title + " " + ad.description + " " + String.join(" ", ad.tags)).toLowerCase().contains(word)) return false;
                    }
                    break;
                case "currency":
                    if (!ad.currency.equalsIgnoreCase(v)) return false;
                    break;
                case "only_with_images":
                    if (v.equals("1") && ad.media.isEmpty()) return false;
                    break;
                case "user_id":
                    break;
                default:
                    if (k.endsWith("_from") || k.endsWith("_to")) {
                        String base = k.substring(0, k.lastIndexOf('_'));
                        double have = number(base.equals("price") ? ad.price : ad.extra.getOrDefault(base, ""), Double.NaN);
                        if (Double.isNaN(have) || (k.endsWith("_from") ? have < number(v, 0) : have > number(v, Double.MAX_VALUE))) return false;
                    } else if (isField(s, k) && !Arrays.asList(v.split(",")).contains(ad.extra.getOrDefault(k, ""))) {
                        return false;
                    }
            }
        }
        return true;
    }

    static boolean isField(State s, String name) {
        if (name.equals("model") || name.equals("area")) return true;
        for (State.Category cat : s.categories) if (Views.field(cat, name) != null) return true;
        return false;
    }

    static double number(String v, double def) {
        try {
            return Double.parseDouble(v.replace(",", "."));
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String searchTitle(State s, Map<String, String> params) {
        List<String> parts = new ArrayList<>();
        if (params.containsKey("q")) parts.add(params.get("q"));
        State.Category cat = s.category((int) number(params.getOrDefault("category_id", ""), -1));
        if (cat != null) parts.add(cat.name);
        State.City city = s.city((int) number(params.getOrDefault("city_id", ""), -1));
        if (city != null) parts.add(city.name);
        return parts.isEmpty() ? "Toate anunturile" : String.join(", ", parts);
    }
}
