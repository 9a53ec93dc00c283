// Local stand-in for the app's backend: accounts - login (email, Facebook, token), sign-up,
// password reset and change, profile and company settings, notification settings, phone validation.
package ro.cylavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^07\\d{8}$");

    static boolean validEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    /** Binds the session to the user and answers {"status":"success","user":{...}}. */
    static JsonObject login(State s, Req r, State.User u) {
        if (r.token != null) s.sessions.put(r.token, u.id);
        r.user = u;
        return Json.ok("user", Views.user(s, u), "message", "Bine ai venit, " + u.name + "!");
    }

    static void register(Backend.Ctx c) {
        State s = c.state;
        c.on("user-login", r -> {
            State.User u = s.userByEmail(r.p("email"));
            if (r.p("email").isEmpty() || r.p("password").isEmpty()) return Json.error("Completeaza emailul si parola.");
            if (u == null || !u.password.equals(r.p("password"))) return Json.error("Email sau parola incorecta.");
            return login(s, r, u);
        });
        c.on("create-user", r -> {
            String email = r.p("email"), name = r.p("name"), password = r.p("password");
            if (!validEmail(email)) return Json.error("Adresa de email nu este valida.");
            if (name.length() < 3) return Json.error("Numele trebuie sa aiba minim 3 caractere.");
            if (password.length() < 6) return Json.error("Parola trebuie sa aiba minim 6 caractere.");
            if (s.userByEmail(email) != null) return Json.error("Exista deja un cont cu aceasta adresa de email.");
            State.User u = newUser(s, email, name);
            u.password = password;
            return Json.ok("message", "Contul a fost creat. Te poti autentifica acum.");
        });
        c.on("social-login", r -> {
            if (!validEmail(r.p("email"))) return Json.error("Contul de Facebook nu are o adresa de email.");
            State.User u = null;
            for (State.User cand : s.users) if (!cand.deleted && r.has("fb_id") && r.p("fb_id").equals(cand.fbId)) u = cand;
            if (u == null) u = s.userByEmail(r.p("email"));
            if (u == null) {
                u = newUser(s, r.p("email"), r.has("name") ? r.p("name") : r.p("email"));
                u.photo = r.p("photo");
            }
            u.fbId = r.p("fb_id");
            return login(s, r, u);
        });
        c.on("auto-login", r -> {
            for (State.User u : s.users) {
                if (!u.deleted && r.has("user_token") && r.p("user_token").equals(u.autoLoginToken)) return login(s, r, u);
            }
            return Json.error("Link de autentificare invalid sau expirat.");
        });
        c.on("reset-email", r -> {
            if (!validEmail(r.p("email"))) return Json.error("Adresa de email nu este valida.");
            if (s.userByEmail(r.p("email")) == null) return Json.error("Nu exista niciun cont cu aceasta adresa de email.");
            s.resetPasswordRequests.add(r.p("email"));
            return Json.ok("message", "Ti-am trimis pe email instructiunile pentru resetarea parolei.");
        });
        c.on("change-settings/", r -> r.user == null ? Json.error("Trebuie sa fii autentificat.") : settings(s, r, r.seg(0), c.host));
        c.on("delete-account", r -> {
            if (r.user == null || !r.user.email.equalsIgnoreCase(r.p("email"))) return Json.error("Contul nu a putut fi sters.");
            r.user.deleted = true;
            for (State.Ad ad : s.ads) if (ad.userId == r.user.id) ad.status = "deleted";
            s.sessions.replaceAll((token, id) -> id == r.user.id ? 0 : id);
            return Json.ok("message", "Contul a fost sters.");
        });
        c.on("user-company", r -> {
            if (r.user == null) return Json.error("Trebuie sa fii autentificat.");
            Map<String, String> co = r.user.company;
            return Json.ok("data", Json.obj("requireBill", "1".equals(co.get("requireBill")), "company_name", co.getOrDefault("company_name", ""),
                    "reg_nr", co.getOrDefault("reg_nr", ""), "cui", co.getOrDefault("cui", ""), "country", co.getOrDefault("country", "RO"),
                    "address", co.getOrDefault("address", ""), "bank_account", co.getOrDefault("bank_account", ""),
                    "bank_name", co.getOrDefault("bank_name", ""), "logo", co.getOrDefault("logo", "")));
        });
        c.on("new-notifications-settings", r -> {
            if (r.user == null) return Json.error("Trebuie sa fii autentificat.");
            JsonArray data = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("notificationSettings")) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.addProperty("value", r.user.notifications.getOrDefault(n.get("name").getAsString(), true) ? 1 : 0);
                data.add(n);
            }
            return Json.ok("data", data);
        });
        c.on("save-new-notifications-settings", r -> {
            if (r.user == null) return Json.error("Trebuie sa fii autentificat.");
            for (String name : r.user.notifications.keySet()) {
                if (r.params.containsKey(name)) r.user.notifications.put(name, r.p(name).equals("1") || r.p(name).equals("true"));
            }
            return Json.ok("message", "Setarile au fost salvate.");
        });
        c.on("send-validation-message", r -> {
            String phone = r.p("check_phone").replaceAll("[\\s.-]", "");
            if (!PHONE.matcher(phone).matches()) return Json.error("Numarul de telefon nu este valid.");
            String code = String.valueOf(1000 + (s.nextId() * 7919) % 9000);
            s.phoneCodes.put(phone, code);
            return Json.ok("message", "Ti-am trimis prin SMS codul de validare.");
        });
        c.on("validate-phone", r -> {
            String phone = r.p("check_phone").replaceAll("[\\s.-]", "");
            if (!r.p("check_code").equals(s.phoneCodes.get(phone))) return Json.error("Codul de validare este gresit.");
            s.phoneCodes.remove(phone);
            if (r.user != null && !r.user.phones.contains(phone)) r.user.phones.add(phone);
            if (r.user != null && r.user.phone.isEmpty()) r.user.phone = phone;
            return Json.ok("number", phone, "message", "Numarul a fost validat.");
        });
    }

    static State.User newUser(State s, String email, String name) {
        State.User u = new State.User();
        u.id = s.nextId();
        u.email = email;
        u.name = name;
        u.password = "";
        u.autoLoginToken = "autologin-" + u.id;
        for (JsonElement n : s.seed.getAsJsonArray("notificationSettings")) u.notifications.put(n.getAsJsonObject().get("name").getAsString(), true);
        s.users.add(u);
        return u;
    }

    private static void company(Req r) {
        for (String k : new String[]{"requireBill", "company_name", "reg_nr", "cui", "country", "address", "bank_account", "bank_name"}) {
            if (r.params.containsKey(k)) r.user.company.put(k, r.p(k));
        }
    }

    private static Object settings(State s, Req r, String type, String host) {
        State.User u = r.user;
        switch (type) {
            case "changePassword": {
                JsonObject errors = new JsonObject();
                if (!u.password.equals(r.p("old_password"))) errors.add("old_password", Json.of(List.of("Parola actuala este gresita.")));
                if (r.p("password").length() < 6) errors.add("new_password", Json.of(List.of("Parola noua trebuie sa aiba minim 6 caractere.")));
                if (!r.p("password").equals(r.p("repeat_password"))) errors.add("repeat_password", Json.of(List.of("Parolele nu coincid.")));
                if (errors.size() > 0) return Json.obj("status", "error", "errors", errors);
                u.password = r.p("password");
                return Json.obj("status", "done", "message", "Parola a fost schimbata.");
            }
            case "changeType":
                if (!r.p("type").equals("1") && !r.p("type").equals("2")) return Json.obj("status", "error", "message_error", "Tip de cont invalid.");
                if (u.type.equals("2") && r.p("type").equals("1")) return Json.obj("status", "error", "message_error", "Un cont de firma nu poate deveni cont de persoana.");
                u.type = r.p("type");
                return Json.obj("status", "done", "message", "Tipul contului a fost schimbat.");
            case "changeProfile": {
                JsonObject errors = new JsonObject();
                String name = r.has("name") ? r.p("name") : u.name;
                String phone = r.p("phone").replaceAll("[\\s.-]", "");
                if (name.length() < 3 || name.length() > 60) errors.add("name", Json.of(List.of("Numele trebuie sa aiba intre 3 si 60 de caractere.")));
                if (r.has("phone") && !PHONE.matcher(phone).matches()) errors.add("phone", Json.of(List.of("Numarul de telefon nu este valid.")));
                if (r.p("requireBill").equals("1") && r.p("company_name").isEmpty() && u.type.equals("2")) {
                    errors.add("company_name", Json.of(List.of("Numele firmei este obligatoriu pentru factura.")));
                }
                if (errors.size() > 0) return Json.obj("status", "error", "errors", errors, "message", "Verifica datele introduse.");
                u.name = name;
                if (r.has("phone")) u.phone = phone;
                if (r.has("type") && (r.p("type").equals("1") || r.p("type").equals("2"))) u.type = r.p("type");
                company(r);
                return Json.obj("status", "done", "message", "Datele au fost salvate.");
            }
            case "changeProfileImage":
                if (!r.p("file").contains("base64")) return Json.error("Imaginea lipseste.");
                u.photo = host + "/files/img/avatar-" + u.id + "-" + s.nextId() + ".png";
                return Json.ok("message", "Poza de profil a fost schimbata.", "photo", u.photo);
            case "deleteProfileImage":
                u.photo = "";
                return Json.ok("message", "Poza de profil a fost stearsa.");
            default:
                return Json.error("Setare necunoscuta: " + type);
        }
    }
}
