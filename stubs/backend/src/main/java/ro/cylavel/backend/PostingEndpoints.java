// Local stand-in for the app's backend: posting and managing one's ads - temp id, media upload,
// add, modify/edit, my-ads lists, ad actions, renew, publish (paywall), deactivation reasons.
package ro.cylavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PostingEndpoints {
    private PostingEndpoints() {
    }

    static final String[] MY_ADS = {"my-ads", "my-ads-waiting-payment", "my-ads-pending", "my-ads-deleted"};

    static void register(Backend.Ctx c) {
        State s = c.state;
        c.on("temp-id", r -> {
            String id = "t" + s.nextId();
            s.tempIds.add(id);
            return Json.obj("temp_id", id, "can_add", r.user != null, "nl", r.user != null);
        });
        c.on("/upload/up", r -> upload(c, r));
        c.on("add", r -> {
            if (r.user == null) return Json.obj("valid", "0", "ad_error", Json.obj("general", "Trebuie sa fii autentificat."));
            State.Category cat = s.category(r.i("category_id", -1));
            Map<String, String> errors = validate(s, r, cat, true);
            if (!errors.isEmpty()) return Json.obj("valid", "0", "ad_error", errors);
            State.Ad ad = new State.Ad();
            ad.id = s.nextId();
            ad.userId = r.user.id;
            ad.createdAt = ad.listedAt = System.currentTimeMillis();
            ad.expiresAt = ad.listedAt + 30 * State.DAY;
            fill(c, r, ad, cat);
            s.ads.add(ad);
            JsonObject out = Json.obj("valid", "1", "flush", "Anuntul a fost adaugat cu succes!", "id", String.valueOf(ad.id),
                    "title", ad.title, "price", ad.price, "currency", ad.currency);
            JsonObject paywall = publish(c, ad, r.user);
            if (paywall != null) out.add("paywall", paywall);
            return out;
        });
        c.on("modify/", r -> modify(c, r, false));
        c.on("edit/", r -> modify(c, r, true));
        for (int type = 0; type < MY_ADS.length; type++) {
            final int t = type;
            c.on(MY_ADS[type], r -> myAds(c, r, t));
        }
        c.on("ad-actions/", r -> adAction(c, r, r.seg(0), s.ad(r.segInt(1))));
        c.on("renew-all-ads", r -> {
            int n = 0;
            for (State.Ad ad : s.ads) {
                if (r.user != null && ad.userId == r.user.id && ad.status.equals("active") && canRenew(ad)) {
                    renew(ad);
                    n++;
                }
            }
            return Json.ok("renewed", n, "message", n == 0 ? "Nu ai anunturi de reactualizat." : "Anunturile au fost reactualizate.");
        });
        c.on("publish-ad/", r -> {
            State.Ad ad = s.ad(r.segInt(0));
            if (ad == null || r.user == null || ad.userId != r.user.id) return Json.error("Anunt inexistent.");
            if (!ad.status.equals("waiting-payment")) return Json.error("Anuntul este deja publicat.");
            JsonObject paywall = publish(c, ad, r.user);
            return paywall == null ? Json.ok("message", "Anuntul a fost publicat.")
                    : Json.ok("message", "Publicarea anuntului necesita plata.", "paywall", paywall);
        });
        c.on("disable-reason/", r -> {
            State.Ad ad = s.ad(r.segInt(0));
            if (ad == null) return Json.error("Anunt inexistent.");
            String message = "";
            for (State.Ad other : s.ads) {
                if (other.id != ad.id && other.userId == ad.userId && other.title.equalsIgnoreCase(ad.title)) {
                    message = "Ai un anunt asemanator. Dezactiveaza-l si pe acesta.";
                }
            }
            return Json.obj("reasons", s.seed.getAsJsonArray("disableReasons").toString(),
                    "duplicate", Json.obj("message", message, "duplicate", !message.isEmpty()));
        });
        c.on("paywall-used-ads", r -> {
            Map<Integer, Integer> waiting = new LinkedHashMap<>();
            for (State.Ad ad : s.ads) {
                if (r.user != null && ad.userId == r.user.id && ad.status.equals("waiting-payment")) waiting.merge(ad.categoryId, 1, Integer::sum);
            }
            double price = Double.MAX_VALUE;
            List<JsonObject> cats = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : waiting.entrySet()) {
                cats.add(Json.obj("id", String.valueOf(e.getKey()), "name", s.category(e.getKey()).name, "right_text", e.getValue() + " anunturi"));
                for (JsonElement p : s.seed.getAsJsonArray("packages")) {
                    if (p.getAsJsonObject().get("category_id").getAsInt() == e.getKey()) price = Math.min(price, p.getAsJsonObject().get("price").getAsDouble());
                }
            }
            int n = waiting.values().stream().mapToInt(Integer::intValue).sum();
            String priceText = n == 0 || price == Double.MAX_VALUE ? "" : Views.money(price);
            return Json.obj("success", true, "data", Json.obj(
                    "notice", Json.obj("title", n == 0 ? "" : "Anunturi care asteapta plata", "text", n == 0 ? "" : "Ai " + n + " anunturi nepublicate."),
                    "details", Json.obj("title", "Pachete de anunturi", "text", "Publica anunturile cu un pachet.", "price", priceText,
                            "old_price", priceText.isEmpty() ? "" : Views.money(price * 1.25), "categories", cats)));
        });
    }

    /** Paywall categories need a package slot; without one the ad waits for payment and the answer carries the paywall. */
    static JsonObject publish(Backend.Ctx c, State.Ad ad, State.User user) {
        State s = c.state;
        State.Category cat = s.category(ad.categoryId);
        if (cat == null || !cat.paywall) {
            ad.status = "active";
            return null;
        }
        for (State.UserPackage up : s.userPackages) {
            JsonObject pack = s.packageSeed(up.packageId);
            if (up.userId == user.id && up.ads.size() < up.slots && up.expiresAt > System.currentTimeMillis()
                    && pack.get("category_id").getAsInt() == ad.categoryId) {
                up.ads.add(ad.id);
                ad.status = "active";
                return null;
            }
        }
        ad.status = "waiting-payment";
        JsonObject publish = s.seed.getAsJsonObject("publishPackage").getAsJsonArray("children").get(0).getAsJsonObject();
        return Json.obj("app", 1, "ad_id", ad.id, "category_id", String.valueOf(ad.categoryId), "user_email", user.email,
                "user_token", user.autoLoginToken == null ? "" : user.autoLoginToken, "title", ad.title,
                "price", publish.get("card_price").getAsString(), "payment_url", c.host + "/pagini/plata-anunt-" + ad.id);
    }

    static boolean canRenew(State.Ad ad) {
        return ad.expiresAt - System.currentTimeMillis() < 27 * State.DAY;
    }

    static void renew(State.Ad ad) {
        ad.listedAt = System.currentTimeMillis();
        ad.expiresAt = ad.listedAt + 30 * State.DAY;
    }

    private static Object upload(Backend.Ctx c, Req r) {
        State s = c.state;
        String id = r.p("id");
        if (!s.tempIds.contains(id) && s.ad((int) AdsEndpoints.number(id, -1)) == null) return Json.obj("media", "", "message", "Id necunoscut.");
        String[] media = r.p("media").split(",");
        String next = media[media.length - 1].replaceAll("\\..*", "");
        if (!next.matches("\\d+")) next = String.valueOf(media.length);
        Map<String, String> stored = s.uploads.computeIfAbsent(id, k -> new LinkedHashMap<>());
        String name, key;
        byte[] bytes;
        if (r.files.containsKey("video")) {
            name = next + ".mp4";
            key = "video" + s.nextId() + ".mp4";
            bytes = r.files.get("video");
        } else {
            String image = Req.decode(r.p("images[]"));
            int comma = image.indexOf("base64,");
            if (comma < 0) return Json.obj("media", "", "message", "Imagine lipsa.");
            name = next + ".jpg";
            key = id + "/" + name;
            bytes = Base64.getMimeDecoder().decode(image.substring(comma + 7).getBytes(StandardCharsets.US_ASCII));
        }
        s.files.put(key, bytes);
        stored.put(name, key);
        return Json.obj("media", name, "url", c.host + "/upload/media/" + key);
    }

    /** Field errors of an add/modify form, keyed as the form's error tags. */
    static Map<String, String> validate(State s, Req r, State.Category cat, boolean adding) {
        Map<String, String> e = new LinkedHashMap<>();
        String title = r.p("title"), description = r.p("description"), price = r.p("price");
        if (cat == null || cat.parent == 0) e.put("category", "Alege o categorie.");
        if (title.length() < 5) e.put("title", "Titlul trebuie sa aiba minim 5 caractere.");
        else if (title.length() > 60) e.put("title", "Titlul poate avea maxim 60 de caractere.");
        if (description.length() < 10) e.put("description", "Descrierea trebuie sa aiba minim 10 caractere.");
        else if (description.length() > 5000) e.put("description", "Descrierea poate avea maxim 5000 de caractere.");
        if (!price.isEmpty() && AdsEndpoints.number(price, -1) < 0) e.put("price", "Pretul trebuie sa fie un numar.");
        if (s.city(r.i("city_id", -1)) == null) e.put("location", "Alege localitatea.");
        if (adding && !r.p("terms").equals("1")) e.put("terms", "Trebuie sa accepti termenii si conditiile.");
        if (cat != null) {
            for (JsonElement f : cat.fields) {
                JsonObject field = f.getAsJsonObject();
                if (field.has("required") && field.get("required").getAsBoolean() && !r.has(Json.str(field, "name", ""))) {
                    e.put(Json.str(field, "name", ""), "Campul " + Json.str(field, "label", "") + " este obligatoriu.");
                }
            }
        }
        return e;
    }

    /** Copies the form's values (static fields, extra fields, media, map mark) into the ad. */
    static void fill(Backend.Ctx c, Req r, State.Ad ad, State.Category cat) {
        ad.categoryId = cat.id;
        ad.title = r.p("title");
        ad.description = r.p("description");
        ad.price = r.p("price");
        ad.currency = r.has("currency") ? r.p("currency") : "lei";
        ad.cityId = r.i("city_id", ad.cityId);
        ad.nl = r.p("nl").equals("1");
        ad.extra.clear();
        for (JsonElement f : cat.fields) {
            String name = Json.str(f.getAsJsonObject(), "name", "");
            if (r.has(name)) ad.extra.put(name, r.p(name));
            JsonObject child = Views.childField(c.state, name, r.p(name));
            if (child != null && r.has(Json.str(child, "name", ""))) ad.extra.put(Json.str(child, "name", ""), r.p(Json.str(child, "name", "")));
        }
        if (r.has("lat") && r.has("lng")) {
            ad.lat = r.d("lat", 0);
            ad.lng = r.d("lng", 0);
            ad.markerType = r.has("radius") ? 2 : 1;
            ad.radius = r.i("radius", 0);
        }
        if (r.has("media")) {
            Map<String, String> uploaded = c.state.uploads.getOrDefault(r.p("id"), Map.of());
            Map<String, String> media = new LinkedHashMap<>();
            String[] names = r.p("media").split(",");
            ad.video = "";
            for (int i = 0; i < names.length - 1; i++) {
                String key = uploaded.get(names[i]);
                if (key != null && names[i].endsWith(".mp4")) ad.video = key.replace(".mp4", "");
                else if (key != null) media.put(names[i], c.host + "/upload/media/" + key);
                else if (ad.media.containsKey(names[i])) media.put(names[i], ad.media.get(names[i]));
            }
            ad.media.clear();
            ad.media.putAll(media);
        }
    }

    private static Object modify(Backend.Ctx c, Req r, boolean edit) {
        State s = c.state;
        State.Ad ad = s.ad(r.segInt(0));
        if (ad == null || r.user == null || ad.userId != r.user.id) return Json.error("Anuntul nu poate fi modificat.");
        if (edit != ad.status.equals("pending-edit")) return Json.error(edit ? "Anuntul nu este trimis spre editare." : "Anuntul nu poate fi modificat.");
        State.Category cat = s.category(ad.categoryId);
        if (r.p("save").equals("1")) {
            r.params.putIfAbsent("category_id", String.valueOf(ad.categoryId));
            Map<String, String> errors = validate(s, r, cat, false);
            if (!errors.isEmpty()) return Json.obj("status", "error", "ad_error", errors);
            fill(c, r, ad, cat);
            if (edit) ad.status = "pending";
            return Json.obj("status", "success", "flush", edit ? "Anuntul a fost trimis spre verificare." : "Anuntul a fost modificat.");
        }
        int next = ad.media.size() + 1;
        for (String name : ad.media.keySet()) next = Math.max(next, (int) AdsEndpoints.number(name.replaceAll("\\..*", ""), 0) + 1);
        List<String> mediaNames = new ArrayList<>(ad.media.keySet());
        mediaNames.add(String.valueOf(next));
        JsonObject value = new JsonObject();
        String[][] fields = {{"id", String.valueOf(ad.id)}, {"category", String.valueOf(ad.categoryId)}, {"title", ad.title},
                {"description", ad.description}, {"price", ad.price}, {"currency", ad.currency}, {"city_id", String.valueOf(ad.cityId)},
                {"location", Views.location(s, ad.cityId)}, {"media", String.join(",", mediaNames)}, {"nl", ad.nl ? "1" : "0"}, {"terms", "1"}};
        for (String[] f : fields) {
            JsonObject v = Json.obj("value", f[1]);
            if (f[0].equals("category")) v.add("attributes", Json.obj("disabled", "disabled"));
            value.add(f[0], v);
        }
        State.City city = s.city(ad.cityId);
        if (city != null) value.add("county_id", Json.obj("value", String.valueOf(city.countyId)));
        value.addProperty("EXTRA", Json.obj("fields", CoreEndpoints.fieldGroups(s, cat, ad)).toString());
        value.addProperty("EXTRABOTTOM", Json.obj("fields", Json.obj("required", new JsonArray(), "optional", new JsonArray())).toString());
        if (ad.markerType > 0) value.add("gmap", Json.obj("value", Json.obj("lat", ad.lat, "lng", ad.lng, "marker_type", ad.markerType, "radius", ad.radius).toString()));
        JsonArray images = new JsonArray();
        ad.media.values().forEach(images::add);
        return Json.obj("status", "success", "video", ad.video.isEmpty() ? 0 : 1, "images", images, "ad_value", value);
    }

    private static Object myAds(Backend.Ctx c, Req r, int type) {
        State s = c.state;
        if (r.user == null) return Json.error("Trebuie sa fii autentificat.");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String k : new String[]{"active", "waiting-payment", "pending", "deleted"}) counts.put(k, 0);
        List<State.Ad> mine = new ArrayList<>();
        Map<String, String> f = AdsEndpoints.filters(r.params);
        for (State.Ad ad : s.ads) {
            if (ad.userId != r.user.id) continue;
            String group = group(ad);
            counts.merge(group, 1, Integer::sum);
            if (group.equals(new String[]{"active", "waiting-payment", "pending", "deleted"}[type]) && AdsEndpoints.matches(s, ad, f)) mine.add(ad);
        }
        mine.sort(Comparator.comparingLong((State.Ad a) -> a.listedAt).reversed());
        int per = 28, page = Math.max(1, r.i("page", 1));
        List<State.Ad> slice = mine.subList(Math.min(mine.size(), (page - 1) * per), Math.min(mine.size(), page * per));
        JsonArray ads = new JsonArray();
        if (type == 2) {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (State.Ad ad : slice) groups.computeIfAbsent(ad.status, k -> new JsonArray()).add(Views.ad(s, ad, r.user, c.host));
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                String code = g.getKey().equals("pending-edit") ? "pe" : g.getKey().equals("unconfirmed") ? "c" : "m";
                String name = code.equals("pe") ? "Trimise spre editare" : code.equals("c") ? "Neconfirmate" : "In verificare";
                ads.add(Json.obj("name", name, "status", code, "ads", g.getValue()));
            }
        } else {
            for (State.Ad ad : slice) ads.add(Views.ad(s, ad, r.user, c.host));
        }
        boolean toRenew = false;
        for (State.Ad ad : s.ads) toRenew |= ad.userId == r.user.id && ad.status.equals("active") && canRenew(ad);
        return Json.obj("status", "success", "searchData", Json.obj("total_results", mine.size(), "current_page", page), "adsPerPage", per,
                "hasAdsToRenew", toRenew, "ads", ads, "notifications", Json.obj("items", counts));
    }

    static String group(State.Ad ad) {
        switch (ad.status) {
            case "active":
            case "waiting-payment":
            case "deleted":
                return ad.status;
            default:
                return "pending";
        }
    }

    private static Object adAction(Backend.Ctx c, Req r, String action, State.Ad ad) {
        State s = c.state;
        if (ad == null || r.user == null || ad.userId != r.user.id) return Json.error("Anunt inexistent.");
        switch (action) {
            case "renew":
                if (!ad.status.equals("active") || !canRenew(ad)) return Json.error("Anuntul poate fi reactualizat dupa 3 zile de la publicare.");
                renew(ad);
                return Json.obj("status", "done", "message", "Anuntul a fost reactualizat.");
            case "activate":
                if (!ad.status.equals("deleted")) return Json.error("Anuntul este deja activ.");
                ad.status = "active";
                ad.deactivateReason = null;
                renew(ad);
                return Json.obj("status", "done", "message", "Anuntul a fost activat.");
            case "deactivate":
                JsonArray reasons = s.seed.getAsJsonArray("disableReasons");
                int reason = r.i("reason", -1), last = reasons.get(reasons.size() - 1).getAsJsonObject().get("key").getAsInt();
                if (reason < 1 || reason > last) return Json.error("Alege motivul dezactivarii.");
                if (reason == last && r.p("other").isEmpty()) return Json.error("Completeaza motivul dezactivarii.");
                if (!ad.status.equals("active")) return Json.error("Anuntul nu este activ.");
                ad.status = "deleted";
                ad.deactivateReason = reason == last ? r.p("other") : String.valueOf(reason);
                if (r.p("duplicate").equals("1")) {
                    for (State.Ad other : s.ads) if (other.userId == ad.userId && other.title.equalsIgnoreCase(ad.title)) other.status = "deleted";
                }
                return Json.obj("status", "done", "message", "Anuntul a fost dezactivat.");
            case "confirm":
                if (!ad.status.equals("unconfirmed")) return Json.error("Anuntul este deja confirmat.");
                ad.status = "pending";
                return Json.obj("status", "done", "message", "Anuntul a fost confirmat.");
            case "delete-pending":
            case "delete":
                if (ad.status.equals("active")) return Json.error("Dezactiveaza anuntul inainte de a-l sterge.");
                s.ads.remove(ad);
                return Json.obj("status", "done", "message", "Anuntul a fost sters.");
            default:
                return Json.error("Actiune necunoscuta: " + action);
        }
    }
}
