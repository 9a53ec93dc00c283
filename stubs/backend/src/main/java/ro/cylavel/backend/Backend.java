// Local stand-in for the app's backend (the marketplace API under /moba/v2/). A JDK HttpServer on
// 127.0.0.1 that keeps its data in memory (State, seeded from backend-seed.json): it checks the
// signed keygen handshake, issues session tokens, answers 401 to unknown tokens and serves each
// endpoint the app calls with the JSON its parsers read, computed from the state.
package ro.cylavel.backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Backend {
    /** An endpoint: returns a JsonElement, a String (sent as JSON text) or a Reply. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A non-JSON answer (HTML page, file, status code). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final String API = "/moba/v2/";

    private final HttpServer server;
    private final java.util.concurrent.ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final State state;
    private final Map<String, Handler> routes = new HashMap<>();
    private final String host;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        state = new State(host);
        Ctx ctx = new Ctx(this);
        CoreEndpoints.register(ctx);
        AdsEndpoints.register(ctx);
        PostingEndpoints.register(ctx);
        AccountEndpoints.register(ctx);
        PaymentEndpoints.register(ctx);
        CourierEndpoints.register(ctx);
        MessageEndpoints.register(ctx);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend could not bind 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return host + API;
    }

    public String uploadUrl() {
        return host + "/upload/";
    }

    /** http://127.0.0.1:port, for the other fixed hosts (video config, files, payment pages). */
    public String hostUrl() {
        return host;
    }

    public State state() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend listening at " + b.baseUrl());
        Thread.currentThread().join();
    }

    /** What the endpoint classes get: the state, the host and route registration. */
    static final class Ctx {
        final Backend backend;
        final State state;
        final String host;

        Ctx(Backend b) {
            backend = b;
            state = b.state;
            host = b.host;
        }

        /** An exact path under /moba/v2/ ("/x" = a path outside it), or a prefix when it ends in "/" (the rest goes to Req.rest). */
        void on(String path, Handler h) {
            backend.routes.put(path, h);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // "//mobileapi/..." (the app's services URL) parses as an authority: put it back into the path.
            java.net.URI uri = ex.getRequestURI();
            String path = ((uri.getAuthority() == null ? "" : "/" + uri.getAuthority()) + uri.getPath()).replaceAll("/{2,}", "/");
            Object out;
            synchronized (state) {
                out = dispatch(ex, path);
            }
            if (out instanceof Reply) {
                send(ex, (Reply) out);
            } else {
                String text = out instanceof JsonElement ? out.toString() : String.valueOf(out);
                send(ex, new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(HttpExchange ex, String path) throws Exception {
        boolean api = path.startsWith(API);
        String route = api ? path.substring(API.length()) : path;
        Handler h = routes.get(route);
        String rest = "";
        if (h == null) {
            String best = null;
            for (String key : routes.keySet()) {
                if (key.endsWith("/") && route.startsWith(key) && (best == null || key.length() > best.length())) best = key;
            }
            if (best != null) {
                h = routes.get(best);
                rest = route.substring(best.length());
            }
        }
        if (h == null) return new Reply(404, "application/json", Json.error("Not found: " + path).toString().getBytes(StandardCharsets.UTF_8));
        Req r = new Req(ex, route);
        r.rest = rest;
        if (api || route.startsWith("/mobileapi/")) {
            Reply denied = authorize(r, route.equals("keygen"));
            if (denied != null) return denied;
        }
        return h.handle(r);
    }

    /** X-Public must be the public key; keygen needs a valid signed key, every other call a known token. */
    private Reply authorize(Req r, boolean keygen) {
        String token = r.header("token");
        boolean upload = r.multipart && (token == null || token.isEmpty());
        if (!upload && !state.publicKey.equals(r.header("X-Public"))) return new Reply(401, "text/plain", "bad X-Public".getBytes());
        if (keygen) {
            String version = r.has("version") ? r.p("version") : r.header("App-Version");
            if (!validKey(r.header("key"), version == null ? "" : version)) return new Reply(401, "text/plain", "bad key".getBytes());
            return null;
        }
        if (!upload && !state.sessions.containsKey(token)) return new Reply(401, "text/plain", "unknown token".getBytes());
        r.token = token;
        Integer bound = token == null ? null : state.sessions.get(token);
        // The session's logged-in user; failing that (a token renewed after login) the app's "loggedIn" param.
        r.user = bound != null && bound > 0 ? state.user(bound) : state.user(r.loggedInParam());
        return null;
    }

    /** Mirrors ApiSecurity.generateXHash: HMAC-SHA256 hex with the base64 timestamp spliced in at (sum of version digits) % 9. */
    boolean validKey(String key, String version) {
        if (key == null || key.length() <= 64) return false;
        int total = 0;
        for (char c : version.toCharArray()) if (c != '.') total += Character.getNumericValue(c);
        int pos = total % 9;
        if (pos < 0) return false;
        int tsLen = key.length() - 64;
        String b64 = key.substring(pos, pos + tsLen);
        String hash = key.substring(0, pos) + key.substring(pos + tsLen);
        String timestamp;
        try {
            String padded = b64.trim() + "==".substring(0, (4 - b64.trim().length() % 4) % 4);
            timestamp = new String(Base64.getUrlDecoder().decode(padded), StandardCharsets.US_ASCII);
            long age = Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp));
            if (age > state.keyMaxAgeSeconds) return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
        return hmacHex(timestamp + version.replace(".", ""), state.privateKey).equals(hash);
    }

    static String hmacHex(String msg, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(msg.getBytes(StandardCharsets.US_ASCII))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String newToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        state.sessions.put(token, 0);
        return token;
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        }
    }
}
