/*
 * Stand-in for the app's backend (http://api.backend.example/services/iptv/...), which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers by path from the data in stubs/backend.json and the images beside it; the JVM's
 * proxy properties http.proxyHost / http.proxyPort point the app's requests at it. A JUnit rule: it runs while a test does.
 */
package com.elrelix.iptvplayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BackendStub extends ExternalResource {

    public JSONObject data;
    private HttpServer server;

    @Override
    protected void before() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JSONObject config = data.optJSONObject("config");
        JSONObject account = account(query.get("username"), query.get("password"));
        String type = "application/json";
        byte[] body = null;
        try {
            if (path.endsWith("/check_update.php")) {
                // no "version" in the data: an answer without "update"
                body = json(!data.has("version") ? new JSONObject()
                        : new JSONObject().put("update", Integer.parseInt(query.get("version")) >= data.getInt("version") ? 0 : 1));
            } else if (path.endsWith("/auth.php")) {
                boolean empty = isEmpty(query.get("username")) || isEmpty(query.get("password"));
                body = json(new JSONObject().put("auth", empty ? JSONObject.NULL : account != null ? 1 : 0));
            } else if (path.endsWith("/config.php")) {
                if (!query.containsKey("username")) {
                    body = json(config);
                } else if (account != null) {
                    body = json(new JSONObject().put("created_at", account.get("created_at")).put("exp_date", account.get("exp_date")));
                }
            } else if (path.equals(URI.create(config.getString("ic_host")).getPath()) && account != null) {
                type = "audio/x-mpegurl";
                StringBuilder m3u = new StringBuilder("#EXTM3U\n");
                JSONArray channels = data.getJSONArray("channels");
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject channel = channels.getJSONObject(i);
                    m3u.append("#EXTINF:-1,").append(channel.getString("name")).append('\n').append(channel.getString("url")).append('\n');
                }
                body = m3u.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith(".png") && Files.isRegularFile(Paths.get("stubs", path))) {
                type = "image/png";
                body = Files.readAllBytes(Paths.get("stubs", path));
            }
        } catch (JSONException | NumberFormatException e) {
            body = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private JSONObject account(String username, String password) {
        JSONArray accounts = data.optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account.optString("username").equals(username) && account.optString("password").equals(password)) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static byte[] json(JSONObject object) {
        return object.toString().getBytes(StandardCharsets.UTF_8);
    }
}
