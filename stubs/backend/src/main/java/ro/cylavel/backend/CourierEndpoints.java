// Local stand-in for the app's backend: courier orders for one's ads - ads that can ship,
// order form data (dates, hours, price quote), placing, tracking, cancelling and deleting orders.
package ro.cylavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CourierEndpoints {
    private CourierEndpoints() {
    }

    static final String[] PERSON = {"name", "phone", "email", "company_name", "address", "postal_code", "location_city_id", "location_county_id"};
    static final String[] DAYS = {"Duminica", "Luni", "Marti", "Miercuri", "Joi", "Vineri", "Sambata"};

    static void register(Backend.Ctx c) {
        State s = c.state;
        c.on("courier/list", r -> {
            if (r.user == null) return Json.obj("success", false, "message", "Trebuie sa fii autentificat.");
            int per = 28, page = Math.max(1, r.i("page", 1));
            List<JsonObject> items = new ArrayList<>();
            String action = r.has("action") ? r.p("action") : "list";
            if (action.equals("list")) {
                for (State.Ad ad : s.ads) {
                    if (ad.userId == r.user.id && ad.status.equals("active") && ad.canHaveCourier) {
                        items.add(Json.obj("id", ad.id, "title", ad.title, "price", ad.price, "currency", ad.currency.toUpperCase(),
                                "date", State.date(ad.listedAt), "image", ad.media.isEmpty() ? "" : ad.media.values().iterator().next()));
                    }
                }
            } else {
                for (State.CourierOrder o : s.courierOrders) {
                    if (o.userId == r.user.id && o.status.equals(action.equals("delivered") ? "delivered" : "progress")) items.add(order(c, o));
                }
            }
            return Json.obj("success", true, "searchData", Json.obj("current_page", page, "total_results", items.size()), "adsPerPage", per,
                    "ads", items.subList(Math.min(items.size(), (page - 1) * per), Math.min(items.size(), page * per)));
        });
        c.on("courier/init", r -> {
            State.Ad ad = s.ad(r.i("ad_id", -1));
            if (r.user == null || ad == null || ad.userId != r.user.id || !ad.canHaveCourier) return Json.obj("success", false, "message", "Anuntul nu poate fi expediat prin curier.");
            State.City city = s.city(r.user.cityId);
            return Json.obj("success", true, "init", Json.obj("ad_id", ad.id, "image", ad.media.isEmpty() ? "" : ad.media.values().iterator().next(),
                    "title", ad.title, "price", ad.price, "currency", ad.currency, "ramburs", ad.currency.equalsIgnoreCase("lei") ? ad.price : "0",
                    "show_fan", true, "show_cargus", true, "declared_value", "0.00", "open_package", 0,
                    "sender_name", r.user.name, "sender_phone", r.user.phone, "sender_email", r.user.email,
                    "sender_company_name", r.user.company.getOrDefault("company_name", ""), "sender_address", r.user.company.getOrDefault("address", ""),
                    "sender_postal_code", "", "sender_location_city_id", city == null ? "" : String.valueOf(city.id)));
        });
        c.on("courier/dates", r -> {
            JsonArray dates = new JsonArray();
            Calendar cal = Calendar.getInstance();
            // From 15:00 no pickup hour is left today (courier/hours starts an hour ahead).
            if (r.p("print").equals("courier") || cal.get(Calendar.HOUR_OF_DAY) >= 15) cal.add(Calendar.DAY_OF_MONTH, 1);
            while (dates.size() < 5) {
                int dow = cal.get(Calendar.DAY_OF_WEEK);
                if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) {
                    dates.add(Json.obj("value", new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()),
                            "title", DAYS[dow - 1] + ", " + new SimpleDateFormat("dd.MM").format(cal.getTime())));
                }
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            return Json.obj("success", true, "dates", dates);
        });
        c.on("courier/hours", r -> {
            boolean today = r.p("date").equals(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
            int from = today ? Math.max(9, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) : 9;
            List<String> start = new ArrayList<>(), end = new ArrayList<>();
            for (int h = from; h <= 15; h++) start.add(String.format("%02d:00", h));
            for (int h = from + 3; h <= 18; h++) end.add(String.format("%02d:00", h));
            if (r.p("date").isEmpty()) return Json.obj("success", false, "message", "Alege data ridicarii.");
            return Json.obj("success", true, "hours", Json.obj("start_times", start, "end_times", end));
        });
        c.on("courier/transport-price", r -> {
            Map<String, String> p = quote(r);
            if (p == null) return Json.obj("success", false, "message", "Date incomplete pentru calculul pretului.");
            return Json.obj("success", true, "total", p.get("total"), "transport", p.get("transport"),
                    "ramburs_transport_price", p.get("ramburs_transport_price"), "product", p.get("product"));
        });
        c.on("courier/cities-excluded", r -> {
            List<String> ids = new ArrayList<>();
            s.seed.getAsJsonArray("courierExcludedCities").forEach(e -> ids.add(e.getAsString()));
            return Json.obj("success", true, "cities", ids);
        });
        c.on("courier/call", r -> {
            State.Ad ad = s.ad(r.i("ad_id", -1));
            if (r.user == null || ad == null || ad.userId != r.user.id || !ad.canHaveCourier) return Json.obj("success", false, "message", "Anuntul nu poate fi expediat prin curier.");
            Map<String, String> errors = validate(s, r);
            if (!errors.isEmpty()) return Json.obj("success", false, "errors", errors);
            State.CourierOrder o = new State.CourierOrder();
            o.id = s.nextId();
            o.userId = r.user.id;
            o.adId = ad.id;
            o.awb = (r.p("payment_type").equals("urgent_envelope") ? "CG" : "FN") + (100000000L + o.id);
            o.date = State.date(System.currentTimeMillis());
            o.params.putAll(r.params);
            o.prices.putAll(quote(r));
            s.courierOrders.add(o);
            ad.hasCourier = true;
            return Json.obj("success", true, "message", "Comanda a fost inregistrata.", "awb", o.awb, "id", o.id);
        });
        c.on("courier/tracking", r -> {
            State.CourierOrder o = find(s, r);
            if (o == null) return Json.obj("success", false, "message", "AWB inexistent.");
            List<JsonObject> statuses = new ArrayList<>();
            statuses.add(Json.obj("date", o.date, "title", "Comanda inregistrata", "message", "AWB " + o.awb + " generat.", "error", false, "is_last_status", o.status.equals("progress")));
            if (!o.status.equals("progress")) {
                boolean delivered = o.status.equals("delivered");
                statuses.add(Json.obj("date", State.date(System.currentTimeMillis()), "title", delivered ? "Livrat" : "Anulat",
                        "message", delivered ? "Coletul a fost livrat destinatarului." : "Comanda a fost anulata.", "error", !delivered, "is_last_status", true));
            }
            if (o.status.equals("progress")) {
                statuses.add(Json.obj("date", "", "title", "Livrat", "message", "Coletul ajunge la destinatar.", "error", false, "is_last_status", false));
            }
            return Json.obj("success", true, "statuses", statuses);
        });
        c.on("courier/cancel", r -> {
            State.CourierOrder o = find(s, r);
            if (o == null || !o.status.equals("progress")) return Json.obj("success", false, "message", "Comanda nu mai poate fi anulata.");
            o.status = "cancelled";
            return Json.obj("success", true, "message", "Comanda a fost anulata.");
        });
        c.on("courier/delete", r -> {
            State.CourierOrder o = find(s, r);
            if (o == null || o.status.equals("progress")) return Json.obj("success", false, "message", "Comanda nu poate fi stearsa.");
            s.courierOrders.remove(o);
            return Json.obj("success", true, "message", "Comanda a fost stearsa.");
        });
    }

    private static State.CourierOrder find(State s, Req r) {
        for (State.CourierOrder o : s.courierOrders) {
            if (r.user != null && o.userId == r.user.id && ((r.has("awb") && o.awb.equals(r.p("awb"))) || o.id == r.i("id", -1))) return o;
        }
        return null;
    }

    /** The price quote, or null when the parcel data is incomplete. */
    static Map<String, String> quote(Req r) {
        double weight = r.d("weight", 0), ramburs = r.d("ramburs", 0), declared = r.d("declared_value", 0);
        int count = r.i("nr_packages", 1);
        String pay = r.p("payment_type");
        if (weight < 1 || weight > 100 || count < 1 || ramburs < 0 || ramburs > 5000 || pay.isEmpty()) return null;
        double chargeable = weight;
        if (r.p("package_type").equals("big")) {
            double l = r.d("package_length", 0), w = r.d("package_width", 0), h = r.d("package_height", 0);
            if (l <= 0 || w <= 0 || h <= 0 || l > 300 || w > 300 || h > 300) return null;
            chargeable = Math.max(weight, l * w * h / 5000);
        }
        double transport = 14.5 + 1.2 * chargeable + 5 * (count - 1) + declared * 0.01
                + (r.p("open_package").equals("true") || r.p("open_package").equals("1") ? 2 : 0);
        double envelope = pay.equals("fan_account") ? 0 : 2.5 + ramburs * 0.01;
        Map<String, String> p = new LinkedHashMap<>();
        p.put("transport", fmt(transport));
        p.put("ramburs_transport_price", fmt(envelope));
        p.put("total", fmt(transport + envelope));
        p.put("product", fmt(ramburs));
        return p;
    }

    static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static Map<String, String> validate(State s, Req r) {
        Map<String, String> e = new LinkedHashMap<>();
        double weight = r.d("weight", 0);
        if (!r.p("package_type").equals("small") && !r.p("package_type").equals("big")) e.put("package_type", "Alege tipul coletului.");
        if (weight < 1 || weight > 100) e.put("weight", "Greutatea trebuie sa fie intre 1 si 100 kg.");
        if (r.d("ramburs", -1) < 0 || r.d("ramburs", 0) > 5000) e.put("ramburs", "Rambursul trebuie sa fie intre 0 si 5000 lei.");
        if (r.i("nr_packages", 0) < 1) e.put("nr_packages", "Numarul de colete trebuie sa fie cel putin 1.");
        if (r.p("package_content").isEmpty() || r.p("package_content").length() > 36) e.put("package_content", "Descrie continutul (maxim 36 de caractere).");
        if (r.p("package_type").equals("big")) {
            for (String dim : new String[]{"package_length", "package_width", "package_height"}) {
                if (r.d(dim, 0) <= 0 || r.d(dim, 0) > 300) e.put(dim, "Dimensiunea trebuie sa fie intre 1 si 300 cm.");
            }
        }
        if (r.p("date").isEmpty()) e.put("date", "Alege data ridicarii.");
        if (r.p("time_start").isEmpty()) e.put("time_start", "Alege ora de inceput.");
        if (r.p("time_end").isEmpty()) e.put("time_end", "Alege ora de sfarsit.");
        String pay = r.p("payment_type");
        if (!pay.equals("fan_account") && !pay.equals("urgent_envelope") && !pay.equals("fan_envelope")) e.put("payment_type", "Alege modul de returnare a banilor.");
        if (pay.equals("fan_account") && r.p("iban").replace(" ", "").length() < 15) e.put("iban", "IBAN-ul nu este valid.");
        if (!r.p("terms_and_conditions").equals("true")) e.put("terms_and_conditions", "Trebuie sa accepti termenii curierului.");
        List<String> excluded = new ArrayList<>();
        s.seed.getAsJsonArray("courierExcludedCities").forEach(x -> excluded.add(x.getAsString()));
        for (String who : new String[]{"sender_", "receiver_"}) {
            for (String k : new String[]{"name", "phone", "location_city_id", "address", "postal_code"}) {
                if (r.p(who + k).isEmpty()) e.put(who + k, "Camp obligatoriu.");
            }
            if (who.equals("sender_") && !AccountEndpoints.validEmail(r.p("sender_email"))) e.put("sender_email", "Adresa de email nu este valida.");
            if (excluded.contains(r.p(who + "location_city_id"))) e.put(who + "location_city_id", "Curierul nu livreaza in aceasta localitate.");
        }
        return e;
    }

    private static JsonObject order(Backend.Ctx c, State.CourierOrder o) {
        State.Ad ad = c.state.ad(o.adId);
        boolean delivered = o.status.equals("delivered");
        JsonObject details = new JsonObject();
        for (String k : new String[]{"package_content", "package_type", "date", "time_start", "time_end", "iban", "payment_type", "ramburs", "declared_value"}) {
            details.addProperty(k, o.params.getOrDefault(k, ""));
        }
        for (String k : new String[]{"weight", "package_length", "package_width", "package_height"}) {
            details.addProperty(k, AdsEndpoints.number(o.params.getOrDefault(k, "0"), 0));
        }
        details.addProperty("nr_packages", (int) AdsEndpoints.number(o.params.getOrDefault("nr_packages", "1"), 1));
        details.addProperty("open_package", o.params.getOrDefault("open_package", "0").equals("1") ? 1 : 0);
        details.addProperty("courier_price", o.prices.get("total"));
        details.addProperty("transport_price", o.prices.get("transport"));
        details.addProperty("ramburs_price", o.prices.get("ramburs_transport_price"));
        for (String who : new String[]{"sender_", "receiver_"}) {
            for (String k : PERSON) details.addProperty(who + k, o.params.getOrDefault(who + k, ""));
        }
        return Json.obj("id", o.id, "courier_status_text", delivered ? "Livrat" : o.status.equals("cancelled") ? "Anulat" : "In curs de livrare",
                "courier_status_color", delivered ? "#43a047" : "#fb8c00", "firstImage", ad == null || ad.media.isEmpty() ? "" : ad.media.values().iterator().next(),
                "awb", o.awb, "awb_pdf", c.host + "/files/pdf/awb-" + o.awb + ".pdf", "courier_status", delivered ? 2 : 1,
                "provider_id", o.params.getOrDefault("payment_type", "").equals("urgent_envelope") ? 2 : 1, "details", details);
    }
}
