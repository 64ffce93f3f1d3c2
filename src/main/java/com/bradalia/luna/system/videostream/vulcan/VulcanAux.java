/*
 * Stores NAT traversal settings from a JSON payload in a private SharedPreferences file: the TURN
 * username and password, plus the TURN and STUN server lists saved as string sets.
 */
package com.bradalia.luna.system.videostream.vulcan;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradalia.luna.Luna;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VulcanAux {
    private static final Logger log = LoggerFactory.getLogger(VulcanAux.class);
    public static boolean initialized = false;
    public static boolean connected = false;

    public static SharedPreferences getPreferences() {
        return Luna.getApp().getSharedPreferences("com.bradalia.luna.vulcan.SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    public static void updateNATCredentials(JsonObject data) {

        SharedPreferences prefs = getPreferences();

        // Credentials are written only when both keys are present; a payload with only one of them
        // leaves the stored pair unchanged.
        if (data.has("user") && data.has("password")) {

            String user = data.get("user").getAsString();
            String pass = data.get("password").getAsString();

            if (prefs != null) {
                // Each value is saved with its own edit and apply(), so the two writes go out as
                // separate asynchronous commits.
                prefs.edit().putString("TURN_USERNAME", user).apply();
                prefs.edit().putString("TURN_PASSWORD", pass).apply();
            }
        }

        // A server list is replaced only when its key holds an array. Every element is read as a
        // string, and duplicates collapse in the HashSet, so ["a","a","b"] stores two entries.
        if (data.has("turnServers") && data.get("turnServers").isJsonArray()) {
            JsonArray turnServers = data.get("turnServers").getAsJsonArray();
            Set<String> hostAddrs = new HashSet<>(turnServers.size());
            for (int i = 0; i < turnServers.size(); i++) {
                hostAddrs.add(turnServers.get(i).getAsString());
            }
            if (prefs != null) {
                prefs.edit().putStringSet("TURN_SERVERS", hostAddrs).apply();
            }
        }

        // STUN servers follow the same rules as TURN servers but are stored under a separate key,
        // so either list can be updated without touching the other.
        if (data.has("stunServers") && data.get("stunServers").isJsonArray()) {
            JsonArray stunServers = data.get("stunServers").getAsJsonArray();
            Set<String> hostAddrs = new HashSet<>(stunServers.size());
            for (int i = 0; i < stunServers.size(); i++) {
                hostAddrs.add(stunServers.get(i).getAsString());
            }
            if (prefs != null) {
                prefs.edit().putStringSet("STUN_SERVERS", hostAddrs).apply();
            }
        }
    }
}
