// Local stand-in for the app's backend: paid things - ad packages, promotions, account credit,
// bills, agency promotion slots and statistics. Card and SMS orders get a payment page that only
// shows the order; it never reports paid by itself (a test settles one with State.markPaid).
package ro.cylavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class PaymentEndpoints {
    private PaymentEndpoints() {
    }

    static final String[] SLOT_TYPES = {"premium-ads", "promote-first-page", "top-listing"};

    static void register(Backend.Ctx c) {
        State s = c.state;
        c.on("payment-types", r -> s.seed.get("paymentTypes"));
        c.on("packages", r -> {
            JsonArray out = new JsonArray();
            int cat = r.has("categoryId") ? r.i("categoryId", -1) : r.i("category_id", -1);
            for (JsonElement e : s.seed.getAsJsonArray("packages")) {
                if (cat < 0 || e.getAsJsonObject().get("category_id").getAsInt() == cat) out.add(packageJson(s, e.getAsJsonObject()));
            }
            return out;
        });
        c.on("user-packages", r -> {
            JsonArray out = new JsonArray();
            boolean active = !r.p("active").equals("0");
            long now = System.currentTimeMillis();
            for (State.UserPackage up : s.userPackages) {
                if (r.user == null || up.userId != r.user.id) continue;
                boolean isActive = up.expiresAt > now && up.ads.size() < up.slots;
                if (isActive != active) continue;
                JsonObject pack = packageJson(s, s.packageSeed(up.packageId));
                if (!active && !r.p("include_non_purchasable").equals("true") && !pack.get("can_be_purchased").getAsBoolean()) continue;
                out.add(Json.obj("id", up.id, "package", pack, "package_slots", up.slots, "ads", up.ads, "created_at", State.date(up.createdAt),
                        "expired_at", Json.obj("date", State.date(up.expiresAt) + ".000000", "timezone_type", 3, "timezone", "Europe/Bucharest")));
            }
            return out;
        });
        c.on("save-packages", r -> {
            JsonObject pack = s.packageSeed(r.i("package_id", -1));
            if (r.user == null || pack == null || !pack.get("can_be_purchased").getAsBoolean()) return Json.obj("type", "error", "message", "Pachetul nu poate fi cumparat.");
            String payment = r.p("payment");
            double price = payment.equals("sms") ? pack.get("price_sms").getAsDouble() : pack.get("price").getAsDouble();
            String problem = paymentProblem(s, r.user, payment, price);
            if (problem != null) return Json.obj("type", "error", "message", problem);
            State.Order o = order(s, r.user, "package", payment, price, "Pachet " + pack.get("slots").getAsInt() + " anunturi");
            o.packageId = pack.get("id").getAsInt();
            return settle(c, o, r.user) ? Json.obj("type", "success", "message", "Pachetul a fost activat.", "order_id", o.id)
                    : Json.obj("html", page(c, o), "order_id", o.id);
        });
        c.on("promo-packages", r -> promoPackages(s, r));
        c.on("new-promotion", r -> {
            State.Ad ad = s.ad(r.i("ad_id", -1));
            if (r.user == null || ad == null || ad.userId != r.user.id) return Json.error("Anuntul nu poate fi promovat.");
            String payment = r.p("payment");
            List<String> items = new ArrayList<>();
            double total = 0;
            for (String id : r.p("promotions").split(",")) {
                JsonObject child = s.promoChild(id.trim());
                if (child == null) continue;
                items.add(id.trim());
                total += child.get(payment.equals("sms") ? "sms_price" : payment.equals("account") ? "account_price" : "card_price").getAsDouble();
            }
            if (items.isEmpty()) return Json.error("Alege cel putin o promovare.");
            String problem = paymentProblem(s, r.user, payment, total);
            if (problem != null) return Json.error(problem);
            State.Order o = order(s, r.user, "promotion", payment, total, "Promovare: " + ad.title);
            o.adId = ad.id;
            o.items.addAll(items);
            return settle(c, o, r.user) ? Json.ok("message", "Promovarea a fost activata.", "order_id", o.id)
                    : Json.ok("html", page(c, o), "order_id", o.id);
        });
        c.on("account-bills", r -> {
            JsonArray data = new JsonArray();
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                State.Order o = s.orders.get(i);
                if (r.user == null || o.userId != r.user.id) continue;
                State.Ad ad = s.ad(o.adId);
                boolean paid = o.status.equals("paid");
                data.add(Json.obj("id", o.id, "order_id", String.valueOf(o.id), "ad_title", ad == null ? "" : ad.title,
                        "type_name", o.title, "price", Views.money(o.amount), "payment_type", o.payment.equals("card") ? "credit_card" : o.payment,
                        "transaction_status", paid ? "Platita" : "In asteptare", "status_color", paid ? "#43a047" : "#fb8c00", "updated_at", o.date,
                        // A paid order of a user with company data has its invoice; others may request one.
                        "invoice", Json.obj("download_bill_url", paid && !r.user.company.isEmpty() ? c.host + "/files/pdf/factura-" + o.id + ".pdf" : "",
                                "request_bill_url", paid && r.user.company.isEmpty() ? c.host + "/pagini/cerere-factura-" + o.id : "")));
            }
            int per = 20, page = Math.max(1, r.i("page", 1));
            List<JsonElement> all = new ArrayList<>();
            data.forEach(all::add);
            return Json.ok("payments", all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per)),
                    "current_page", page, "total_pages", Math.max(1, (all.size() + per - 1) / per));
        });
        c.on("/pay/", r -> {
            State.Order o = s.order((int) AdsEndpoints.number(r.seg(0), -1));
            return o == null ? new Backend.Reply(404, "text/plain", new byte[0]) : Backend.Reply.html(page(c, o));
        });
        // The processor's return page of a package payment: the app watches for it and reads its result.
        c.on("/mobilpay/pachete/", r -> {
            State.Order o = s.order((int) AdsEndpoints.number(r.seg(0), -1));
            if (o == null) return new Backend.Reply(404, "text/plain", new byte[0]);
            return o.status.equals("paid") ? Json.obj("type", "success", "message", "Pachetul a fost activat.")
                    : Json.obj("type", "pending", "message", "Plata nu a fost inca confirmata.");
        });

        // ---- agency promotion slots and statistics ----
        c.on("agency-promo-slots", r -> {
            JsonObject out = new JsonObject();
            for (String type : SLOT_TYPES) out.add(type, Json.obj("slots", new JsonArray()));
            for (State.Ad ad : agencyAds(s, r.user)) {
                for (JsonObject p : ad.promotions) {
                    State.User owner = s.user(ad.userId);
                    JsonObject slot = Json.obj("promotion_id", Json.str(p, "id", String.valueOf(ad.id)), "ad_id", String.valueOf(ad.id),
                            "title", ad.title, "price", Views.priceCombined(ad), "image", ad.media.isEmpty() ? "" : ad.media.values().iterator().next(),
                            "transaction_type", ad.transactionType.equals("2") ? "inchiriere" : "vânzare",
                            "agent_name", owner == null ? "" : owner.name, "agent_photo", owner == null ? "" : owner.photo);
                    out.getAsJsonObject(slotType(Json.str(p, "type", ""))).getAsJsonArray("slots").add(slot);
                }
            }
            return out;
        });
        c.on("agency-remove-promo", r -> {
            State.Ad ad = s.ad(r.i("ad_id", -1));
            if (ad == null || !agencyAds(s, r.user).contains(ad)) return Json.error("Anunt inexistent.");
            boolean removed = ad.promotions.removeIf(p -> Json.str(p, "id", String.valueOf(ad.id)).equals(r.p("promotion_id")));
            State.refreshPromoted(ad);
            return removed ? Json.ok("message", "Promovarea a fost oprita.") : Json.error("Promovare inexistenta.");
        });
        c.on("agency-transfer-promo-list", r -> {
            JsonArray ads = new JsonArray();
            for (State.Ad ad : agencyAds(s, r.user)) {
                if (ad.id == r.i("ad_id", -1) || !ad.status.equals("active")) continue;
                State.User owner = s.user(ad.userId);
                ads.add(Json.obj("ad_id", String.valueOf(ad.id), "title", ad.title, "price", Views.priceCombined(ad),
                        "image", ad.media.isEmpty() ? "" : ad.media.values().iterator().next(),
                        "transaction_type", ad.transactionType.equals("2") ? "inchiriere" : "vânzare",
                        "agent_name", owner == null ? "" : owner.name, "agent_photo", owner == null ? "" : owner.photo));
            }
            return Json.ok("ads", ads);
        });
        c.on("agency-transfer-promo", r -> {
            List<State.Ad> mine = agencyAds(s, r.user);
            State.Ad target = s.ad(r.has("new_ad_id") ? r.i("new_ad_id", -1) : r.i("ad_id", -1));
            if (target == null || !mine.contains(target)) return Json.error("Alege un anunt al agentiei.");
            for (State.Ad ad : mine) {
                for (JsonObject p : new ArrayList<>(ad.promotions)) {
                    if (ad != target && Json.str(p, "id", String.valueOf(ad.id)).equals(r.p("promotion_id"))) {
                        ad.promotions.remove(p);
                        target.promotions.add(p);
                        State.refreshPromoted(ad);
                        State.refreshPromoted(target);
                        return Json.ok("message", "Promovarea a fost mutata.");
                    }
                }
            }
            return Json.error("Promovare inexistenta.");
        });
        c.on("agency-stats", r -> {
            List<State.Ad> ads = agencyAds(s, r.user);
            int[] bottom = new int[4];
            int promoted = 0;
            int[] byType = new int[4];
            for (State.Ad ad : ads) {
                bottom[0] += Views.count(ad, "views");
                bottom[1] += Views.count(ad, "phones");
                bottom[2] += Views.count(ad, "messages");
                bottom[3] += Views.count(ad, "favorites");
                if (!ad.promotions.isEmpty()) promoted++;
                for (JsonObject p : ad.promotions) {
                    String t = Json.str(p, "type", "");
                    byType[t.equals("homepage") ? 1 : t.equals("instant") ? 3 : t.equals("premium") ? 0 : 2]++;
                }
            }
            int slots = 0;
            for (State.UserPackage up : s.userPackages) {
                if (up.expiresAt > System.currentTimeMillis() && sameAgency(r.user, s.user(up.userId))) slots += up.slots;
            }
            return Json.obj("top", Json.obj("ads-slots", Json.obj("from", promoted, "to", slots),
                    "premium-ads", Json.obj("from", byType[0], "to", slots), "promote-first-page", Json.obj("from", byType[1], "to", slots),
                    "top-listing", Json.obj("from", byType[2], "to", slots), "instant-renewal", Json.obj("from", byType[3], "to", slots),
                    "percentage", (slots == 0 ? 0 : promoted * 100 / slots) + "%"),
                    "bottom", Json.obj("views", bottom[0], "phones", bottom[1], "messages", bottom[2], "favorites", bottom[3]));
        });
        c.on("ad-stats", r -> {
            State.Ad ad = s.ad(r.i("ad_id", -1));
            if (ad == null || r.user == null || ad.userId != r.user.id) return Json.error("Anunt inexistent.");
            String type = r.p("filter").equals("phone-number-views") ? "phones" : r.p("filter").equals("received-messages") ? "messages" : "views";
            String period = r.p("period");
            int days = period.equals("yesterday") ? 1 : period.equals("last-7-days") ? 7 : period.equals("last-30-days") ? 30
                    : period.equals("last-60-days") ? 60 : (int) Math.max(1, (System.currentTimeMillis() - ad.createdAt) / State.DAY + 1);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            JsonArray stats = new JsonArray();
            int total = 0;
            for (int i = days - (period.equals("yesterday") ? 0 : 1); i >= (period.equals("yesterday") ? 1 : 0); i--) {
                String day = fmt.format(new Date(System.currentTimeMillis() - i * State.DAY));
                int n = 0;
                for (String[] e : ad.events) if (e[0].equals(type) && e[1].equals(day)) n++;
                stats.add(Json.obj("date", day.substring(5), "value", n));
                total += n;
            }
            return Json.ok("filter", r.p("filter"), "period", period, "stats", stats, "total", total);
        });
    }

    private static String slotType(String promotionType) {
        return promotionType.equals("homepage") ? "promote-first-page" : promotionType.equals("premium") ? "premium-ads" : "top-listing";
    }

    /** The ads of the user's agency (all agents sharing the agency id), or none for other users. */
    static List<State.Ad> agencyAds(State s, State.User u) {
        List<State.Ad> out = new ArrayList<>();
        for (State.Ad ad : s.ads) if (sameAgency(u, s.user(ad.userId))) out.add(ad);
        return out;
    }

    /** Whether the other user is an agent of the user's agency (none for users outside agencies). */
    static boolean sameAgency(State.User u, State.User other) {
        if (u == null || other == null || (u.agencyId == null && u.masterAgencyId == null)) return false;
        String agency = u.masterAgencyId != null ? u.masterAgencyId : u.agencyId;
        return agency.equals(other.agencyId) || agency.equals(other.masterAgencyId);
    }

    static JsonObject packageJson(State s, JsonObject p) {
        State.Category cat = s.category(p.get("category_id").getAsInt());
        return Json.obj("id", p.get("id").getAsInt(), "slots", p.get("slots").getAsInt(), "price", p.get("price").getAsDouble(),
                "price_sms", p.get("price_sms").getAsDouble(), "category", Json.obj("id", cat.id, "name", cat.name),
                "specialOfferImageURL", null, "can_be_purchased", p.get("can_be_purchased").getAsBoolean());
    }

    private static Object promoPackages(State s, Req r) {
        State.Ad ad = s.ad(r.i("ad_id", -1));
        JsonArray packages = new JsonArray();
        if (r.p("paywall").equals("1") || (ad != null && ad.status.equals("waiting-payment"))) packages.add(s.seed.get("publishPackage").deepCopy());
        for (JsonElement e : s.seed.getAsJsonArray("promoPackages")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            String name = p.get("name").getAsString();
            if (r.p("action").equals("instant") && !name.equals("instant")) continue;
            // A bundle's tips list the promotions it holds (its "items"), as the app shows them.
            if (name.equals("bundle")) for (JsonElement b : p.getAsJsonArray("children")) {
                JsonArray texts = new JsonArray();
                for (JsonElement id : b.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject item = s.promoChild(id.getAsString());
                    String type = item.get("package_name").getAsString();
                    texts.add(Json.obj("single_text", item.get("package_title").getAsString(), "count", Json.str(item, "title", ""),
                            "status", "active", "type", type.equals("instant") ? "renew" : type));
                }
                b.getAsJsonObject().add("texts", texts);
            }
            boolean active = false;
            if (ad != null) for (JsonObject promo : ad.promotions) active |= Json.str(promo, "type", "").equals(name) && !name.equals("instant");
            p.addProperty("current_status", active ? "active" : "enable");
            packages.add(p);
        }
        return Json.obj("status", "success", "promotion", Json.obj("packages", packages, "payments", s.seed.get("paymentTypes")));
    }

    /** Price rules: SMS up to its maximum amount, account payments need enough credit. */
    private static String paymentProblem(State s, State.User u, String payment, double total) {
        JsonObject type = null;
        for (JsonElement e : s.seed.getAsJsonArray("paymentTypes")) if (Json.str(e.getAsJsonObject(), "type", "").equals(payment)) type = e.getAsJsonObject();
        if (type == null) return "Alege metoda de plata.";
        if (type.has("max_amount") && total > type.get("max_amount").getAsDouble()) return "Suma depaseste limita platii prin SMS.";
        if (payment.equals("sms") && total <= 0) return "Aceasta optiune nu se poate plati prin SMS.";
        if (payment.equals("account") && u.amount < total) return "Credit insuficient in cont (" + Views.money(u.amount) + " lei).";
        return null;
    }

    private static State.Order order(State s, State.User u, String kind, String payment, double amount, String title) {
        State.Order o = new State.Order();
        o.id = s.nextId();
        o.userId = u.id;
        o.kind = kind;
        o.payment = payment;
        o.amount = amount;
        o.title = title;
        o.date = State.date(System.currentTimeMillis());
        s.orders.add(o);
        return o;
    }

    /** Account credit pays at once (when enough) and free orders need no payment; card and SMS wait for the processor. */
    private static boolean settle(Backend.Ctx c, State.Order o, State.User u) {
        if (o.amount <= 0 || o.payment.equals("account")) {
            u.amount -= o.amount;
            c.state.markPaid(o.id);
            return true;
        }
        return false;
    }

    /** The payment page: the order and its total. Nothing on it marks the order paid. */
    static String page(Backend.Ctx c, State.Order o) {
        StringBuilder items = new StringBuilder();
        for (String id : o.items) {
            JsonObject child = c.state.promoChild(id);
            if (child != null) items.append("<li>").append(child.get("package_title").getAsString()).append(" - ")
                    .append(Json.str(child, "title", "")).append("</li>");
        }
        return "<html><head><meta charset=\"utf-8\"><title>Plata comenzii " + o.id + "</title></head><body>"
                + "<h2>Comanda " + o.id + "</h2><p>" + o.title + "</p><ul>" + items + "</ul>"
                + "<p>Total: <b>" + Views.money(o.amount) + " lei</b></p><p>Metoda de plata: " + o.payment + "</p>"
                + "<p>Stare: " + (o.status.equals("paid") ? "platita" : "in asteptarea platii") + "</p>"
                + "<p><a href=\"" + c.host + (o.kind.equals("package") ? "/mobilpay/pachete/" : "/pay/") + o.id + "\">Vezi starea comenzii</a></p></body></html>";
    }
}
