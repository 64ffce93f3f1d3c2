/*
 * STAND-IN, not part of the app: a bridge or doorbell in setup mode, for runs and tests on this
 * machine. Its own small HTTP server (127.0.0.1, free port; url() goes into the app's device-root
 * setting, Prefs.setDeviceRoot) takes the home network's name and password on POST /wifi, as the
 * device's server on its access point does. Given the right password for the home network it
 * joins it and comes online (onJoined: the device reporting to the vendor's server); a wrong one
 * leaves it offline. A camera (camera(serial)) also tells its setup info on GET /setup, and takes
 * only credentials sent with its own provisioning key.
 */
package com.bradalia.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StandInWifiDevice {
    private final HttpServer server;
    private final String homeSsid;
    private final String homePassword;
    private final Runnable onJoined;
    /** The network the app last told the device to join ("" before). */
    public volatile String toldSsid = "";
    public volatile boolean online;
    /** A camera's provisioning key and signature (null for a bridge or doorbell). */
    private JsonObject setup;

    public StandInWifiDevice(String homeSsid, String homePassword, Runnable onJoined) throws IOException {
        this.homeSsid = homeSsid;
        this.homePassword = homePassword;
        this.onJoined = onJoined;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wifi", this::wifi);
        server.start();
    }

    /** Makes this device a camera with this serial number: a fresh provisioning key, signed. */
    public StandInWifiDevice camera(String serialNumber) {
        setup = new JsonObject();
        setup.addProperty("provisioningKey", java.util.UUID.randomUUID().toString());
        setup.addProperty("signature", Integer.toHexString((serialNumber + setup.get("provisioningKey").getAsString()).hashCode()));
        server.createContext("/setup", exchange -> answer(exchange, 200, setup));
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void wifi(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (setup != null && !setup.get("provisioningKey").equals(body.get("provisioningKey"))) {
            answer(exchange, 403, new JsonObject());
            return;
        }
        String ssid = body.get("ssid").getAsString();
        toldSsid = ssid;
        JsonObject answer = new JsonObject();
        answer.addProperty("ssid", ssid);
        answer(exchange, 200, answer);
        if (ssid.equals(homeSsid) && body.get("password").getAsString().equals(homePassword)) {
            online = true;
            onJoined.run();
        }
    }

    private static void answer(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
