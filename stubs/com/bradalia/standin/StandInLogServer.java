/*
 * STAND-IN, not part of the app: the remote log server the app's KibanaWorker uploads to, for runs
 * and tests on this machine. A small HTTP server on 127.0.0.1 at a free port (url() goes into the
 * app's log-root setting, Prefs.setLogRoot). It takes each log entry PUT to "/" with basic
 * authentication and keeps it in the order received; anything else is refused.
 */
package com.bradalia.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StandInLogServer {
    private final HttpServer server;
    private final List<JsonObject> logs = new ArrayList<>();

    public StandInLogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The log root to put in the app's setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The entries received so far. */
    public synchronized List<JsonObject> logs() {
        return new ArrayList<>(logs);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        if (auth == null || !auth.startsWith("Basic ")) {
            status = 401;
        } else if (!exchange.getRequestMethod().equals("PUT") || !exchange.getRequestURI().getPath().equals("/")) {
            status = 404;
        } else {
            logs.add(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
