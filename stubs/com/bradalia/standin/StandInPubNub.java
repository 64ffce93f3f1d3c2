/*
 * STAND-IN, not part of the app: a small PubNub service on a local HTTP port, reached by the real
 * PubNub SDK through its origin (RxPubnub.origin = origin()). It keeps the messages published to
 * each channel with their timetokens. Publish (GET or POST) stores a message and answers its
 * timetoken; subscribe with tt=0 answers at once with the current timetoken, else it holds the
 * request until messages newer than tt arrive on its channels (or four minutes pass) and answers
 * them. Anything else is answered 404. publish(channel, json) sends as a device does;
 * published(channel) lists what reached a channel; close() drops the service, which a new
 * stand-in on the same port brings back.
 */
package com.bradalia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInPubNub implements Closeable {

    private static final long HOLD_MILLIS = 240_000;

    private static final class Message {
        final String channel;
        final long timetoken;
        final JsonElement payload;
        final String publisher;

        Message(String channel, long timetoken, JsonElement payload, String publisher) {
            this.channel = channel;
            this.timetoken = timetoken;
            this.payload = payload;
            this.publisher = publisher;
        }
    }

    private final List<Message> messages = new ArrayList<>();
    private final HttpServer server;
    private long lastTimetoken = System.currentTimeMillis() * 10_000;
    private boolean closed;

    public StandInPubNub() throws IOException {
        this(0);
    }

    /** Listens on the given port (0: a free one), e.g. to come back where it was. */
    public StandInPubNub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Host and port for PNConfiguration's origin. */
    public String origin() {
        return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public long publish(String channel, String json) {
        return store(channel, JsonParser.parseString(json), "device");
    }

    public synchronized List<JsonElement> published(String channel) {
        List<JsonElement> found = new ArrayList<>();
        for (Message message : messages) {
            if (message.channel.equals(channel)) {
                found.add(message.payload);
            }
        }
        return found;
    }

    @Override
    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        server.stop(0);
    }

    private synchronized long store(String channel, JsonElement payload, String publisher) {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10_000);
        messages.add(new Message(channel, lastTimetoken, payload, publisher));
        notifyAll();
        return lastTimetoken;
    }

    private synchronized JsonObject subscribe(String subscribeKey, List<String> channels, long since)
            throws InterruptedException {
        JsonArray found = new JsonArray();
        long deadline = System.currentTimeMillis() + HOLD_MILLIS;
        while (since != 0) {
            for (Message message : messages) {
                if (message.timetoken > since && channels.contains(message.channel)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("a", "1");
                    entry.addProperty("f", "0");
                    entry.addProperty("i", message.publisher);
                    entry.addProperty("k", subscribeKey);
                    entry.addProperty("c", message.channel);
                    entry.addProperty("b", message.channel);
                    entry.add("d", message.payload);
                    entry.add("p", timetoken(message.timetoken));
                    found.add(entry);
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (found.size() > 0 || left <= 0 || closed) {
                break;
            }
            wait(left);
        }
        JsonObject envelope = new JsonObject();
        envelope.add("t", timetoken(lastTimetoken));
        envelope.add("m", found);
        return envelope;
    }

    private static JsonObject timetoken(long timetoken) {
        JsonObject object = new JsonObject();
        object.addProperty("t", String.valueOf(timetoken));
        object.addProperty("r", 1);
        return object;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Paths: /publish/{pubKey}/{subKey}/0/{channel}/0[/{message}] and
        // /v2/subscribe/{subKey}/{channels}/0
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        int status = 200;
        String body;
        try {
            if (path.length >= 7 && path[1].equals("publish")) {
                String json = path.length > 7 ? decode(path[7])
                        : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                long timetoken = store(decode(path[5]), JsonParser.parseString(json), query.get("uuid"));
                body = "[1,\"Sent\",\"" + timetoken + "\"]";
            } else if (path.length >= 6 && path[1].equals("v2") && path[2].equals("subscribe")) {
                List<String> channels = Arrays.asList(decode(path[4]).split(","));
                body = subscribe(path[3], channels, Long.parseLong(query.getOrDefault("tt", "0"))).toString();
            } else {
                status = 404;
                body = "{\"status\":404,\"error\":true}";
            }
        } catch (InterruptedException | RuntimeException e) {
            status = 400;
            body = "{\"status\":400,\"error\":true,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
