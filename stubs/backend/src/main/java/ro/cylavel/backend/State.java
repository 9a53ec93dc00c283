// Local stand-in for the app's backend: the in-memory data every endpoint reads and changes,
// loaded from backend-seed.json. Tests read it (and may settle payments) through Backend.state().
package ro.cylavel.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class State {
    public static final long DAY = 24L * 3600 * 1000;

    public static class Category {
        public int id, parent;
        public String name, slug, icon, color;
        public boolean paywall;
        public List<String> keywords = new ArrayList<>();
        public JsonArray fields = new JsonArray();
    }

    public static class County {
        public int id;
        public String name, code;
    }

    public static class City {
        public int id, countyId, importance;
        public String name;
        public double lat, lng;
    }

    public static class User {
        public int id, cityId;
        public String email, password, name, phone = "", type = "1", photo = "", cover = "";
        public double amount;
        public boolean hidePhone, deleted;
        public String agencyId, masterAgencyId, autoLoginToken, fbId;
        public List<String> phones = new ArrayList<>();
        public Map<String, String> company = new LinkedHashMap<>();
        public Map<String, Boolean> notifications = new LinkedHashMap<>();
        public Set<Integer> blocked = new LinkedHashSet<>();
    }

    public static class Ad {
        public int id, userId, categoryId, cityId;
        public String title, description = "", price = "", currency = "lei", status = "active", transactionType = "1";
        public String video = "";
        public long listedAt, createdAt, expiresAt;
        public int daysAgo;
        public List<String> images = new ArrayList<>();
        public Map<String, String> media = new LinkedHashMap<>();
        public Map<String, String> extra = new LinkedHashMap<>();
        public List<String> tags = new ArrayList<>();
        public boolean promoted, canHaveCourier, hasCourier, confidential, nl;
        public double lat, lng;
        public int markerType, radius;
        public String deactivateReason;
        public List<JsonObject> promotions = new ArrayList<>();
        /** Dated events for the statistics: "views", "phones", "messages", "favorites". */
        public List<String[]> events = new ArrayList<>();
    }

    public static class Message {
        public int id, fromUserId;
        public String text, date;
        public boolean read;
    }

    public static class Conversation {
        public int id, adId, buyerId, sellerId;
        public String guestEmail;
        public List<Message> messages = new ArrayList<>();
        public Set<Integer> deletedBy = new LinkedHashSet<>();
    }

    public static class SavedSearch {
        public int id, userId;
        public String title;
        public Map<String, String> params = new LinkedHashMap<>();
        public long lastViewed;
    }

    public static class UserPackage {
        public int id, userId, packageId, slots;
        public List<Integer> ads = new ArrayList<>();
        public long createdAt, expiresAt;
    }

    /** An order to pay: a promotion or a package. Only markPaid settles a card/SMS one. */
    public static class Order {
        public int id, userId, adId, packageId;
        public String kind, payment, title, status = "pending", date;
        public double amount;
        public List<String> items = new ArrayList<>();
    }

    public static class CourierOrder {
        public int id, userId, adId;
        public String awb, status = "progress", date;
        public Map<String, String> params = new LinkedHashMap<>();
        public Map<String, String> prices = new LinkedHashMap<>();
    }

    public final JsonObject seed;
    public final String publicKey, privateKey;
    public final int keyMaxAgeSeconds, pageSize;
    public final List<Category> categories = new ArrayList<>();
    public final List<County> counties = new ArrayList<>();
    public final List<City> cities = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Ad> ads = new ArrayList<>();
    /** userId -> (adId -> note), in the order saved. */
    public final Map<Integer, LinkedHashMap<Integer, String>> favourites = new HashMap<>();
    public final List<SavedSearch> savedSearches = new ArrayList<>();
    public final List<Conversation> conversations = new ArrayList<>();
    public final List<UserPackage> userPackages = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<CourierOrder> courierOrders = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> notificationInteractions = new ArrayList<>();
    public final List<String> resetPasswordRequests = new ArrayList<>();
    /** session token -> logged-in user id (0 = none yet). */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** device token -> user id (0 = guest). */
    public final Map<String, Integer> devices = new LinkedHashMap<>();
    /** phone -> validation code sent by SMS. */
    public final Map<String, String> phoneCodes = new HashMap<>();
    /** temp/ad id -> uploaded media name -> stored file key. */
    public final Map<String, Map<String, String>> uploads = new HashMap<>();
    /** stored file key -> bytes (served under /upload/media/). */
    public final Map<String, byte[]> files = new HashMap<>();
    public final Set<String> tempIds = new LinkedHashSet<>();
    final AtomicInteger ids = new AtomicInteger(1000);

    State(String host) {
        seed = Json.parse(readSeed().replace("{host}", host));
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        JsonObject settings = seed.getAsJsonObject("settings");
        publicKey = settings.get("public_key").getAsString();
        privateKey = settings.get("private_key").getAsString();
        keyMaxAgeSeconds = settings.get("key_max_age_seconds").getAsInt();
        pageSize = settings.get("page_size").getAsInt();
        categories.addAll(gson.fromJson(seed.get("categories"), new TypeToken<List<Category>>() { }.getType()));
        counties.addAll(gson.fromJson(seed.get("counties"), new TypeToken<List<County>>() { }.getType()));
        cities.addAll(gson.fromJson(seed.get("cities"), new TypeToken<List<City>>() { }.getType()));
        users.addAll(gson.fromJson(seed.get("users"), new TypeToken<List<User>>() { }.getType()));
        for (User u : users) {
            for (JsonElement n : seed.getAsJsonArray("notificationSettings")) {
                u.notifications.put(n.getAsJsonObject().get("name").getAsString(), true);
            }
        }
        long now = System.currentTimeMillis();
        for (Ad ad : gson.<List<Ad>>fromJson(seed.get("ads"), new TypeToken<List<Ad>>() { }.getType())) {
            ad.listedAt = ad.createdAt = now - ad.daysAgo * DAY;
            ad.expiresAt = ad.listedAt + 30 * DAY;
            for (int i = 0; i < ad.images.size(); i++) {
                ad.media.put((i + 1) + ".jpg", ad.images.get(i));
            }
            ads.add(ad);
        }
        for (JsonElement e : seed.getAsJsonArray("favorites")) {
            JsonObject f = e.getAsJsonObject();
            favouritesOf(f.get("user_id").getAsInt()).put(f.get("ad_id").getAsInt(), f.get("note").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("userPackages")) {
            JsonObject p = e.getAsJsonObject();
            UserPackage up = new UserPackage();
            up.id = nextId();
            up.userId = p.get("user_id").getAsInt();
            up.packageId = p.get("package_id").getAsInt();
            up.slots = packageSeed(up.packageId).get("slots").getAsInt();
            for (JsonElement a : p.getAsJsonArray("ads")) up.ads.add(a.getAsInt());
            up.createdAt = now - p.get("days_ago").getAsInt() * DAY;
            up.expiresAt = up.createdAt + p.get("days_valid").getAsInt() * DAY;
            userPackages.add(up);
        }
        for (JsonElement e : seed.getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            Ad ad = ad(c.get("ad_id").getAsInt());
            Conversation conv = conversation(ad, c.get("from_user_id").getAsInt(), null);
            addMessage(conv, conv.buyerId, c.get("message").getAsString()).date =
                    date(now - c.get("days_ago").getAsInt() * DAY);
        }
        for (Ad ad : ads) {
            if (ad.promoted) ad.promotions.add(Json.obj("type", "homepage", "title", "Promovare pe prima pagina",
                    "active_from", date(ad.listedAt), "days_left", 7, "renews_left", 0, "next_renew", ""));
        }
    }

    private static String readSeed() {
        try (InputStreamReader r = new InputStreamReader(State.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("backend-seed.json not found on the class path", e);
        }
    }

    public int nextId() {
        return ids.incrementAndGet();
    }

    public static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ---- look-ups ----

    public User user(int id) {
        for (User u : users) if (u.id == id && !u.deleted) return u;
        return null;
    }

    public User userByEmail(String email) {
        for (User u : users) if (!u.deleted && u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    public Ad ad(int id) {
        for (Ad a : ads) if (a.id == id) return a;
        return null;
    }

    public Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    public City city(int id) {
        for (City c : cities) if (c.id == id) return c;
        return null;
    }

    public County county(int id) {
        for (County c : counties) if (c.id == id) return c;
        return null;
    }

    /** The category and all its sub-categories. */
    public boolean inCategory(Ad ad, int categoryId) {
        Category c = category(ad.categoryId);
        return ad.categoryId == categoryId || (c != null && c.parent == categoryId);
    }

    public int mainCategoryId(int categoryId) {
        Category c = category(categoryId);
        return c == null || c.parent == 0 ? categoryId : c.parent;
    }

    public LinkedHashMap<Integer, String> favouritesOf(int userId) {
        return favourites.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    public JsonObject packageSeed(int id) {
        for (JsonElement e : seed.getAsJsonArray("packages")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** Finds a promotion package child ("11", "21"...) in the promotion offer, publish package included. */
    public JsonObject promoChild(String id) {
        List<JsonElement> packs = new ArrayList<>();
        seed.getAsJsonArray("promoPackages").forEach(packs::add);
        packs.add(seed.get("publishPackage"));
        for (JsonElement p : packs) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("children")) {
                JsonObject child = c.getAsJsonObject().deepCopy();
                if (child.get("id").getAsString().equals(id)) {
                    child.addProperty("package_name", p.getAsJsonObject().get("name").getAsString());
                    child.addProperty("package_title", p.getAsJsonObject().get("title").getAsString());
                    return child;
                }
            }
        }
        return null;
    }

    public Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    // ---- changes shared by several endpoints ----

    public Conversation conversation(Ad ad, int buyerId, String guestEmail) {
        for (Conversation c : conversations) {
            if (c.adId == ad.id && c.buyerId == buyerId && (buyerId != 0 || guestEmail.equalsIgnoreCase(c.guestEmail))) {
                c.deletedBy.clear();
                return c;
            }
        }
        Conversation c = new Conversation();
        c.id = nextId();
        c.adId = ad.id;
        c.sellerId = ad.userId;
        c.buyerId = buyerId;
        c.guestEmail = guestEmail;
        conversations.add(c);
        return c;
    }

    public Message addMessage(Conversation c, int fromUserId, String text) {
        Message m = new Message();
        m.id = nextId();
        m.fromUserId = fromUserId;
        m.text = text;
        m.date = date(System.currentTimeMillis());
        c.messages.add(m);
        c.deletedBy.clear();
        return m;
    }

    /** An ad is promoted while it holds a first-page ("homepage") promotion. */
    public static void refreshPromoted(Ad ad) {
        ad.promoted = false;
        for (JsonObject p : ad.promotions) ad.promoted |= Json.str(p, "type", "").equals("homepage");
    }

    public void event(Ad ad, String type) {
        ad.events.add(new String[]{type, new SimpleDateFormat("yyyy-MM-dd").format(new Date())});
    }

    /**
     * Settles an order as the payment processor would: a promotion becomes active on its ad, a
     * package is granted. The payment page never calls this by itself.
     */
    public synchronized void markPaid(int orderId) {
        Order o = order(orderId);
        if (o == null || o.status.equals("paid")) return;
        o.status = "paid";
        switch (o.kind) {
            case "promotion":
                Ad ad = ad(o.adId);
                if (ad == null) return;
                // A bundle applies each promotion it holds.
                List<String> ids = new ArrayList<>();
                for (String childId : o.items) {
                    JsonObject child = promoChild(childId);
                    if (child != null && child.has("items")) child.getAsJsonArray("items").forEach(e -> ids.add(e.getAsString()));
                    else ids.add(childId);
                }
                for (String childId : ids) {
                    JsonObject child = promoChild(childId);
                    if (child == null) continue;
                    String name = child.get("package_name").getAsString();
                    long now = System.currentTimeMillis();
                    if (name.equals("publish")) {
                        ad.status = "active";
                        ad.listedAt = now;
                        ad.expiresAt = now + 30 * DAY;
                    } else if (name.equals("instant") || name.equals("standard")) {
                        ad.listedAt = now;
                    }
                    if (!name.equals("publish")) {
                        ad.promotions.add(Json.obj("id", childId, "type", name, "title", child.get("package_title").getAsString(),
                                "active_from", date(now), "days_left", child.get("days").getAsInt(), "renews_left",
                                name.equals("standard") ? child.get("days").getAsInt() : 0, "next_renew", ""));
                        refreshPromoted(ad);
                    }
                }
                break;
            case "package":
                UserPackage up = new UserPackage();
                up.id = nextId();
                up.userId = o.userId;
                up.packageId = o.packageId;
                up.slots = packageSeed(o.packageId).get("slots").getAsInt();
                up.createdAt = System.currentTimeMillis();
                up.expiresAt = up.createdAt + 30 * DAY;
                userPackages.add(up);
                break;
            default:
                break;
        }
    }
}
