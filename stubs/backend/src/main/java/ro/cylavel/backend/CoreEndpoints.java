// Local stand-in for the app's backend: session keys, categories, locations, tags, banners,
// suggestions, search filters, extra fields, deep links, devices, notifications, media files.
package ro.cylavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CoreEndpoints {
    private CoreEndpoints() {
    }

    /** A 1x1 PNG served for every image placeholder under /files/img/. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    static void register(Backend.Ctx c) {
        State s = c.state;
        c.on("keygen", r -> Json.obj("token", c.backend.newToken()));

        c.on("categories", r -> {
            JsonArray out = new JsonArray();
            for (State.Category cat : s.categories) {
                if (r.p("hasPackages").equals("true") && !hasPackages(s, cat)) continue;
                int count = 0;
                for (State.Ad ad : s.ads) if (ad.status.equals("active") && s.inCategory(ad, cat.id)) count++;
                out.add(Json.obj("id", cat.id, "name", cat.name, "slug", cat.slug, "number_of_ads", count, "parent", cat.parent,
                        "icon", cat.icon, "color", cat.color));
            }
            return out;
        });
        c.on("get-counties", r -> {
            JsonArray out = new JsonArray();
            for (State.County county : s.counties) out.add(Json.obj("id", county.id, "name", county.name, "code", county.code));
            return out;
        });
        c.on("get-cities", r -> {
            JsonArray out = new JsonArray();
            for (State.City city : s.cities) {
                State.County county = s.county(city.countyId);
                if (r.has("county_id") && city.countyId != r.i("county_id", -1)) continue;
                out.add(Json.obj("id", city.id, "name", city.name, "county_code", county.code, "county_id", city.countyId,
                        "importance", city.importance, "lat", String.valueOf(city.lat), "lng", String.valueOf(city.lng)));
            }
            return out;
        });
        c.on("user", r -> {
            State.User u = r.has("email") ? s.userByEmail(r.p("email")) : r.user;
            if (u == null || r.user == null || u.id != r.user.id) return Json.error("Utilizatorul nu este autentificat.");
            return Json.ok("user", Views.user(s, u));
        });
        c.on("tags-autocomplete", r -> {
            String keyword = r.p("keyword").toLowerCase();
            List<String> tags = new ArrayList<>();
            s.seed.getAsJsonArray("tags").forEach(t -> tags.add(t.getAsString()));
            for (State.Ad ad : s.ads) for (String t : ad.tags) if (!tags.contains(t)) tags.add(t);
            JsonArray data = new JsonArray();
            for (String t : tags) if (keyword.length() >= 2 && t.toLowerCase().contains(keyword)) data.add(Json.obj("id", t, "name", t));
            return Json.ok("data", data);
        });
        c.on("offers", r -> Json.obj("screens", s.seed.get("screens"), "banner", ""));
        c.on("/mobileapi/services-categs", r -> Json.obj("success", true, "data", s.seed.get("services")));

        c.on("suggested-categories", r -> {
            JsonObject results = new JsonObject();
            String title = r.p("title").toLowerCase();
            for (State.Category cat : s.categories) {
                if (cat.parent == 0) continue;
                boolean hit = false;
                for (String word : cat.keywords) hit |= !title.isEmpty() && title.contains(word.toLowerCase());
                if (!hit) continue;
                JsonObject groups = new JsonObject();
                for (JsonElement fe : cat.fields) {
                    JsonObject f = fe.getAsJsonObject();
                    if (!Json.str(f, "type", "").equals("select") || f.getAsJsonArray("default_values").size() == 0) continue;
                    JsonObject items = new JsonObject();
                    for (JsonElement v : f.getAsJsonArray("default_values")) {
                        items.add(Json.str(v.getAsJsonObject(), "key", ""), Json.obj("text_value", Json.str(v.getAsJsonObject(), "value", ""),
                                "value", Json.str(v.getAsJsonObject(), "key", "")));
                    }
                    groups.add(Json.str(f, "name", ""), Json.obj("text_label", Json.str(f, "label", ""), "label", Json.str(f, "name", ""),
                            "has_parent", false, "items", items));
                }
                State.Category parent = s.category(cat.parent);
                results.add(String.valueOf(cat.id), Json.obj("value", String.valueOf(cat.id), "text_label", cat.name,
                        "text_title", parent.name + " > " + cat.name, "parent_id", String.valueOf(cat.parent), "has_parent", true, "items", groups));
            }
            return Json.obj("found", results.size() > 0, "data", Json.obj("results", results));
        });
        c.on("suggested-words", r -> {
            String q = r.p("params[q]").isEmpty() ? r.p("params[keyword]") : r.p("params[q]");
            JsonArray data = new JsonArray();
            if (q.length() >= 2) {
                for (State.Category cat : s.categories) {
                    int n = AdsEndpoints.search(s, Map.of("q", q, "category_id", String.valueOf(cat.id)), "", "").size();
                    if (n == 0 || cat.parent == 0) continue;
                    data.add(Json.obj("title", "<b>" + q + "</b> in " + cat.name, "q", q, "total", n, "params", List.of(
                            Json.obj("name", "q", "value", q, "text", q),
                            Json.obj("name", "category_id", "value", String.valueOf(cat.id), "text", cat.name))));
                }
            }
            return Json.ok("data", data);
        });

        // ---- search filters and posting fields ----
        c.on("search-filters", r -> {
            State.Category cat = s.category(r.i("category_id", -1));
            JsonArray filters = new JsonArray();
            filters.add(Json.obj("label", "Pret", "children", List.of(
                    Json.obj("name", "price_from", "label", "Pret minim", "type", "text", "keyboard", "number"),
                    Json.obj("name", "price_to", "label", "Pret maxim", "type", "text", "keyboard", "number"),
                    Json.obj("name", "currency", "label", "Moneda", "type", "select", "default_values",
                            List.of(Json.obj("key", "lei", "value", "LEI"), Json.obj("key", "eur", "value", "EUR"))))));
            filters.add(Json.obj("label", "Optiuni", "children", List.of(Json.obj("name", "only_with_images", "label", "",
                    "text", "Doar anunturi cu poze", "type", "checkbox", "value", r.p("only_with_images").equals("1") ? "1" : "0"))));
            if (cat != null && cat.fields.size() > 0) {
                JsonArray children = new JsonArray();
                for (JsonElement f : cat.fields) {
                    JsonObject field = f.getAsJsonObject().deepCopy();
                    field.remove("required");
                    if (r.has(Json.str(field, "name", ""))) field.addProperty("value", r.p(Json.str(field, "name", "")));
                    children.add(field);
                }
                filters.add(Json.obj("label", cat.name, "children", children));
            }
            return Json.obj("status", "success", "searchFilters", filters);
        });
        c.on("extra-fields", r -> {
            State.Category cat = s.category(r.i("category", -1));
            if (cat == null) return Json.error("Categorie inexistenta.");
            JsonArray bottom = new JsonArray();
            if (r.user != null) {
                // the contact phone of the add-ad form, validated by SMS unless among the user's validated numbers
                bottom.add(Json.obj("name", "phone", "type", "phone_validation", "label", "Telefon", "value", r.user.phone, "user_phones", r.user.phones));
            }
            return Json.obj("extraFields", fieldGroups(s, cat, null), "bottomExtraFields", Json.obj("required", bottom, "optional", new JsonArray()));
        });
        c.on("callback-fields/", r -> {
            String name = r.seg(0);
            if (name.equals("city_id")) {
                return Json.obj("fill", List.of(Json.obj("field", "area", "default_values", Views.areas(s, r.i("city_id", -1)))));
            }
            JsonObject child = Views.childField(s, name, r.p(name));
            if (child == null) return Json.obj("fill", List.of(Json.obj("default_values", new JsonArray())));
            return Json.obj("add", Json.obj(Json.str(child, "name", "child"), child));
        });

        // ---- deep links, devices, notifications ----
        c.on("process-deep-link", r -> deepLink(s, r));
        c.on("register-device", r -> {
            if (r.p("device_token").isEmpty()) return Json.error("Token lipsa.");
            s.devices.put(r.p("device_token"), r.user == null ? r.i("user_id", 0) : r.user.id);
            return Json.ok();
        });
        c.on("remove-device", r -> {
            s.devices.remove(r.p("device_token"));
            return Json.ok();
        });
        c.on("notification-interaction", r -> {
            Map<String, String> event = new LinkedHashMap<>();
            event.put("action", r.p("action"));
            event.put("push_id", r.p("push_id"));
            event.put("device_token", r.p("device_token"));
            s.notificationInteractions.add(event);
            return Json.ok();
        });

        // ---- files outside the API: uploaded media, images, video config, PDFs, web pages ----
        c.on("/upload/media/", r -> {
            byte[] bytes = s.files.get(r.rest);
            return bytes == null ? new Backend.Reply(404, "text/plain", new byte[0])
                    : new Backend.Reply(200, r.rest.endsWith(".mp4") ? "video/mp4" : "image/jpeg", bytes);
        });
        c.on("/files/img/", r -> new Backend.Reply(200, "image/png", PNG));
        c.on("/files/pdf/", r -> new Backend.Reply(200, "application/pdf", pdf("Factura " + r.rest.replace(".pdf", ""))));
        c.on("/video/", r -> {
            String file = s.files.containsKey(r.seg(0) + ".mp4") ? r.seg(0) + ".mp4" : null;
            if (file == null) return new Backend.Reply(404, "application/json", Json.error("Video inexistent").toString().getBytes());
            return Json.obj("request", Json.obj("files", Json.obj("progressive", List.of(
                    Json.obj("url", c.host + "/upload/media/" + file, "quality", "360p", "mime", "video/mp4")))));
        });
        c.on("/pagini/", r -> Backend.Reply.html("<html><body><h1>" + r.rest + "</h1><p>Pagina de informare Marketplace.</p></body></html>"));
    }

    static boolean hasPackages(State s, State.Category cat) {
        for (JsonElement p : s.seed.getAsJsonArray("packages")) {
            int id = p.getAsJsonObject().get("category_id").getAsInt();
            if (id == cat.id || (s.category(id) != null && s.category(id).parent == cat.id)) return true;
        }
        return false;
    }

    /** {required:[...], optional:[...]} of a category's fields, with the ad's values when one is given. */
    static JsonObject fieldGroups(State s, State.Category cat, State.Ad ad) {
        JsonArray required = new JsonArray(), optional = new JsonArray();
        for (JsonElement f : cat.fields) {
            JsonObject field = f.getAsJsonObject().deepCopy();
            boolean req = field.has("required") && field.get("required").getAsBoolean();
            field.remove("required");
            String name = Json.str(field, "name", "");
            if (ad != null && ad.extra.containsKey(name)) field.addProperty("value", ad.extra.get(name));
            if (name.equals("area") && ad != null) field.add("default_values", Views.areas(s, ad.cityId));
            JsonObject child = ad == null ? null : Views.childField(s, name, ad.extra.get(name));
            if (child != null) {
                child = child.deepCopy();
                if (ad.extra.containsKey(Json.str(child, "name", ""))) child.addProperty("value", ad.extra.get(Json.str(child, "name", "")));
                field.add("childs", child);
            }
            (req ? required : optional).add(field);
        }
        // property ads also place a pin on the map: the form's "gmap" field (it posts lat, lng, marker_type[, radius])
        State.Category parent = s.category(cat.parent);
        if (parent != null && parent.slug.equals("imobiliare")) required.add(Json.obj("name", "gmap", "label", "Harta", "type", "gmap"));
        return Json.obj("required", required, "optional", optional);
    }

    private static JsonObject deepLink(State s, Req r) {
        String url = r.p("url");
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        Map<String, String> query = new LinkedHashMap<>();
        if (url.contains("?")) {
            for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
                String[] p = kv.split("=", 2);
                query.put(Req.decode(p[0]), p.length > 1 ? Req.decode(p[1]) : "");
            }
        }
        String type = null, token = "";
        boolean login = false;
        Map<String, String> params = new LinkedHashMap<>();
        java.util.regex.Matcher m;
        if (path.startsWith("/acces") || path.startsWith("/hash2login")) {
            token = query.containsKey("token") ? query.get("token") : path.substring(path.lastIndexOf('/') + 1);
            State.User u = null;
            for (State.User cand : s.users) if (token.equals(cand.autoLoginToken) && !cand.deleted) u = cand;
            if (u == null) return Json.obj("success", false, "message", "Link expirat.", "data", new JsonObject());
            type = query.containsKey("redirect") ? query.get("redirect") : "profile";
            login = true;
        } else if ((m = java.util.regex.Pattern.compile("^/anunt/.*-(\\d+)\\.html$").matcher(path)).find()) {
            State.Ad ad = s.ad(Integer.parseInt(m.group(1)));
            if (ad == null) return Json.obj("success", false, "message", "Anuntul nu mai exista.", "data", new JsonObject());
            boolean mine = r.user != null && ad.userId == r.user.id;
            type = mine ? "my_ad_details" : "ad_details";
            params.put("ad_id", String.valueOf(ad.id));
        } else if (path.startsWith("/cont/mesaje")) {
            type = "messages";
            login = true;
            if (query.containsKey("conversatie")) {
                type = "conversation";
                params.put("conversation_id", query.get("conversatie"));
            }
        } else if (path.startsWith("/cont/anunturi")) {
            type = "account_ads";
            login = true;
        } else if (path.startsWith("/cont/credit")) {
            type = "account_credit";
            login = true;
        } else if (path.startsWith("/cont/profil")) {
            type = "edit_profile";
            login = true;
        } else if (path.startsWith("/cont/favorite")) {
            type = "favorite";
            login = true;
        } else if (path.startsWith("/anunturi")) {
            type = "ads_list";
            String slug = path.replaceAll("^/anunturi/?", "").replaceAll("/.*", "");
            for (State.Category cat : s.categories) if (cat.slug.equals(slug)) params.put("category_id", String.valueOf(cat.id));
            for (Map.Entry<String, String> e : query.entrySet()) params.put(e.getKey(), e.getValue());
        }
        if (type == null) return Json.obj("success", false, "message", "", "data", new JsonObject());
        if (login && token.isEmpty() && r.user != null) token = r.user.autoLoginToken == null ? "" : r.user.autoLoginToken;
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) list.add(Json.obj("key", e.getKey(), "value", e.getValue()));
        return Json.obj("success", true, "message", "", "data", Json.obj("type", type, "require_log_in", String.valueOf(login && !token.isEmpty()),
                "user_token", token, "params", list));
    }

    /** A one-page PDF with a line of text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
