package com.telveza.ads.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad server, which can't be had here: a small HTTP server on this machine. It
 * answers /options with the networks and reload delay it was started with, /appwall with a plain
 * page and every other call, the tracking, with "ok", and keeps each request it gets.
 */
public class AdServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final String options;

    /**
     * Each network is "name:key1,key2"; one with no keys can't fill.
     */
    public AdServer(int port, long reloadDelay, String... networks) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (String network : networks) {
            String[] parts = network.split(":", 2);
            JSONArray keys = new JSONArray();
            for (String key : parts.length > 1 ? parts[1].split(",") : new String[0]) {
                if (!key.isEmpty()) {
                    keys.put(key);
                }
            }
            array.put(new JSONObject().put("name", parts[0]).put("keys", keys));
        }
        options = new JSONObject().put("networks", array).put("reload_delay", reloadDelay).toString();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestURI().toString());
                String body = path.equals("/options") ? options
                        : path.equals("/appwall") ? "<html><body>App wall</body></html>" : "ok";
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
