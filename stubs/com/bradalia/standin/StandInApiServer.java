/*
 * STAND-IN, not part of the app: the vendor's REST API server, for runs and tests on this machine.
 * A small HTTP server on 127.0.0.1 at a free port (see url(), which the run hands to the app's own
 * API-root setting). It keeps in memory what the app sends and answers from it: users and session
 * tokens from sign-in, codes sent for phone and e-mail validation (codeSentTo stands for the SMS
 * or mail the person reads; with no session, the right code signs in the account holding that
 * phone number or address), houses, locks with their users and state, doorbells with their chimes,
 * call records and recorded clips (addClip), paid plans (subscribe). Every call but
 * sign-in and validation needs a token that sign-in handed out. A lock also keeps what the app
 * reports after its Bluetooth sync (offline keys, parameters, clock adjustment, logs); each user
 * gets TURN credentials once. Holding a lock's key (lockKey) it makes the server's side of the
 * online Bluetooth handshake; it serves the firmware offered for a lock (offerFirmware); a remote
 * operation, as the lock's bridge would, changes the lock's state and answers on the lock's
 * PubNub channel (pubnub); a lock's bridge has its info and offline notifications. A lock's
 * entry codes are kept by state; a free PIN and slot are reserved on asking, and a PIN another
 * user holds is refused (409); a PIN sync through the bridge carries the pending ones out and
 * reports on a channel of its own. Service providers' access requests (requestAccess stands for the
 * provider asking) are approved onto a lock whose bridge is online (setBridgeOnline), denied or
 * revoked; enrollment needs a provider account for the user's e-mail (openProviderAccount stands
 * for the provider's web sign-up) that no other user holds. Alarm hubs are devices in a house, set
 * up from the app's setup request, renamed and removed; each user's codes on a hub, and the
 * security areas (addArea stands for the hub's own panel) a credential arms and disarms; a key fob
 * joins a hub's devices and a user's credentials by its serial.
 * The devices the app offers to set up (offerDevice stands for the product list the vendor keeps)
 * are listed to anyone; a serial number of a device made (makeDevice) gives its setup material,
 * refused with a code when the device is registered.
 * It also changes a user's name and password (PUT users) and keeps users' photos (users/<id>/image).
 * A camera that joined the home Wi-Fi (cameraJoined: the device reporting in) has its doorbell
 * online once added (doorbellJoined: with its firmware version); each device gets one public key for its Wi-Fi credentials.
 * Devices' capabilities are kept by serial number (capabilities), the app's feature switches as
 * given (appFeatures), and a keypad's firmware update as offered (offerKeypadFirmware).
 * failNext makes a route's next request fail with 503, as when the service is briefly down.
 */
package com.bradalia.standin;

import com.bradalia.ble2.AugustEncryption;
import com.bradalia.ble2.proto.AugustLockProtocol;
import com.bradalia.util.Data;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInApiServer {
    public static final String TOKEN_HEADER = "x-august-access-token";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> identifiers = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> houses = new LinkedHashMap<>();
    private final Map<String, JsonObject> locks = new LinkedHashMap<>();
    private final Map<String, JsonObject> doorbells = new LinkedHashMap<>();
    private final Map<String, JsonObject> turnCredentials = new HashMap<>();
    private final JsonArray pickerDevices = new JsonArray();
    /** Door-hardware questionnaires by id, as the vendor authors them. */
    public final Map<String, JsonObject> questionnaires = new HashMap<>();
    private final Map<String, AugustEncryption> lockCiphers = new HashMap<>();
    private final Map<String, byte[]> firmwareFiles = new HashMap<>();
    /** Where remote operations are answered, as the bridge does on the lock's channel. */
    public StandInPubNub pubnub;
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> clips = new HashMap<>();
    private final Map<String, JsonArray> subscriptions = new HashMap<>();
    private String dvrQuery;
    /** Cameras that have joined a home network, by serial number, and their devices' public keys. */
    private final java.util.Set<String> joinedCameras = new java.util.HashSet<>();
    private final Map<String, String> devicePublicKeys = new HashMap<>();
    private final Map<String, JsonObject> accessRequests = new LinkedHashMap<>();
    /** Service-provider accounts by e-mail, each with the user enrolled with it ("" for none yet). */
    private final Map<String, String> providerAccounts = new HashMap<>();
    /** Alarm hubs by id, each a device in a house. */
    private final Map<String, JsonObject> hubs = new LinkedHashMap<>();
    /** Users' credentials on hubs by id: codes by type, and the security areas they arm and disarm. */
    private final Map<String, JsonObject> hubCredentials = new LinkedHashMap<>();
    /** Device types of the devices made, by serial number. */
    private final Map<String, String> madeDevices = new HashMap<>();
    /** Users' photos (JPEG) by user id. */
    private final Map<String, byte[]> userImages = new HashMap<>();
    /** Devices' capabilities by serial number, as the vendor describes each model. */
    private final Map<String, JsonObject> capabilities = new HashMap<>();
    /** The feature switches the app is given. */
    private JsonObject appFeatures = new JsonObject();
    /** The firmware version offered for each keypad, by keypad id. */
    private final Map<String, String> keypadFirmware = new HashMap<>();
    /** Routes (method and first path part) whose next request fails as if the service were down. */
    private final java.util.Set<String> outages = new java.util.HashSet<>();

    /** An answer with its status. */
    static final class Reply extends Exception {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    public StandInApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The API root to put in the app's setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The key the lock holds at slot 0, which the server keeps from the lock's setup. */
    public synchronized void lockKey(String lockId, byte[] key) {
        AugustEncryption cipher = new AugustEncryption();
        cipher.initCiphers(key);
        lockCiphers.put(lockId, cipher);
    }

    /** Offers a firmware file for the lock's chip. */
    public synchronized void offerFirmware(String lockId, String chip, String version, byte[] file) {
        JsonObject info = new JsonObject();
        info.addProperty("chip", chip);
        info.addProperty("version", version);
        JsonArray offered = new JsonArray();
        offered.add(info);
        locks.get(lockId).add("firmwareOffered", offered);
        firmwareFiles.put(lockId + "/" + chip + "/" + version, file);
    }

    /** The capabilities of the device with this serial number ("lock" and "doorbell" parts). */
    public synchronized void capabilities(String serialNumber, JsonObject deviceCapabilities) {
        capabilities.put(serialNumber, deviceCapabilities.deepCopy());
    }

    /** The feature switches the app gets from now on. */
    public synchronized void appFeatures(JsonObject features) {
        appFeatures = features.deepCopy();
    }

    /** The next request on this route ("GET doorbells": method and first path part) is answered 503, as when the service is briefly down. */
    public synchronized void failNext(String route) {
        outages.add(route);
    }

    /** Offers a firmware version for the keypad. */
    public synchronized void offerKeypadFirmware(String keypadID, String version) {
        keypadFirmware.put(keypadID, version);
    }

    /** The last code sent to this phone number or e-mail address. */
    public synchronized String codeSentTo(String value) {
        return codes.get(value);
    }

    /** A lock's bridge reporting to the server, online or not. */
    public synchronized void setBridgeOnline(String bridgeID, boolean online) {
        for (JsonObject lock : locks.values()) {
            if (lock.has("Bridge") && bridgeID.equals(lock.getAsJsonObject("Bridge").get("_id").getAsString())) {
                lock.getAsJsonObject("Bridge").addProperty("online", online);
            }
        }
    }

    /** A bridge that joined the home network reporting to the server: online, with its firmware. */
    public synchronized void bridgeJoined(String bridgeID, String firmVer) {
        setBridgeOnline(bridgeID, true);
        for (JsonObject lock : locks.values()) {
            if (lock.has("Bridge") && bridgeID.equals(lock.getAsJsonObject("Bridge").get("_id").getAsString())) {
                lock.getAsJsonObject("Bridge").addProperty("firmVer", firmVer);
            }
        }
    }

    /** A camera that joined the home network reporting to the server: its doorbell, now or once added, is online. */
    public synchronized void cameraJoined(String serialNumber) {
        doorbellJoined(serialNumber, null);
    }

    /** A doorbell that joined the home network reporting to the server: online, with its firmware version (if given). */
    public synchronized void doorbellJoined(String serialNumber, String firmwareVersion) {
        joinedCameras.add(serialNumber);
        for (JsonObject doorbell : doorbells.values()) {
            if (doorbell.has("serialNumber") && serialNumber.equals(doorbell.get("serialNumber").getAsString())) {
                doorbell.addProperty("status", "doorbell_call_status_online");
                if (firmwareVersion != null) {
                    doorbell.addProperty("firmwareVersion", firmwareVersion);
                }
            }
        }
    }

    /** A provider's account opened on its web site for this e-mail address. */
    public synchronized void openProviderAccount(String email) {
        providerAccounts.putIfAbsent(email, "");
    }

    /** A service provider asks the user for access to a door; returns the request's id. */
    public synchronized String requestAccess(String userID, String providerLabel) {
        String id = UUID.randomUUID().toString();
        JsonObject request = new JsonObject();
        request.addProperty("_id", id);
        request.addProperty("accessID", id);
        request.addProperty("customerID", userID);
        request.addProperty("status", "pending");
        JsonObject service = new JsonObject();
        service.addProperty("providerLabel", providerLabel);
        request.add("service", service);
        accessRequests.put(id, request);
        return id;
    }

    /** A device made with this serial number (the vendor's production records), of a type such as "lock" or "alarm_hub". */
    public synchronized void makeDevice(String serialNumber, String deviceType) {
        madeDevices.put(serialNumber, deviceType);
    }

    /** Adds a device, or a group of them under "devices", to the list the app offers to set up. */
    public synchronized void offerDevice(JsonObject device) {
        pickerDevices.add(device.deepCopy());
    }

    /** The request as it stands now. */
    public synchronized JsonObject accessRequest(String id) {
        return accessRequests.get(id).deepCopy();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String query = exchange.getRequestURI().getQuery();
        if (path.length == 3 && path[0].equals("users") && path[2].equals("image")) {
            userImage(exchange, method, path[1]);
            return;
        }
        dvrQuery = query != null && query.startsWith("dvrID=") ? query.substring(6) : null;
        JsonObject body = null;
        if (exchange.getRequestBody() != null) {
            JsonElement parsed = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
        byte[] file = path.length == 5 && path[2].equals("firmware") && sessions.containsKey(exchange.getRequestHeaders().getFirst(TOKEN_HEADER))
                ? firmwareFiles.get(path[1] + "/" + path[3] + "/" + path[4]) : null;
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        int status = 200;
        JsonElement answer;
        try {
            if (outages.remove(method + " " + path[0])) {
                throw new Reply(503, message("unavailable"));
            }
            answer = route(exchange, method, path, body);
        } catch (Reply reply) {
            status = reply.status;
            answer = reply.body;
        } catch (Exception e) {
            status = 400;
            answer = message(String.valueOf(e));
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(HttpExchange exchange, String method, String[] p, JsonObject body) throws Exception {
        // "users/<what>/mine" is named by its first two parts, the other routes by their first
        String route = method + " " + p[0] + (p[0].equals("users") && p.length > 1 ? "/" + p[1] : "")
                + (p[0].equals("doorbells") && p.length > 3 && (p[2].equals("avsession") || p[2].equals("chimes"))
                        && !method.equals("PUT") && !method.equals("GET") ? "/" + p[2] : "");
        if (route.equals("POST session")) {
            return signIn(exchange, body);
        }
        if (p[0].equals("validation") && method.equals("POST")) {
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(body.get("value").getAsString(), code);
            return message("sent");
        }
        if (route.equals("GET devices") && p.length == 2 && p[1].equals("picker")) {
            JsonObject list = new JsonObject();
            list.add("devices", pickerDevices.deepCopy());
            return list;
        }
        String user = sessions.get(exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
        if (p[0].equals("validate") && method.equals("POST")) {
            return validate(exchange, user, p[1], body);
        }
        if (user == null) {
            throw new Reply(401, message("not signed in"));
        }
        if (p[0].equals("orchestra")) {
            return orchestra(user, method, p, body);
        }
        switch (route) {
            case "POST houses": {
                JsonObject house = new JsonObject();
                house.addProperty("HouseID", UUID.randomUUID().toString());
                house.addProperty("HouseName", body.get("name").getAsString());
                JsonArray owners = new JsonArray();
                owners.add(user);
                house.add("owners", owners);
                houses.put(house.get("HouseID").getAsString(), house);
                return house;
            }
            case "PUT users": {
                for (String name : new String[]{"FirstName", "LastName"}) {
                    if (body.has(name) && !body.get(name).isJsonNull()) {
                        users.get(user).add(name, body.get(name));
                    }
                }
                if (body.has("password") && !body.get("password").isJsonNull()) {
                    passwords.put(user, body.get("password").getAsString());
                }
                return users.get(user);
            }
            case "GET users/me":
                return users.get(user);
            case "GET users/houses": {
                JsonArray mine = new JsonArray();
                for (JsonObject house : houses.values()) {
                    if (house.getAsJsonArray("owners").contains(new JsonPrimitive(user)) || hasLockOf(house, user)) {
                        mine.add(summary(house, "HouseID", "HouseName"));
                    }
                }
                return mine;
            }
            case "GET users/locks": {
                JsonObject mine = new JsonObject();
                for (JsonObject lock : locks.values()) {
                    if (lock.getAsJsonObject("users").has(user)) {
                        JsonObject entry = summary(lock, "LockName", "HouseID");
                        entry.add("UserType", lock.getAsJsonObject("users").getAsJsonObject(user).get("UserType"));
                        mine.add(lock.get("LockID").getAsString(), entry);
                    }
                }
                return mine;
            }
            case "GET users/doorbells": {
                JsonObject mine = new JsonObject();
                for (JsonObject doorbell : doorbells.values()) {
                    if (doorbell.getAsJsonObject("users").has(user)) {
                        mine.add(doorbell.get("doorbellID").getAsString(), doorbell);
                    }
                }
                return mine;
            }
            case "GET houses": {
                JsonObject house = summary(find(houses, p[1]), "HouseID", "HouseName");
                JsonArray inHouse = new JsonArray();
                for (JsonObject lock : locks.values()) {
                    if (p[1].equals(lock.get("HouseID").getAsString())) {
                        inHouse.add(lock);
                    }
                }
                house.add("locks", inHouse);
                // the users of the house's locks and hubs
                JsonObject houseUsers = new JsonObject();
                for (Map<String, JsonObject> devices : java.util.Arrays.asList(locks, hubs)) {
                    for (JsonObject device : devices.values()) {
                        if (p[1].equals(device.get("HouseID").getAsString()) && device.has("users")) {
                            device.getAsJsonObject("users").entrySet().forEach(u -> houseUsers.add(u.getKey(), u.getValue()));
                        }
                    }
                }
                house.add("users", houseUsers);
                return house;
            }
            case "POST locks":
                if (p[1].equals("log")) {
                    // locks/log/{lockID}/lockdata: a log entry read off the lock
                    JsonObject lock = find(locks, p[2]);
                    if (!lock.has("logs")) {
                        lock.add("logs", new JsonArray());
                    }
                    lock.getAsJsonArray("logs").add(body);
                    return body;
                }
                return addDevice(locks, "LockID", find(houses, p[1]), user, body);
            case "PUT locks":
                return putLock(p, body);
            case "DELETE locks":
            case "DELETE doorbells": {
                // {locks|doorbells}/{id}/{userID}: the user loses access
                JsonObject device = find(p[0].equals("locks") ? locks : doorbells, p[1]);
                if (p.length == 3 && device.getAsJsonObject("users").remove(p[2]) != null) {
                    return device;
                }
                if (p.length == 3 && p[0].equals("locks") && p[2].equals("pins")) {
                    // locks/{id}/pins: every PIN of the lock cleared
                    device.remove("pins");
                    return child(device, "pins");
                }
                if (p.length == 2) {
                    // {locks|doorbells}/{id}: the lock was factory-reset, or the doorbell removed, and leaves its house
                    (p[0].equals("locks") ? locks : doorbells).remove(p[1]);
                    return device;
                }
                throw new Reply(404, message(String.join("/", p) + " not found"));
            }
            case "GET locks":
                if (p.length > 2 && p[2].equals("status")) {
                    return summary(find(locks, p[1]), "status");
                }
                if (p.length > 2 && p[2].equals("pins")) {
                    return child(find(locks, p[1]), "pins");
                }
                if (p.length > 2 && p[2].equals("pin")) {
                    // locks/{lockID}/pin: a free PIN and the lock's next slot, kept for the asker
                    JsonObject lock = find(locks, p[1]);
                    int slot = lock.has("nextSlot") ? lock.get("nextSlot").getAsInt() : 1;
                    lock.addProperty("nextSlot", slot + 1);
                    JsonObject reserved = new JsonObject();
                    reserved.addProperty("pin", String.valueOf(100000 + random.nextInt(900000)));
                    reserved.addProperty("slot", slot);
                    return reserved;
                }
                if (p.length > 2 && p[2].equals("firmware")) {
                    // what is offered for the lock, unless it already runs that version
                    JsonObject lock = find(locks, p[1]);
                    JsonArray offered = new JsonArray();
                    if (lock.has("firmwareOffered") && !p[3].contains(lock.getAsJsonArray("firmwareOffered").get(0).getAsJsonObject().get("version").getAsString())) {
                        offered = lock.getAsJsonArray("firmwareOffered");
                    }
                    JsonObject updates = new JsonObject();
                    updates.add("updateInfo", offered);
                    return updates;
                }
                return find(locks, p[1]);
            case "PUT remoteoperate": {
                JsonObject lock = find(locks, p[1]);
                if (!p[2].equals("status")) {
                    lock.addProperty("status", p[2].equals("lock") ? "kAugLockState_Locked" : "kAugLockState_Unlocked");
                }
                if (lock.has("pubsubChannel")) {
                    // the bridge's answer: the lock's state and the signal levels it sees
                    JsonObject event = summary(lock, "status", "doorState");
                    event.addProperty("remoteEvent", 1);
                    JsonObject info = new JsonObject();
                    info.addProperty("bleRSSI", -61);
                    info.addProperty("wifiRSSI", -48);
                    info.addProperty("wifiSNR", 37);
                    event.add("info", info);
                    answerLater(lock, event.toString());
                }
                return summary(lock, "status");
            }
            case "POST doorbells": {
                JsonObject added = addDevice(doorbells, "doorbellID", find(houses, p[1]), user, body);
                if (body.has("serialNumber") && joinedCameras.contains(body.get("serialNumber").getAsString())) {
                    added.addProperty("status", "doorbell_call_status_online");
                }
                return added;
            }
            case "GET doorbells":
                if (p.length > 2) {
                    return doorbellPart(method, find(doorbells, p[1]), p, body);
                }
                return find(doorbells, p[1]);
            case "POST doorbells/avsession":
            case "DELETE doorbells/chimes":
                return doorbellPart(method, find(doorbells, p[1]), p, body);
            case "GET subscriptions":
                return subscriptions.getOrDefault(user, new JsonArray());
            case "PUT doorbells": {
                JsonObject doorbell = find(doorbells, p[1]);
                if (p.length > 2 && p[2].equals("chimes")) {
                    return doorbellPart(method, doorbell, p, body);
                }
                if (p.length == 4 && p[2].equals("adduser")) {
                    return setUser(doorbell, p[3], "superuser");
                }
                for (Map.Entry<String, JsonElement> change : body.entrySet()) {
                    doorbell.add(change.getKey(), change.getValue());
                }
                return doorbell;
            }
            case "GET questionnaires":
                return find(questionnaires, p[1]);
            case "GET bridges":
            case "POST bridges":
            case "DELETE bridges":
                return bridge(method, p);
            case "GET credentials": {
                JsonObject turn = turnCredentials.computeIfAbsent(user, id -> {
                    JsonObject made = new JsonObject();
                    made.addProperty("user", id);
                    made.addProperty("password", UUID.randomUUID().toString());
                    return made;
                });
                JsonObject credentials = new JsonObject();
                credentials.add("turn", turn);
                return credentials;
            }
            case "GET groups":
            case "POST groups":
            case "PUT groups":
            case "DELETE groups":
                return group(exchange, method, p, body);
            case "POST hubs":
            case "GET hubs":
            case "PUT hubs":
            case "DELETE hubs":
                return hub(user, method, p, body);
            case "GET devices": {
                if (p[1].equals("resources")) {
                    return setupResources(user, exchange.getRequestURI().getQuery());
                }
                if (p[1].equals("capabilities")) {
                    // devices/capabilities?deviceType=&serialNumber=
                    String serial = exchange.getRequestURI().getQuery().replaceAll(".*serialNumber=([^&]*).*", "$1");
                    return find(capabilities, serial);
                }
                // devices/{serialNumber}/publickey: one key per device, made the first time
                JsonObject key = new JsonObject();
                key.addProperty("publicKey", devicePublicKeys.computeIfAbsent(p[1], serial -> UUID.randomUUID().toString()));
                return key;
            }
            case "GET appfeatures":
                return appFeatures;
            case "GET keypads": {
                // keypads/{id}/firmware/{version}: the version offered, unless the keypad runs it
                JsonObject update = new JsonObject();
                if (keypadFirmware.containsKey(p[1]) && !keypadFirmware.get(p[1]).equals(p[3])) {
                    update.addProperty("version", keypadFirmware.get(p[1]));
                }
                return update;
            }
            default:
                throw new Reply(404, message("no route " + route));
        }
    }

    /**
     * devices/resources?serialNumber=: a made device's setup material; one registered already is
     * refused (409) with its code: 17 the asker's own, 18 another user's lock, 19 another user's other device.
     */
    private JsonObject setupResources(String user, String query) throws Reply {
        String serial = query.substring(query.indexOf("serialNumber=") + 13).split("&")[0];
        String type = madeDevices.get(serial);
        if (type == null) {
            throw new Reply(404, message("no device with serial number " + serial));
        }
        JsonObject resources = new JsonObject();
        resources.addProperty("deviceType", type);
        for (Map<String, JsonObject> devices : java.util.Arrays.asList(locks, doorbells, hubs)) {
            for (JsonObject device : devices.values()) {
                for (String field : new String[] {"SerialNumber", "serialNumber", "serial"}) {
                    if (device.has(field) && serial.equals(device.get(field).getAsString())) {
                        resources.addProperty("code", device.has("users") && device.getAsJsonObject("users").has(user) ? 17 : devices == locks ? 18 : 19);
                        throw new Reply(409, resources);
                    }
                }
            }
        }
        return resources;
    }

    /** hubs: a hub set up in a house from its setup request (serials of its devices); read, changed, removed. */
    private JsonElement hub(String user, String method, String[] p, JsonObject body) throws Reply {
        if (p.length == 1 && method.equals("POST")) {
            JsonObject hub = new JsonObject();
            hub.add("serial", body.get("alarmHubSerial"));
            hub.add("devices", body.get("serials"));
            hub.add("timeZone", body.get("timeZone"));
            return addDevice(hubs, "hubID", find(houses, body.get("houseID").getAsString()), user, hub);
        }
        if (p[1].equals("credentials")) {
            // hubs/credentials/{id}: the areas a credential arms and disarms
            JsonObject credential = find(hubCredentials, p[2]);
            if (method.equals("PUT")) {
                for (String part : new String[] {"areaArm", "areaDisarm"}) {
                    if (body.has(part)) {
                        credential.add(part, body.get(part));
                    }
                }
                credential.add("areas", credential.get("areaArm"));
            }
            return credential;
        }
        JsonObject hub = find(hubs, p[1]);
        if (p.length >= 5 && p[2].equals("users") && p[4].equals("credentials")) {
            return userCredential(p[1], p[3], method, p.length > 5 ? p[5] : null, body);
        }
        if (p.length == 5 && p[2].equals("users") && p[4].equals("schedule")) {
            // hubs/{id}/users/{userID}/schedule: when the user may use the hub (always, unless set)
            JsonObject hubUser = hub.getAsJsonObject("users").getAsJsonObject(p[3]);
            if (method.equals("PUT")) {
                hubUser.add("schedule", body);
            }
            return hubUser.has("schedule") ? hubUser.get("schedule") : JsonParser.parseString("{\"type\":\"always\"}");
        }
        if (p.length == 5 && p[2].equals("users") && method.equals("PUT")) {
            // hubs/{id}/users/{userID}/{superuser|user}: the user's access to the hub
            return setUser(hub, p[3], p[4]);
        }
        if (p.length == 4 && p[2].equals("users") && method.equals("DELETE")) {
            hub.getAsJsonObject("users").remove(p[3]);
            return hub;
        }
        if (p.length == 4 && p[2].equals("devices")) {
            // hubs/{id}/devices/{serial}: a device (a key fob) joined to the hub, or taken off it
            JsonArray devices = hub.has("devices") && hub.get("devices").isJsonArray() ? hub.getAsJsonArray("devices") : new JsonArray();
            devices.remove(new JsonPrimitive(p[3]));
            if (method.equals("PUT")) {
                devices.add(p[3]);
            }
            hub.add("devices", devices);
            return hub;
        }
        if (method.equals("DELETE")) {
            return hubs.remove(p[1]);
        }
        if (method.equals("PUT")) {
            for (Map.Entry<String, JsonElement> change : body.entrySet()) {
                if (!change.getKey().equals("hubID") && !change.getKey().equals("users")) {
                    hub.add(change.getKey(), change.getValue());
                }
            }
        }
        return hub;
    }

    /** hubs/{id}/users/{userID}/credentials[/{type}]: a user's codes on a hub, set by type or deleted. */
    private JsonObject userCredential(String hubID, String userID, String method, String type, JsonObject body) {
        JsonObject credential = null;
        for (JsonObject c : hubCredentials.values()) {
            if (c.get("deviceId").getAsString().equals(hubID) && c.get("userId").getAsString().equals(userID)) {
                credential = c;
            }
        }
        if (credential == null) {
            credential = new JsonObject();
            credential.addProperty("credentialId", UUID.randomUUID().toString());
            credential.addProperty("userId", userID);
            credential.addProperty("deviceId", hubID);
            credential.addProperty("isLocked", false);
            credential.add("areas", new JsonArray());
            credential.add("credentialList", new JsonArray());
            hubCredentials.put(credential.get("credentialId").getAsString(), credential);
        }
        String changed = method.equals("PUT") ? body.get("type").getAsString() : method.equals("DELETE") ? type : null;
        if (changed != null) {
            JsonArray kept = new JsonArray();
            for (JsonElement code : credential.getAsJsonArray("credentialList")) {
                if (!changed.equals(code.getAsJsonObject().get("type").getAsString())) {
                    kept.add(code);
                }
            }
            if (method.equals("PUT")) {
                JsonObject code = new JsonObject();
                code.addProperty("type", changed);
                code.add("code", body.has("pin") ? body.get("pin") : body.get("serial"));
                kept.add(code);
            }
            credential.add("credentialList", kept);
        }
        return credential;
    }

    /** A user's credentials on a hub as the server holds them, null if none yet. */
    public synchronized JsonObject hubCredential(String hubID, String userID) {
        for (JsonObject c : hubCredentials.values()) {
            if (c.get("deviceId").getAsString().equals(hubID) && c.get("userId").getAsString().equals(userID)) {
                return c.deepCopy();
            }
        }
        return null;
    }

    /** A security area set up on the hub (on its own panel); returns its id. */
    public synchronized String addArea(String hubID, String name) {
        JsonObject area = new JsonObject();
        area.addProperty("id", UUID.randomUUID().toString());
        area.addProperty("name", name);
        JsonObject hub = hubs.get(hubID);
        if (!hub.has("areas")) {
            hub.add("areas", new JsonArray());
        }
        hub.getAsJsonArray("areas").add(area);
        return area.get("id").getAsString();
    }

    /** A hub as the server holds it, null once removed. */
    public synchronized JsonObject hub(String hubID) {
        return hubs.containsKey(hubID) ? hubs.get(hubID).deepCopy() : null;
    }

    /** The hubs of a house. */
    public synchronized java.util.List<JsonObject> hubsOf(String houseID) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject hub : hubs.values()) {
            if (houseID.equals(hub.get("HouseID").getAsString())) {
                found.add(hub.deepCopy());
            }
        }
        return found;
    }

    /**
     * locks/{lockID}/users/{userID}/pin: a user's PIN moves through its states, the "intent" of a
     * command first, its result on "commit"; the lock's PINs come back grouped by state.
     */
    private JsonElement putPin(JsonObject lock, String user, JsonObject body) throws Reply {
        for (Map.Entry<String, JsonElement> held : child(lock, "pins").entrySet()) {
            for (JsonElement code : held.getValue().getAsJsonArray()) {
                // a PIN another user of the lock holds is refused
                if (!user.equals(code.getAsJsonObject().get("userID").getAsString()) && body.get("pin").equals(code.getAsJsonObject().get("pin"))) {
                    throw new Reply(409, message("PIN taken"));
                }
            }
        }
        String command = body.remove("command").getAsString();
        boolean commit = "commit".equals(body.remove("action").getAsString());
        JsonObject pins = child(lock, "pins");
        for (Map.Entry<String, JsonElement> state : pins.entrySet()) {
            JsonArray kept = new JsonArray();
            for (JsonElement code : state.getValue().getAsJsonArray()) {
                if (!user.equals(code.getAsJsonObject().get("userID").getAsString())) {
                    kept.add(code);
                }
            }
            state.setValue(kept);
        }
        String state = commit ? (command.equals("disable") ? "disabled" : command.equals("delete") ? null : "loaded")
                : (command.equals("enable") ? "enabling" : command.equals("disable") ? "disabling" : command.equals("delete") ? "deleting" : "updating");
        if (state != null) {
            body.addProperty("userID", user);
            if (!pins.has(state)) {
                pins.add(state, new JsonArray());
            }
            pins.getAsJsonArray(state).add(body);
        }
        return pins;
    }

    /**
     * Dual-lock groups: groups?deviceID= lists the groups of a lock (as primary or linked device),
     * groups/{id}/devices and groups/{id}/rules are added to with PUT, rules/{ruleID} and a whole
     * group are deleted.
     */
    private JsonElement group(HttpExchange exchange, String method, String[] p, JsonObject body) throws Reply {
        if (p.length == 1 && method.equals("GET")) {
            String device = exchange.getRequestURI().getQuery().replaceAll(".*deviceID=([^&]*).*", "$1");
            JsonArray found = new JsonArray();
            for (JsonObject group : groups.values()) {
                boolean linked = false;
                for (JsonElement d : group.getAsJsonArray("devices")) {
                    linked |= d.getAsJsonObject().get("id").getAsString().equals(device);
                }
                if (linked || group.get("deviceID").getAsString().equals(device)) {
                    found.add(summary(group, "id"));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("groups", found);
            return answer;
        }
        if (p.length == 1 && method.equals("POST")) {
            JsonObject group = body.deepCopy();
            group.addProperty("id", UUID.randomUUID().toString());
            group.add("devices", new JsonArray());
            group.add("rules", new JsonArray());
            groups.put(group.get("id").getAsString(), group);
            return summary(group, "id");
        }
        JsonObject group = find(groups, p[1]);
        if (p.length == 2 && method.equals("DELETE")) {
            return groups.remove(p[1]);
        }
        String part = p.length > 2 ? p[2] : "";
        if (method.equals("PUT") && (part.equals("devices") || part.equals("rules"))) {
            for (JsonElement added : body.getAsJsonArray(part)) {
                if (part.equals("rules")) {
                    added.getAsJsonObject().addProperty("id", UUID.randomUUID().toString());
                }
                group.getAsJsonArray(part).add(added);
            }
        }
        if (method.equals("DELETE") && p.length == 4 && part.equals("rules")) {
            JsonArray rules = group.getAsJsonArray("rules");
            for (int i = 0; i < rules.size(); i++) {
                if (rules.get(i).getAsJsonObject().get("id").getAsString().equals(p[3])) {
                    return rules.remove(i);
                }
            }
            throw new Reply(404, message(p[3] + " not found"));
        }
        if (!part.equals("devices") && !part.equals("rules")) {
            throw new Reply(404, message("no route " + method + " " + String.join("/", p)));
        }
        return summary(group, part);
    }

    /**
     * A doorbell's call records (avsession/{action}: each action the app reports, kept in order
     * under "calls"), its chimes (name and settings; delete), its recorded clips (videoevent).
     */
    private JsonElement doorbellPart(String method, JsonObject doorbell, String[] p, JsonObject body) throws Reply {
        if (p[2].equals("avsession") && method.equals("GET")) {
            // avsession/token: the video service's session for a call, valid for an hour
            JsonObject session = new JsonObject();
            session.add("partnerID", doorbell.get("doorbellID"));
            session.add("customerID", doorbell.get("HouseID"));
            session.add("localID", doorbell.get("doorbellID"));
            session.addProperty("sessionKey", UUID.randomUUID().toString());
            session.addProperty("sessionSecret", UUID.randomUUID().toString());
            session.addProperty("refreshToken", UUID.randomUUID().toString());
            session.addProperty("expiresAt", java.time.Instant.now().plusSeconds(3600).toString());
            return session;
        }
        if (p[2].equals("avsession")) {
            if (!doorbell.has("calls")) {
                doorbell.add("calls", new JsonArray());
            }
            doorbell.getAsJsonArray("calls").add(p[3]);
            if (p[3].equals("initiate") && pubnub != null && doorbell.has("pubsubChannel")) {
                // a started call goes to the doorbell on its channel, with its id
                JsonObject started = new JsonObject();
                started.addProperty("status", "doorbell_call_initiated");
                started.add("callID", body.get("callID"));
                pubnub.publish(doorbell.get("pubsubChannel").getAsString(), started.toString());
            }
            return new JsonObject();
        }
        if (p[2].equals("videoevent") || p[2].equals("video")) {
            JsonObject clip = find(clips, p[2].equals("video") ? p[3] : dvrQuery);
            return p[2].equals("video") ? summary(clip, "mp4url") : clip;
        }
        JsonArray chimes = doorbell.getAsJsonArray("chimes");
        for (int i = 0; chimes != null && i < chimes.size(); i++) {
            JsonObject chime = chimes.get(i).getAsJsonObject();
            if (!chime.get("chimeID").getAsString().equals(p[3])) {
                continue;
            }
            boolean settings = p.length > 4 && p[4].equals("settings");
            if (method.equals("DELETE")) {
                chimes.remove(i);
                return new JsonObject();
            }
            if (method.equals("PUT")) {
                for (Map.Entry<String, JsonElement> change : body.entrySet()) {
                    (settings ? child(chime, "settings") : chime).add(change.getKey(), change.getValue());
                }
            }
            return settings ? child(chime, "settings") : chime;
        }
        throw new Reply(404, message(String.join("/", p) + " not found"));
    }

    /** A recorded clip of a doorbell event, as the video service makes it (progress 1..4, -1). */
    public synchronized void addClip(String dvrID, int progress, String mp4url, String expiration) {
        JsonObject clip = new JsonObject();
        clip.addProperty("progress", progress);
        clip.addProperty("url", mp4url);
        clip.addProperty("mp4url", mp4url);
        clip.addProperty("expiration", expiration);
        clips.put(dvrID, clip);
    }

    /** A paid plan for one device, as bought on the vendor's web site. */
    public synchronized void subscribe(String userID, String deviceID) {
        JsonObject plan = new JsonObject();
        plan.addProperty("deviceID", deviceID);
        plan.addProperty("status", "active");
        subscriptions.computeIfAbsent(userID, id -> new JsonArray()).add(plan);
    }

    /** A doorbell as the server holds it (its call records under "calls", its chimes). */
    public synchronized JsonObject doorbell(String doorbellID) {
        return doorbells.get(doorbellID).deepCopy();
    }

    /** A lock's users and their roles, and what the app reports after writing to the lock. */
    private JsonElement putLock(String[] p, JsonObject body) throws Exception {
        switch (p[1]) {
            case "adduser":
                // locks/adduser/{lockID}/{userID}/{superuser|user}
                return setUser(find(locks, p[2]), p[3], p[4]);
            case "timeadjustment": {
                // locks/timeadjustment/{lockID}/{oldTime}/{newTime}: the lock's clock was set
                JsonObject clock = new JsonObject();
                clock.addProperty("from", Long.parseLong(p[3]));
                clock.addProperty("to", Long.parseLong(p[4]));
                find(locks, p[2]).add("clockAdjustment", clock);
                return clock;
            }
            case "initiatecomm": {
                // the server's first handshake packet to the lock, encrypted with the lock's key
                ByteBuffer packet = AugustLockProtocol.prepareCommandBuffer();
                AugustLockProtocol.augLockCmdSecuritySendMobileKeyWithIndex(packet, body.get("nRand").getAsInt(), body.get("nRand2").getAsInt(), (byte) 0);
                JsonObject answer = new JsonObject();
                answer.addProperty("packet", Data.bytesToHex(cipher(p[2]).encryptSecurityPacket(packet)));
                return answer;
            }
            case "getlockrands": {
                // the lock's answer, decrypted: its two randoms for the session key, slot 0
                byte[] reply = cipher(p[2]).decryptSecurityPacket(Base64.getDecoder().decode(body.get("lockResponse").getAsString()));
                org.json.JSONObject rands = StandInLock.parse(reply, false);
                JsonObject answer = new JsonObject();
                answer.addProperty("lRand1", rands.getInt("rand1"));
                answer.addProperty("lRand2", rands.getInt("rand2"));
                answer.addProperty("slot", 0);
                return answer;
            }
            case "acknowledgeparamupdate": {
                // locks/acknowledgeparamupdate/{lockID}: parameters written to the lock
                JsonObject parameters = child(find(locks, p[2]), "parameters");
                for (Map.Entry<String, JsonElement> parameter : body.entrySet()) {
                    parameters.add(parameter.getKey(), parameter.getValue());
                }
                return parameters;
            }
            default:
                break;
        }
        JsonObject lock = find(locks, p[1]);
        if (p.length == 4 && p[2].equals("offlinekeys")) {
            // locks/{lockID}/offlinekeys/{loaded|deleted}: an offline key written to or deleted from its slot
            JsonObject keys = child(lock, "offlineKeys");
            String slot = body.get("slot").getAsString();
            if (p[3].equals("loaded")) {
                keys.add(slot, body);
            } else {
                keys.remove(slot);
            }
            return keys;
        }
        if (p.length == 4 && p[2].equals("pins") && p[3].equals("sync")) {
            // locks/{lockID}/pins/sync: the lock's bridge carries out each PIN's pending intent on
            // the lock, then reports on a PubNub channel of its own
            JsonObject pins = child(lock, "pins");
            for (String[] intent : new String[][]{{"updating", "loaded"}, {"enabling", "loaded"}, {"disabling", "disabled"}, {"deleting", null}}) {
                JsonElement done = pins.remove(intent[0]);
                if (done != null && intent[1] != null) {
                    if (!pins.has(intent[1])) {
                        pins.add(intent[1], new JsonArray());
                    }
                    pins.getAsJsonArray(intent[1]).addAll(done.getAsJsonArray());
                }
            }
            JsonObject sync = new JsonObject();
            sync.addProperty("pubsubChannel", "pinsync-" + p[1]);
            answerLater(sync, "{\"message\":\"pinSyncComplete\"}");
            sync.add("channelID", sync.remove("pubsubChannel"));
            return sync;
        }
        if (p.length == 2) {
            // locks/{lockID}: the lock's info (such as a Unity module's host lock) updated
            for (Map.Entry<String, JsonElement> change : body.entrySet()) {
                lock.add(change.getKey(), change.getValue());
            }
            return lock;
        }
        if (p.length == 5 && p[2].equals("users") && p[4].equals("pin")) {
            return putPin(lock, p[3], body);
        }
        if (p.length == 4 && lock.getAsJsonObject("users").has(p[2])) {
            // locks/{lockID}/{userID}/{superuser|user}: a user's role changes
            return setUser(lock, p[2], p[3]);
        }
        throw new Reply(404, message("no route PUT " + String.join("/", p)));
    }

    private AugustEncryption cipher(String lockId) throws Reply {
        AugustEncryption cipher = lockCiphers.get(lockId);
        if (cipher == null) {
            throw new Reply(409, message("no key for " + lockId));
        }
        return cipher;
    }

    /**
     * The bridge's answer on the lock's channel, a moment after the server's reply (the command is
     * asynchronous): on the broker of the lock's messagingURL for an MQTT lock, else on PubNub.
     */
    private void answerLater(JsonObject lock, String event) {
        String channel = lock.get("pubsubChannel").getAsString();
        boolean mqtt = lock.has("messagingProtocol") && lock.get("messagingProtocol").getAsString().equalsIgnoreCase("mqtt");
        String broker = mqtt ? lock.get("messagingURL").getAsString() : null;
        new Thread(() -> {
            try {
                Thread.sleep(300);
                if (broker != null) {
                    MqttClient bridge = new MqttClient(broker, "bridge-" + UUID.randomUUID(), new MemoryPersistence());
                    bridge.connect();
                    bridge.publish(channel, event.getBytes(StandardCharsets.UTF_8), 1, false);
                    bridge.disconnect();
                    bridge.close();
                } else if (pubnub != null) {
                    pubnub.publish(channel, event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** bridges/{id}[/notifications[/system]]: a lock's bridge, its info and offline notifications. */
    private JsonElement bridge(String method, String[] p) throws Reply {
        for (JsonObject lock : locks.values()) {
            JsonObject bridge = lock.has("Bridge") ? lock.getAsJsonObject("Bridge") : null;
            if (bridge == null || !p[1].equals(bridge.get("_id").getAsString())) {
                continue;
            }
            if (p.length == 2 && method.equals("DELETE")) {
                lock.remove("Bridge");
                return bridge;
            }
            if (p.length == 2) {
                JsonObject info = summary(bridge, "serialNumber", "online");
                info.add("firmwareVersion", bridge.get("firmVer"));
                return info;
            }
            JsonArray notifications = bridge.has("notifications") ? bridge.getAsJsonArray("notifications") : new JsonArray();
            if (!method.equals("GET")) {
                notifications.remove(new JsonPrimitive("system"));
                if (method.equals("POST")) {
                    notifications.add("system");
                }
                bridge.add("notifications", notifications);
                return message(method.equals("POST") ? "enabled" : "disabled");
            }
            return notifications;
        }
        throw new Reply(404, message("bridge " + p[1] + " not found"));
    }

    /** Access requests of service providers, lock instructions for them, and enrollment. */
    private JsonElement orchestra(String user, String method, String[] p, JsonObject body) throws Reply {
        switch (method + " " + p[1]) {
            case "GET accessrequests": {
                if (p.length > 2) {
                    return ownRequest(user, p[2]);
                }
                JsonArray mine = new JsonArray();
                for (JsonObject request : accessRequests.values()) {
                    if (user.equals(request.get("customerID").getAsString())) {
                        mine.add(request);
                    }
                }
                return mine;
            }
            case "PUT accessrequests": {
                JsonObject request = ownRequest(user, p[2]);
                String status = request.get("status").getAsString();
                String command = body.get("command").getAsString();
                if (command.equals("approve") && status.equals("pending")) {
                    JsonObject lock = ownLock(user, body.get("lockID").getAsString());
                    JsonObject bridge = lock.has("Bridge") ? lock.getAsJsonObject("Bridge") : null;
                    if (bridge == null || !bridge.has("online") || !bridge.get("online").getAsBoolean()) {
                        throw new Reply(409, message("the lock's bridge is offline"));
                    }
                    request.add("lockID", lock.get("LockID"));
                    request.add("lockLocation", lock.get("LockName"));
                    request.addProperty("status", "granted");
                } else if (command.equals("deny") && status.equals("pending")) {
                    request.addProperty("status", "denied");
                } else if (command.equals("revoke") && status.equals("granted")) {
                    request.addProperty("status", "revoked");
                } else {
                    throw new Reply(409, message("cannot " + command + " a " + status + " request"));
                }
                return request;
            }
            case "GET instructions": {
                JsonObject lock = ownLock(user, p[2]);
                if (!lock.has("instructions")) {
                    throw new Reply(404, message("no instructions"));
                }
                return lock.get("instructions");
            }
            case "PUT instructions":
                ownLock(user, p[2]).add("instructions", body);
                return body;
            case "DELETE instructions":
                return ownLock(user, p[2]).remove("instructions");
            case "POST enroll": {
                JsonObject info = users.get(user);
                String email = info.has("Email") ? info.get("Email").getAsString() : null;
                String holder = email == null ? null : providerAccounts.get(email);
                if (!user.equals(p[2]) || holder == null) {
                    throw new Reply(412, message("no provider account"));
                }
                if (!holder.isEmpty() && !holder.equals(user)) {
                    throw new Reply(409, message("provider account in use"));
                }
                providerAccounts.put(email, user);
                info.addProperty("orchestraEnrolled", true);
                return info;
            }
            default:
                throw new Reply(404, message("no route " + method + " " + String.join("/", p)));
        }
    }

    private JsonObject ownRequest(String user, String id) throws Reply {
        JsonObject request = find(accessRequests, id);
        if (!user.equals(request.get("customerID").getAsString())) {
            throw new Reply(403, message("not your request"));
        }
        return request;
    }

    private JsonObject ownLock(String user, String lockID) throws Reply {
        JsonObject lock = find(locks, lockID);
        if (!lock.getAsJsonObject("users").has(user)) {
            throw new Reply(403, message("not your lock"));
        }
        return lock;
    }

    /** Gives a known user access to a lock or doorbell in a role (UserType). */
    private JsonObject setUser(JsonObject device, String userID, String type) throws Reply {
        JsonObject user = find(users, userID).deepCopy();
        user.addProperty("UserType", type);
        device.getAsJsonObject("users").add(userID, user);
        return device;
    }

    /** Signs in a known identifier with its password; an unknown one becomes a new account. */
    private JsonElement signIn(HttpExchange exchange, JsonObject body) throws Reply {
        String identifier = body.get("identifier").getAsString();
        String password = body.get("password").getAsString();
        String user = identifiers.get(identifier);
        if (user == null) {
            user = UUID.randomUUID().toString();
            JsonObject info = new JsonObject();
            info.addProperty("UserID", user);
            users.put(user, info);
            identifiers.put(identifier, user);
            passwords.put(user, password);
        } else if (!password.equals(passwords.get(user))) {
            throw new Reply(401, message("wrong password"));
        }
        openSession(exchange, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", user);
        return answer;
    }

    private void openSession(HttpExchange exchange, String user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        exchange.getResponseHeaders().set(TOKEN_HEADER, token);
    }

    /** Takes a signed-in user's photo (POST) or hands out a user's photo (GET). */
    private void userImage(HttpExchange exchange, String method, String userID) throws IOException {
        byte[] answer;
        if (method.equals("POST") && userID.equals(sessions.get(exchange.getRequestHeaders().getFirst(TOKEN_HEADER)))) {
            userImages.put(userID, exchange.getRequestBody().readAllBytes());
            answer = ("{\"url\":\"" + url() + "users/" + userID + "/image\"}").getBytes(StandardCharsets.UTF_8);
        } else {
            answer = method.equals("GET") ? userImages.get(userID) : null;
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) {
                out.write(answer);
            }
        }
    }

    /**
     * Checks a code sent to a phone number or e-mail address and gives it to the signed-in user;
     * with no session (a forgotten password), the right code signs in the account that holds it.
     */
    private JsonElement validate(HttpExchange exchange, String user, String kind, JsonObject body) throws Reply {
        String value = body.get(kind).getAsString();
        String sent = codes.get(value);
        if (sent == null || !sent.equals(body.get("code").getAsString())) {
            throw new Reply(400, message("wrong code"));
        }
        if (user == null) {
            user = identifiers.get(kind + ":" + value);
            if (user == null) {
                throw new Reply(404, message("no account"));
            }
            openSession(exchange, user);
        }
        codes.remove(value);
        identifiers.put(kind + ":" + value, user);
        users.get(user).addProperty(kind.equals("phone") ? "PhoneNo" : "Email", value);
        JsonObject answer = new JsonObject();
        answer.addProperty(kind.equals("phone") ? "vPhone" : "vEmail", true);
        return answer;
    }

    /** A lock or doorbell as the app describes it, put in a house with its adder as owner. */
    private JsonObject addDevice(Map<String, JsonObject> devices, String idName, JsonObject house, String user, JsonObject body) {
        JsonObject device = body.deepCopy();
        if (!device.has(idName)) {
            device.addProperty(idName, UUID.randomUUID().toString());
        }
        device.add("HouseID", house.get("HouseID"));
        device.add("HouseName", house.get("HouseName"));
        JsonObject owner = users.get(user).deepCopy();
        owner.addProperty("UserType", "superuser");
        JsonObject deviceUsers = new JsonObject();
        deviceUsers.add(user, owner);
        device.add("users", deviceUsers);
        devices.put(device.get(idName).getAsString(), device);
        return device;
    }

    private boolean hasLockOf(JsonObject house, String user) {
        for (JsonObject lock : locks.values()) {
            if (lock.get("HouseID").equals(house.get("HouseID")) && lock.getAsJsonObject("users").has(user)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(Map<String, JsonObject> all, String id) throws Reply {
        JsonObject found = all.get(id);
        if (found == null) {
            throw new Reply(404, message(id + " not found"));
        }
        return found;
    }

    /** The object kept under this name, made empty the first time. */
    private static JsonObject child(JsonObject of, String name) {
        if (!of.has(name)) {
            of.add(name, new JsonObject());
        }
        return of.getAsJsonObject(name);
    }

    private static JsonObject summary(JsonObject of, String... names) {
        JsonObject out = new JsonObject();
        for (String name : names) {
            if (of.has(name)) {
                out.add(name, of.get(name));
            }
        }
        return out;
    }

    private static JsonObject message(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return out;
    }
}
