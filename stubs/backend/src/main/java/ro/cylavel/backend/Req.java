// Local stand-in for the app's backend: one HTTP request, with its params (query string, form body
// or multipart parts merged), the path rest after the route, and the caller's user.
package ro.cylavel.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    final HttpExchange ex;
    final String method, path;
    final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart file parts: field name -> bytes. */
    final Map<String, byte[]> files = new HashMap<>();
    final boolean multipart;
    String rest = "";
    String token;
    State.User user;

    Req(HttpExchange ex, String path) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod();
        this.path = path;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query);
        byte[] body = readAll(ex.getRequestBody());
        String type = header("Content-Type");
        multipart = type != null && type.startsWith("multipart/form-data");
        if (multipart) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return !p(name).isEmpty();
    }

    int i(String name, int def) {
        try {
            return Integer.parseInt(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double d(String name, double def) {
        try {
            return Double.parseDouble(p(name).replace(',', '.'));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The n-th segment of the path after the route prefix ("ad-actions/" + "renew/12": seg(1) = "12"). */
    String seg(int n) {
        String[] parts = rest.split("/");
        return n < parts.length ? parts[n] : "";
    }

    int segInt(int n) {
        try {
            return Integer.parseInt(seg(n));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The id the app sends as "loggedIn", for requests bound to no logged-in session. */
    int loggedInParam() {
        return i("loggedIn", 0);
    }

    private void parseForm(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    /** The app's GET query strings are not encoded, so a value that does not decode stays as sent. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            if (attr(head, "filename") != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String attr) {
        int i = head.indexOf(" " + attr + "=\"");
        if (i < 0) return null;
        int start = i + attr.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
