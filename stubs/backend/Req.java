/*
 * Part of the back end's stand-in (see Backend): one request, its query, its posted form or JSON
 * body, and the user its accesstoken names.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final String method;
    /** The path after /1.b.1/, e.g. "news/index". */
    public final String path;
    private final String host;
    /** Whether the app asked over TLS: the URLs in an answer keep that scheme. */
    private final boolean tls;
    public final Map<String, String> params = new HashMap<>();
    private final String body;
    public final Backend backend;

    Req(HttpExchange ex, Backend backend) throws IOException {
        this.backend = backend;
        tls = ex instanceof HttpsExchange;
        method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        String p = uri.getRawPath();
        int i = p.indexOf("/1.b.1/");
        // a doubled slash counts once
        path = (i >= 0 ? p.substring(i + 7) : p.substring(1)).replaceFirst("^/+", "");
        String h = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        host = h == null ? Backend.HTTPS_HOST : h;
        parseForm(uri.getRawQuery());
        body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("application/x-www-form-urlencoded")) {
            parseForm(body);
        } else if (body.trim().startsWith("{")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    params.putIfAbsent(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(k, v);
        }
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, "" + def));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The host and scheme the app asked, so that the URLs in an answer come back here too. */
    public String base() {
        return (tls ? "https://" : "http://") + host + "/1.b.1/";
    }

    /** The page (from 1) of the list that page and limit (else pageSize) ask for. */
    public <T> List<T> page(List<T> list, int pageSize) {
        int limit = Math.max(1, intParam("limit", pageSize));
        int from = Math.max(0, (intParam("page", 1) - 1) * limit);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + limit));
    }

    /** The JSON body, when one was posted. */
    public JsonObject json() {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** The user whose accesstoken the request carries, or null. */
    public Users.User user() {
        return backend.users.byToken(param("accesstoken", null));
    }
}
