// Stand-in for the deals API server, its remote config and its URL shortener (none can be reached
// from here). It serves the data in stubs/dealsapi/data.json from the loopback address, with real
// paging and filtering; "{base}" in the data stands for its own address.
package dealsapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealsApiServer {

    private final HttpServer server;
    private final JsonObject data;
    private final List<String> shortLinks = new ArrayList<>();
    /** The remote config values; tests may change them. */
    public final Map<String, String> remoteConfig = new HashMap<>();

    /** Starts on the port in the system property "dealsapi.port" (0, the default, takes a free one). */
    public static DealsApiServer start() {
        return start(Integer.getInteger("dealsapi.port", 0));
    }

    public static DealsApiServer start(int port) {
        try {
            return new DealsApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private DealsApiServer(int port) throws IOException {
        String file = System.getProperty("dealsapi.data", "stubs/dealsapi/data.json");
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("remote_config").entrySet()) {
            remoteConfig.put(entry.getKey(), entry.getValue().getAsString());
        }
    }

    /** The server's own address, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Object reply = null;
        if (path.length == 1 && path[0].equals("remote_config")) {
            reply = remoteConfig;
        } else if (path.length == 1 && path[0].equals("shorten") && query.containsKey("url")) {
            synchronized (shortLinks) {
                shortLinks.add(query.get("url"));
                // Short links live only in this server's memory and are numbered from 1 in the
                // order asked for, so the first shortened URL is served at <address>s/1 and a
                // restarted server knows none of them.
                send(exchange, 200, "text/plain", url() + "s/" + shortLinks.size());
            }
            return;
        } else if (path.length == 2 && path[0].equals("s") && path[1].matches("\\d+")) {
            // The number in the path counts from 1, so /s/1 reads index 0; /s/0 or a number past
            // the list falls through to the 404 reply.
            int index = Integer.parseInt(path[1]) - 1;
            synchronized (shortLinks) {
                if (index >= 0 && index < shortLinks.size()) {
                    exchange.getResponseHeaders().set("Location", shortLinks.get(index));
                    send(exchange, 302, "text/plain", "");
                    return;
                }
            }
        } else if (path.length == 2 && path[0].equals("api") && path[1].equals("countries")) {
            JsonArray countries = new JsonArray();
            for (JsonElement code : data.getAsJsonArray("countries")) {
                JsonObject country = new JsonObject();
                country.add("iso_code_2", code);
                countries.add(country);
            }
            JsonObject body = new JsonObject();
            body.add("countries", countries);
            reply = body;
        } else if (path.length == 3 && path[0].equals("api") && data.getAsJsonObject("stores").has(path[1])) {
            reply = countryReply(data.getAsJsonObject("stores").getAsJsonObject(path[1]), path[2], query);
        }
        if (reply == null) {
            send(exchange, 404, "application/json", "{\"error\":\"not found\"}");
        } else {
            send(exchange, 200, "application/json", new Gson().toJson(reply).replace("{base}", url()));
        }
    }

    private static Object countryReply(JsonObject country, String node, Map<String, String> query) {
        switch (node) {
            case "store_front_data":
                return country.get("store_front_data");
            case "all_categories":
                JsonObject categories = new JsonObject();
                categories.add("categories", country.getAsJsonObject("store_front_data").get("categories"));
                return categories;
            case "category_deals":
            case "daily_deals":
                return page(country.getAsJsonArray(node), query);
            case "category_deals_selection":
            case "daily_deals_selection":
                String source = node.replace("_selection", "");
                JsonArray selected = new JsonArray();
                for (JsonElement element : country.getAsJsonArray(source)) {
                    JsonObject deal = element.getAsJsonObject();
                    if (matches(query.get("stores"), deal, "storeName", "storeId")
                            && matches(query.get("categories"), deal, "categoryName", "categoryId")
                            && matches(query.get("types"), deal, "type", "type")
                            && !("true".equals(query.get("deals_only")) && has(deal, "couponCode"))) {
                        selected.add(deal);
                    }
                }
                return page(selected, query);
            default:
                return null;
        }
    }

    /** An empty filter matches every deal; otherwise one of its comma-separated values must equal the name or the id. */
    private static boolean matches(String filter, JsonObject deal, String nameKey, String idKey) {
        if (filter == null || filter.isEmpty()) return true;
        List<String> values = Arrays.asList(filter.split(","));
        return (has(deal, nameKey) && values.contains(deal.get(nameKey).getAsString()))
                || (has(deal, idKey) && values.contains(deal.get(idKey).getAsString()));
    }

    private static boolean has(JsonObject deal, String key) {
        return deal.has(key) && !deal.get(key).getAsString().isEmpty();
    }

    private static JsonObject page(JsonArray deals, Map<String, String> query) {
        // Paging example: offset=40&count=20 over 45 deals copies deals 40 to 44; an offset at or
        // past the end gives an empty "deals" list, and negative values count as 0.
        int offset = Math.max(0, Integer.parseInt(query.getOrDefault("offset", "0")));
        int count = Math.max(0, Integer.parseInt(query.getOrDefault("count", "20")));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(deals.size(), offset + count); i++) page.add(deals.get(i));
        JsonObject body = new JsonObject();
        body.add("deals", page);
        return body;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            // Pairs without '=' or with an empty key are dropped, and a key given twice keeps its
            // last value.
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        // -1 tells HttpServer that no body follows, which the empty 302 reply needs; a length of 0
        // would instead mean a chunked body.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
