package com.lorbevel.stub;

import com.dorvero.adserver.AdServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app backend (registration, remote config, content lists, carousel search, news feeds), for runs
 * and tests on 127.0.0.1. Lists come from the JSON files of a data folder (stubs/data), read on
 * each request. Registrations, tokens, state and language picks and launch counts are kept in
 * memory. Start: java com.lorbevel.stub.BackendServer [dataDir] [port]
 * "{server}" in the data stands for this server's address; GET /img/NAME.png serves a plain
 * one-colour square (as the ad stand-in does), so the lists' images come from here.
 */
public class BackendServer {
    /** Rows per news page. */
    static final int PAGE_SIZE = 5;

    private final File dataDir;
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Registered devices by app id: the last request fields plus picks, token and counters. */
    private final Map<Integer, JsonObject> apps = new LinkedHashMap<>();
    private final Map<String, Boolean> newsTokens = new HashMap<>();

    private BackendServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 picks a free port. */
    public static BackendServer start(File dataDir, int port) throws IOException {
        return new BackendServer(dataDir, port);
    }

    public String getUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    /** The stored record of a registered app id, or null. */
    public synchronized JsonObject getApp(int appId) { return apps.get(appId); }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            byte[] png = AdServer.picture(path);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        Map<String, String> query = AdServer.query(exchange.getRequestURI().getRawQuery());
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonElement element = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }
        JsonElement reply;
        int status = 200;
        try {
            reply = answer(path, query, body);
        } catch (IOException | RuntimeException e) {
            reply = null;
        }
        if (reply == null) {
            status = 404;
            reply = new JsonObject();
        } else if (reply.isJsonObject() && reply.getAsJsonObject().has("status")) {
            status = reply.getAsJsonObject().remove("status").getAsInt();
        }
        byte[] bytes = gson.toJson(reply).replace("{server}", getUrl().substring(0, getUrl().length() - 1)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonElement answer(String path, Map<String, String> query, JsonObject body) throws IOException {
        switch (path) {
            case "/versions": {
                JsonObject reply = new JsonObject();
                reply.addProperty("error", 0);
                reply.add("tableVersion", read("versions.json").getAsJsonObject().get("tableVersion"));
                return reply;
            }
            case "/contentapis": case "/homeitems": case "/quickservices": case "/topapps":
            case "/topappsnew": case "/toptabs":
                return list("errorCode", read(path.substring(1) + ".json"));
            case "/campaigns": case "/tabsconfig": case "/hosts": case "/whitelist":
                return list("error", read(path.substring(1) + ".json"));
            case "/carousels": {
                JsonObject categories = new JsonObject();
                for (Map.Entry<String, JsonElement> entry : read("carousels.json").getAsJsonObject().entrySet()) {
                    JsonObject category = new JsonObject();
                    category.add("carouselList", entry.getValue());
                    categories.add(entry.getKey(), category);
                }
                JsonObject reply = new JsonObject();
                reply.add("categoryWiseCarousels", categories);
                return reply;
            }
            case "/carousels/search": return searchCarousels(query.get("q"));
            case "/validateapp": return validate(body);
            case "/updatetoken": return update(body, "gcmId", body.get("gcmId"));
            case "/validateappnew": return count(body, "validateNewCount");
            case "/launch": return count(body, "launchCount");
            case "/state": {
                JsonObject reply = update(body, "referralTopic", body.get("referralTopic"));
                return reply.get("error").getAsInt() == 0 ? update(body, "stateName", body.get("stateName")) : reply;
            }
            case "/language": return update(body, "languageState", body.get("stateName"));
            case "/pv/token": {
                JsonObject reply = new JsonObject();
                String secret = read("server.json").getAsJsonObject().get("newsSecretKey").getAsString();
                if (body.has("secretKey") && secret.equals(body.get("secretKey").getAsString())) {
                    String token = UUID.randomUUID().toString();
                    newsTokens.put(token, true);
                    reply.addProperty("acessToken", token);
                } else {
                    reply.addProperty("status", 401);
                }
                return reply;
            }
            case "/pv/news": return publicVibeNews(query);
            case "/np/news": return pagedNews(query);
            default: return null;
        }
    }

    private JsonElement read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static JsonObject list(String errorKey, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty(errorKey, 0);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        return reply;
    }

    /** App id 0 registers a new install; a known id answers with its record; others get error 1. */
    private JsonObject validate(JsonObject request) throws IOException {
        int appId = request.has("appId") ? request.get("appId").getAsInt() : 0;
        JsonObject app;
        if (appId == 0) {
            appId = apps.isEmpty() ? 1 : apps.keySet().stream().mapToInt(Integer::intValue).max().getAsInt() + 1;
            app = new JsonObject();
            apps.put(appId, app);
        } else {
            app = apps.get(appId);
            if (app == null) return error(1);
        }
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            app.add(entry.getKey(), entry.getValue());
        }
        app.addProperty("appId", appId);
        app.addProperty("validateCount", app.has("validateCount") ? app.get("validateCount").getAsInt() + 1 : 1);
        JsonObject data = new JsonObject();
        data.addProperty("id", appId);
        data.addProperty("serverVersion", read("server.json").getAsJsonObject().get("serverVersion").getAsInt());
        data.add("customerName", app.get("customerName"));
        JsonObject reply = error(0);
        reply.add("data", data);
        return reply;
    }

    private JsonObject update(JsonObject request, String field, JsonElement value) {
        JsonObject app = request.has("appId") ? apps.get(request.get("appId").getAsInt()) : null;
        if (app == null) return error(1);
        app.add(field, value);
        return error(0);
    }

    private JsonObject count(JsonObject request, String field) {
        JsonObject app = request.has("appId") ? apps.get(request.get("appId").getAsInt()) : null;
        if (app == null) return error(1);
        app.addProperty(field, app.has(field) ? app.get(field).getAsInt() + 1 : 1);
        return error(0);
    }

    /** The carousel cards of every category whose title holds the query (any case). */
    private JsonObject searchCarousels(String query) throws IOException {
        JsonArray found = new JsonArray();
        for (Map.Entry<String, JsonElement> category : read("carousels.json").getAsJsonObject().entrySet()) {
            for (JsonElement card : category.getValue().getAsJsonArray()) {
                if (card.getAsJsonObject().get("title").getAsString().toLowerCase().contains(query.toLowerCase())) {
                    found.add(card);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("carouselList", found);
        return reply;
    }

    /** One post per bucket, the posts of the asked language id; a valid token is required. */
    private JsonObject publicVibeNews(Map<String, String> query) throws IOException {
        JsonObject reply = new JsonObject();
        if (!newsTokens.containsKey(query.get("token"))) {
            reply.addProperty("status", 401);
            return reply;
        }
        JsonArray buckets = new JsonArray();
        for (JsonElement post : read("news_pv.json").getAsJsonArray()) {
            if (post.getAsJsonObject().get("languageId").getAsString().equals(query.get("languageId"))) {
                JsonObject bucket = new JsonObject();
                JsonArray posts = new JsonArray();
                posts.add(post);
                bucket.add("posts", posts);
                buckets.add(bucket);
            }
        }
        reply.add("buckets", buckets);
        return reply;
    }

    /** The items of one language and topic, PAGE_SIZE a page, pages counted from 1. */
    private JsonObject pagedNews(Map<String, String> query) throws IOException {
        JsonArray matching = new JsonArray();
        for (JsonElement item : read("news_np.json").getAsJsonArray()) {
            JsonObject object = item.getAsJsonObject();
            if (object.get("language").getAsString().equalsIgnoreCase(query.get("language"))
                    && object.get("topic").getAsString().equalsIgnoreCase(query.get("topic"))) {
                matching.add(item);
            }
        }
        int page = Integer.parseInt(query.get("page"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
            items.add(matching.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/data");
        BackendServer server = start(dataDir, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Backend stand-in at " + server.getUrl() + " serving " + dataDir.getAbsolutePath());
    }
}
