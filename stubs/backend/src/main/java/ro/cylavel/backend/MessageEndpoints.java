// Local stand-in for the app's backend: messages between buyers and sellers - contact form,
// conversation lists, a conversation and its actions, messages to users who saved one's ad.
package ro.cylavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MessageEndpoints {
    private MessageEndpoints() {
    }

    static void register(Backend.Ctx c) {
        State s = c.state;
        c.on("send-message", r -> {
            State.Ad ad = s.ad(r.i("ad_id", -1));
            for (State.Conversation conv : s.conversations) {
                // an answer inside a conversation of the user (MessageActivity sends conversation_id)
                if (r.user == null || conv.id != r.i("conversation_id", -1) || (conv.sellerId != r.user.id && conv.buyerId != r.user.id)) continue;
                if (r.p("message").trim().isEmpty()) return Json.obj("status", "error", "message_error", "Scrie un mesaj.");
                s.addMessage(conv, r.user.id, r.p("message"));
                return Json.obj("status", "done", "message", "Mesajul a fost trimis.", "conversation_id", conv.id);
            }
            String email = r.user != null ? r.user.email : r.p("email");
            if (r.p("email").isEmpty() && r.user == null) return Json.obj("status", "error", "message_error", "Adresa de email este obligatorie.");
            if (!AccountEndpoints.validEmail(email)) return Json.obj("status", "error", "message_error", "Adresa de email nu este valida.");
            if (r.p("message").length() < 5) return Json.obj("status", "error", "message_error", "Mesajul trebuie sa aiba minim 5 caractere.");
            if (ad == null || !ad.status.equals("active")) return Json.obj("status", "error", "message_error", "Anuntul nu mai este disponibil.");
            if (r.user != null && ad.userId == r.user.id) return Json.obj("status", "error", "message_error", "Nu poti trimite mesaj la propriul anunt.");
            State.User seller = s.user(ad.userId);
            if (r.user != null && seller != null && seller.blocked.contains(r.user.id)) {
                return Json.obj("status", "error", "message_error", "Nu poti trimite mesaje acestui utilizator.");
            }
            State.Conversation conv = s.conversation(ad, r.user == null ? 0 : r.user.id, email);
            s.addMessage(conv, r.user == null ? 0 : r.user.id, r.p("message"));
            s.event(ad, "messages");
            return Json.obj("status", "done", "message", "Mesajul a fost trimis.", "conversation_id", conv.id);
        });
        c.on("conversations", r -> {
            if (r.user == null) return Json.error("Trebuie sa fii autentificat.");
            String type = r.p("type");
            JsonArray data = new JsonArray();
            List<State.Conversation> list = new ArrayList<>(s.conversations);
            list.sort((a, b) -> last(b).date.compareTo(last(a).date));
            for (State.Conversation conv : list) {
                boolean received = conv.sellerId == r.user.id, sent = conv.buyerId == r.user.id;
                if ((!received && !sent) || conv.deletedBy.contains(r.user.id) || conv.messages.isEmpty()) continue;
                if ((type.equals("received") && !received) || (type.equals("sent") && !sent)) continue;
                data.add(summary(c, conv, r.user));
            }
            return Json.ok("data", data, "conversations", data, "total", data.size());
        });
        c.on("conversation/", r -> {
            State.Conversation conv = null;
            for (State.Conversation cand : s.conversations) if (cand.id == r.segInt(0)) conv = cand;
            if (r.user == null || conv == null || (conv.sellerId != r.user.id && conv.buyerId != r.user.id)) return Json.error("Conversatie inexistenta.");
            int other = conv.sellerId == r.user.id ? conv.buyerId : conv.sellerId;
            switch (r.seg(1)) {
                case "":
                case "read":
                    for (State.Message m : conv.messages) if (m.fromUserId != r.user.id) m.read = true;
                    break;
                case "reply":
                    if (r.p("message").isEmpty()) return Json.error("Scrie un mesaj.");
                    State.User to = s.user(other);
                    if (to != null && to.blocked.contains(r.user.id)) return Json.error("Nu poti trimite mesaje acestui utilizator.");
                    s.addMessage(conv, r.user.id, r.p("message"));
                    s.event(s.ad(conv.adId) == null ? new State.Ad() : s.ad(conv.adId), "messages");
                    break;
                case "delete":
                    conv.deletedBy.add(r.user.id);
                    return Json.ok("message", "Conversatia a fost stearsa.");
                case "unread":
                    for (State.Message m : conv.messages) if (m.fromUserId != r.user.id) m.read = false;
                    break;
                case "block":
                    r.user.blocked.add(other);
                    return Json.ok("message", "Utilizatorul a fost blocat.");
                default:
                    return Json.error("Actiune necunoscuta.");
            }
            JsonArray messages = new JsonArray();
            for (State.Message m : conv.messages) {
                State.User from = s.user(m.fromUserId);
                messages.add(Json.obj("id", m.id, "message", m.text, "date", m.date, "user_id", String.valueOf(m.fromUserId),
                        "name", from == null ? conv.guestEmail : from.name, "is_mine", m.fromUserId == r.user.id, "mine", m.fromUserId == r.user.id, "read", m.read));
            }
            JsonObject data = summary(c, conv, r.user);
            data.add("messages", messages);
            State.Ad ad = s.ad(conv.adId);
            data.add("ad", ad == null ? null : Views.ad(s, ad, r.user, c.host));
            return Json.ok("data", data, "conversation", data);
        });
        c.on("saved-ads/delete-user/", r -> {
            if (r.user == null) return Json.error("Trebuie sa fii autentificat.");
            Map<Integer, String> theirs = s.favouritesOf(r.segInt(0));
            boolean removed = theirs.keySet().removeIf(adId -> s.ad(adId) != null && s.ad(adId).userId == r.user.id);
            return removed ? Json.obj("status", "done", "message", "Utilizatorul a fost eliminat.") : Json.error("Utilizatorul nu a salvat anunturile tale.");
        });
        c.on("saved-ads/send-message/", r -> {
            if (r.user == null) return Json.error("Trebuie sa fii autentificat.");
            State.User to = s.user(r.segInt(0));
            State.Ad ad = s.ad(r.i("ad_id", -1));
            if (to != null && ad == null) {
                for (int adId : s.favouritesOf(to.id).keySet()) if (s.ad(adId) != null && s.ad(adId).userId == r.user.id) ad = s.ad(adId);
            }
            if (to == null || ad == null || ad.userId != r.user.id || !s.favouritesOf(to.id).containsKey(ad.id)) return Json.error("Utilizatorul nu a salvat anuntul.");
            if (r.p("message").length() < 5) return Json.error("Mesajul trebuie sa aiba minim 5 caractere.");
            State.Conversation conv = s.conversation(ad, to.id, null);
            s.addMessage(conv, r.user.id, r.p("message"));
            return Json.obj("status", "done", "message", "Mesajul a fost trimis.", "conversation_id", conv.id);
        });
    }

    private static State.Message last(State.Conversation conv) {
        if (conv.messages.isEmpty()) {
            State.Message none = new State.Message();
            none.date = "";
            return none;
        }
        return conv.messages.get(conv.messages.size() - 1);
    }

    private static JsonObject summary(Backend.Ctx c, State.Conversation conv, State.User me) {
        State s = c.state;
        State.Ad ad = s.ad(conv.adId);
        boolean received = conv.sellerId == me.id;
        State.User other = s.user(received ? conv.buyerId : conv.sellerId);
        int unread = 0;
        for (State.Message m : conv.messages) if (m.fromUserId != me.id && !m.read) unread++;
        return Json.obj("id", conv.id, "conversation_id", conv.id, "type", received ? "received" : "sent", "ad_id", conv.adId,
                "ad_title", ad == null ? "" : ad.title, "subject", ad == null ? "" : ad.title,
                "name", other == null ? conv.guestEmail : other.name, "ad_image", ad == null || ad.media.isEmpty() ? "" : ad.media.values().iterator().next(),
                "ad_price", ad == null ? "" : Views.priceCombined(ad),
                "user", Json.obj("id", other == null ? 0 : other.id, "name", other == null ? conv.guestEmail : other.name,
                        "photo", other == null ? "" : other.photo),
                "last_message", last(conv).text, "date", last(conv).date, "unread", unread);
    }
}
