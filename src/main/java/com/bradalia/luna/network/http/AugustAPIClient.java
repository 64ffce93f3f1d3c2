/*
 * Static wrappers over the Retrofit AugustAPI that AugustAPIRestAdapter supplies. Most build a
 * request body (a HashMap or JsonObject), make one call, and map the answer into a response class,
 * a model such as House, Lock or Doorbell, or a plain Boolean. Calls that return a raw
 * Response<ResponseBody> go through body(), which turns an error status into HttpException before
 * parsing the JSON. Most methods return Singles or Completables for the caller to subscribe to,
 * while those named ...AndWait block the calling thread. The nested classes hold server JSON for
 * Gson, and the default observers only log errors.
 */
package com.bradalia.luna.network.http;

import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Chime;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Invitation;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.bridge.RemoteLockStatus;
import com.bradalia.luna.model.doorbell.ChimeSettings;
import com.bradalia.luna.model.premium.PremiumSubscription;
import com.bradalia.luna.model.entrycode.EntryCode;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.model.entrycode.EntryCodeUser;
import com.bradalia.luna.model.schedule.EntryCodeSchedule;
import com.bradalia.luna.model.schedule.Rule;
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver;
import com.bradalia.luna.system.videostream.VideoStreamCallRecord.CallRecordAction;
import com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail.DvrVideoEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonWriter;

import biweekly.util.ListMultimap;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The app's calls to its server, each through AugustAPI (AugustAPIRestAdapter.getAugustAPI()).
 * A call that the server answers with an error status ends in an HttpException carrying it.
 */
public class AugustAPIClient {

    /**
     * Shared by DEFAULT_SUBSCRIBE_ERROR and the default observers below.
     */
    public static final Logger LOG = LoggerFactory.getLogger(AugustAPIClient.class);

    /**
     * Logs and swallows the error, so a subscribe that uses it won't crash on failure and the
     * caller learns nothing more.
     */
    public static final Consumer<Throwable> DEFAULT_SUBSCRIBE_ERROR = e -> LOG.error("API call failed", e);

    /**
     * The action strings passed to putDidUpdateOfflineKeyAndWait.
     */
    public static final String OFFLINE_KEY_ACTION_LOADED = "loaded";
    public static final String OFFLINE_KEY_ACTION_DELETED = "deleted";

    public static class DoorbellInfoResponse {
        public String doorbellID;
        public String HouseID;
        public String HouseName;
        public String serialNumber;
        public String firmwareVersion;
        public String bridgeID;
        public String name;
        @SerializedName("LockID")
        public String LockID;
        public String status;
        public Doorbell.RecentImage recentImage;
        public String pubsubChannel;
        public String messagingProtocol;
        public String messagingURL;
        public HashMap<String, User.UserInfo> users;
        public List<Invitation> invitations;
        public JsonObject settings;
        public JsonObject telemetry;
        public JsonObject welriroCreds;
        public List<Chime> chimes;
        public List<String> caps;
    }

    /**
     * getHouse turns each locks entry into a Lock and each users entry into a User under the same
     * key.
     */
    public static class HouseInfoResponse {
        public String HouseID;
        public String HouseName;
        public List<JsonObject> locks;
        public Map<String, User.UserInfo> users;
    }

    public static class CreateHouseResponse {
        public String HouseID;
    }

    /**
     * Parsed by finalizeSecureConnectionAndWait from the server's answer to the lock's response.
     */
    public static class FinalizeSecureConnectionResponse {
        public long lRand1;
        public long lRand2;
        public long slot;
    }

    public static class BeginSecureConnectionResponse {
        public String packet;
    }

    public static class ValidationResponse {
        public boolean vPhone;
        public boolean vEmail;
    }

    public static class Eula {
        public String url;
    }

    public static class AppVersionIsOk {
        public boolean ok;
    }

    public static class FirmwareUpdateInfoResponse {
        public List<FirmwareUpdateInfo> updateInfo;

        public static class FirmwareUpdateInfo {
            public String chip;
            public String version;
        }
    }

    /** The lock's clock offsets for a time zone (PUT locks/{id}/timezone), as the lock takes them. */
    public static class TimezoneOffsets {
        public byte timeZoneOffsetInitial;
        public byte timeZoneOffsetTransition1;
        public byte timeZoneOffsetTransition2;
        public long transitionTime1;
        public long transitionTime2;
    }

    public static class KeypadHandshakeKeysResponse {
        public String key;
        public int slot;
    }

    public static class NestStructureResponse {
        public String structureID;
    }

    public static class PartnerTagResponse {
        public String tag;
    }

    public static class MyAppsResponse {
        public List<String> apps;
    }

    public static class UjetResponse {
        public String token;
    }

    /** What the doorbell's video service needs for a call (GET doorbells/{id}/avsession/token). */
    public static class DoorbellCallCredentials {
        public String partnerID;
        public String customerID;
        public String sessionKey;
        public String sessionSecret;
        public String localID;
        public String refreshToken;
        /** Read from "expiresAt", an ISO time. */
        public transient DateTime expiresAt;
    }

    /**
     * Fetched from the adapter on every call rather than kept, so each request uses whatever
     * AugustAPI the adapter holds at that moment.
     */
    static AugustAPI api() {
        return AugustAPIRestAdapter.getAugustAPI();
    }

    /** The body of a raw response as JSON, or the server's error status as an HttpException. */
    static JsonObject body(Response<ResponseBody> response) throws IOException {
        // Checked before reading, since an error response carries its payload in the error body,
        // not in body().
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        // string() reads and closes the stream, so the body can be read only this once; a JSON
        // array or primitive throws on getAsJsonObject.
        return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
    }

    /** Signs in with an identifier ("phone:+1...", "email:a@b") and password; the token is kept. */
    public static Single<JsonObject> login(String identifier, String password) {
        // The request runs through body(), so a wrong password arrives as an HttpException with
        // the server's status.
        Map<String, Object> info = new HashMap<>();
        info.put("identifier", identifier);
        info.put("password", password);
        return api().login(info).map(AugustAPIClient::body);
    }

    public static Single<JsonObject> sendPhoneValidation(String phone) {
        Map<String, Object> info = new HashMap<>();
        info.put("value", phone);
        // The number goes under value, the same key the email call uses.
        return api().sendPhoneValidation(info).map(AugustAPIClient::body);
    }

    public static Single<JsonObject> sendValidationEmail(String email) {
        Map<String, Object> info = new HashMap<>();
        info.put("value", email);
        return api().sendEmailValidation(info).map(AugustAPIClient::body);
    }

    public static Single<ValidationResponse> validatePhone(String phone, String code) {
        Map<String, Object> info = new HashMap<>();
        info.put("phone", phone);
        info.put("code", code);
        // A flag missing from the answer stays false.
        return api().validatePhone(info).map(r -> com.bradalia.luna.constants.GsonSingleton.get().fromJson(body(r), ValidationResponse.class));
    }

    public static Single<ValidationResponse> validateEmail(String email, String code) {
        Map<String, Object> info = new HashMap<>();
        info.put("email", email);
        info.put("code", code);
        return api().validateEmail(info).map(r -> com.bradalia.luna.constants.GsonSingleton.get().fromJson(body(r), ValidationResponse.class));
    }

    /** Changes the user's name and/or password (null parts stay); true once the server took it. */
    public static Single<Boolean> updateUserRx(@Nullable String firstName, @Nullable String lastName, @Nullable String password) {
        // Gson adds a null argument as JSON null, so all three keys are always present in the
        // body.
        JsonObject info = new JsonObject();
        info.addProperty("FirstName", firstName);
        info.addProperty("LastName", lastName);
        info.addProperty("password", password);
        // Emits true for any successful answer; a failure goes to onError, so false is never
        // emitted.
        return api().updateUser(info).map(answer -> true);
    }

    /** Sends the user's photo (JPEG); emits the url the server keeps it at. */
    public static Single<String> uploadUserImage(String userID, byte[] jpeg) {
        // The answer must carry a url key, or get returns null and the map fails.
        return api().uploadUserImage(userID, okhttp3.RequestBody.create(jpeg, okhttp3.MediaType.get("image/jpeg")))
                .map(r -> body(r).get("url").getAsString());
    }

    /** The signed-in user's details as the server keeps them. */
    public static Single<User> getCurrentUser() {
        // UserInfo is parsed with GsonSingleton and wrapped in a User.
        return api().getCurrentUser().map(r -> new User(com.bradalia.luna.constants.GsonSingleton.get().fromJson(body(r), User.UserInfo.class)));
    }

    /** The user's houses, each with its locks as the server lists them. */
    public static Single<List<House>> getHouses() {
        // Only HouseID is taken from the listing; concatMapSingle fetches each house's full info
        // one at a time in listing order, and one failed fetch fails the whole list.
        return api().getUserHouses().flattenAsObservable(houses -> houses)
                .concatMapSingle(house -> getHouse(house.getAsJsonObject().get("HouseID").getAsString()))
                .toList();
    }

    public static Single<House> getHouse(String houseID) {
        return api().getHouseInfo(houseID).map(info -> {
            House house = new House();
            house.id = info.HouseID;
            house.name = info.HouseName;
            // locks and users may be absent from the answer, which leaves the House's collections
            // as created.
            if (info.locks != null) {
                for (JsonObject lock : info.locks) {
                    house.locks.add(new Lock(lock));
                }
            }
            if (info.users != null) {
                for (Map.Entry<String, User.UserInfo> user : info.users.entrySet()) {
                    house.allUsers.put(user.getKey(), new User(user.getValue()));
                }
            }
            return house;
        });
    }

    /** The user's locks, fetched one by one from "users/locks/mine" and stored. */
    public static Single<List<Lock>> getLocks() {
        // The answer's keys are the lock ids; their values aren't used, since each lock is fetched
        // again in full.
        return api().getUserLocks().flattenAsObservable(JsonObject::keySet)
                .concatMapSingle(AugustAPIClient::getLock)
                .toList();
    }

    public static Single<Lock> getLock(String lockID) {
        // doOnSuccess writes the lock to the database before subscribers see it; a failed read
        // writes nothing.
        return api().getLockInfo(lockID).map(Lock::new).doOnSuccess(Lock::writeToDB);
    }

    public static Lock getLockInfoAndWait(String lockID) {
        // Blocks the calling thread, so keep it off the main thread; failures are thrown here.
        return getLock(lockID).blockingGet();
    }

    public static Single<RemoteLockStatus> getRemoteLockStatus(Lock lock) {
        // The lock's id is kept with the status, so the result names its lock.
        return api().getRemoteLockStatus(lock.getID()).map(status -> new RemoteLockStatus(lock.getID(), status));
    }

    /**
     * Asks the lock's bridge to carry out op (PUT remoteoperate/{lockID}/{command}); completes once
     * the server has taken the request, the lock's answer comes on its channel. A hyperbridge keeps
     * its connection to the lock; skipGoalUpdate is passed on as a query parameter when set.
     */
    public static Completable sendRemoteCommandAsync(Lock lock, Bridge.BridgeOperation op, boolean hyper, @Nullable String intent, boolean skipGoalUpdate) {
        Map<String, String> changes = new HashMap<>();
        if (skipGoalUpdate) {
            // Only a true flag adds the key, so false sends no skipGoalUpdate at all.
            changes.put("skipGoalUpdate", "true");
        }
        // An unsuccessful response becomes a RemoteBridgeException carrying it rather than an
        // HttpException, so callers can tell bridge failures apart by that type.
        return api().sendRemoteCommand(lock.getID(), op.getCommand(), "async", hyper ? "persistent" : "instant", intent, changes)
                .flatMapCompletable(r -> r.isSuccessful() ? Completable.complete() : Completable.error(new RemoteBridgeException(r)));
    }

    public static Single<TimezoneOffsets> updateLockTimeZone(Lock lock, String timeZoneID) {
        JsonObject info = new JsonObject();
        info.addProperty("timeZone", timeZoneID);
        return api().updateLockTimeZone(lock.getID(), info);
    }

    /** The phone's two randoms go to the server; the last argument is the initiate-comm intent. */
    public static BeginSecureConnectionResponse beginSecureConnectionAndWait(String lockID, int nRand, int unused, @Nullable String serialNumber) {
        // nRand and unused go as nRand and nRand2; the serial number may be null.
        Map<String, Object> challenge = new HashMap<>();
        challenge.put("nRand", nRand);
        challenge.put("nRand2", unused);
        return api().beginSecureConnectionAndWait(lockID, serialNumber, challenge)
                .map(r -> com.bradalia.luna.constants.GsonSingleton.get().fromJson(body(r), BeginSecureConnectionResponse.class))
                .blockingGet();
    }

    public static FinalizeSecureConnectionResponse finalizeSecureConnectionAndWait(String lockID, byte[] toServer) {
        Map<String, Object> challenge = new HashMap<>();
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON string.
        challenge.put("lockResponse", Base64.encodeToString(toServer, Base64.NO_WRAP));
        return api().finalizeSecureConnectionAndWait(lockID, challenge)
                .map(r -> com.bradalia.luna.constants.GsonSingleton.get().fromJson(body(r), FinalizeSecureConnectionResponse.class))
                .blockingGet();
    }

    public static Single<Doorbell> getDoorbell(String doorbellID) {
        return api().getDoorbell(doorbellID).map(Doorbell::new);
    }

    public static Single<Boolean> updateDoorbellInfo(Doorbell doorbell, String name) {
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        // Emits true on success; the name is the only field sent.
        return api().updateDoorbellInfo(doorbell.getID(), info).map(response -> true);
    }

    /** Removes the reset lock from the account. */
    public static Single<Boolean> resetLock(Lock lock) {
        // Any successful answer becomes true; failures reach onError.
        return api().resetLock(lock.getID()).map(response -> true);
    }

    public static Single<JsonObject> addUserToLock(User user, Lock lock, String type) {
        // The body is an empty map; the permission type goes as its own argument.
        return api().addUserToLock(user.getUserID(), lock.getID(), type, new HashMap<>());
    }

    public static Single<JsonObject> changeUserPermissionForLock(Lock lock, User user, String type) {
        return api().changeUserPermissionsForLock(lock.getID(), user.getUserID(), type, new JsonObject());
    }

    /** Gives the user access to the lock under the rule's schedule. */
    public static Single<JsonObject> createRuleForLockUser(User user, Lock lock, Rule rule) {
        // fromCallable defers serializing until subscribe time and turns a writer failure into
        // onError instead of a throw at call time.
        return Single.fromCallable(() -> {
            StringWriter schedule = new StringWriter();
            // The schedule adapter writes into an object opened here, and JsonWriter rejects a
            // nameless value inside an open object, so the adapter must write named members rather
            // than an object of its own.
            JsonWriter writer = new JsonWriter(schedule).beginObject();
            com.bradalia.luna.constants.GsonSingleton.get().getAdapter(EntryCodeSchedule.class).write(writer, rule.schedule);
            writer.endObject().close();
            // Parsed back into a tree because the API takes the schedule as a JsonObject.
            return com.google.gson.JsonParser.parseString(schedule.toString()).getAsJsonObject();
        }).flatMap(schedule -> api().createRuleForLockUser(lock.getID(), user.getUserID(), schedule));
    }

    public static Single<Object> removeUserFromRule(User user, Rule rule) {
        // The user is removed by the rule's id alone, without naming the lock.
        return api().removeUserFromRule(rule.ruleID, user.getUserID());
    }

    public static Single<Boolean> addUserToDoorbell(Doorbell doorbell, User user) {
        return api().addUserToDoorbell(doorbell.getID(), user.getUserID(), new HashMap<>()).map(response -> true);
    }

    public static Single<Boolean> removeUserFromDoorbell(Doorbell doorbell, User user) {
        return api().removeUserFromDoorbell(doorbell.getID(), user.getUserID()).map(response -> true);
    }

    public static void putDidUpdateLockTimeAndWait(String lockID, long oldTime, long newTime) {
        // blockingAwait rethrows a failure on the calling thread.
        api().putDidUpdateLockTimeAndWait(lockID, oldTime, newTime).blockingAwait();
    }

    /** Tells the server an offline key was loaded on or deleted from the lock (OFFLINE_KEY_ACTION_...). */
    public static void putDidUpdateOfflineKeyAndWait(String lockID, String action, Lock.Key key) {
        // The key object is sent as the body; the call blocks until the server answers.
        api().putDidUpdateOfflineKeyAndWait(lockID, action, key).blockingAwait();
    }

    public static void putDidWriteLockParametersAndWait(String lockID, Map<String, Long> parameters) {
        api().putDidWriteLockParametersAndWait(lockID, parameters).blockingAwait();
    }

    public static Completable postLockEventData(String lockID, JSONObject data) {
        return api().postLockEventDataAndWait(lockID, data);
    }

    public static FirmwareUpdateInfoResponse getFirmwareUpdateInfoAndWait(String lockID, String version) {
        // Blocks until the answer arrives; failures are thrown on the calling thread.
        return api().getFirmwareUpdateInfo(lockID, version).blockingGet();
    }

    public static Response<ResponseBody> getFirmwareBinaryAndWait(String lockID, String chip, String version) {
        // Returns the raw Response without checking its status, so the caller must check
        // isSuccessful before reading the binary.
        return api().getFirmwareBinaryAndWait(lockID, chip, version).blockingGet();
    }

    public static Single<ListMultimap<EntryCodeState, EntryCode>> getAllEntryCodes(Lock lock) {
        // The API's answer is wrapped in a ListMultimap of codes grouped by state.
        return api().getEntryCodes(lock.getID()).map(codes -> new ListMultimap<>(codes));
    }

    /** Moves the code on the server by a command ("intent" before the lock is changed, "commit" after); answers all codes by state. */
    public static Single<ListMultimap<EntryCodeState, EntryCode>> updateEntryCodeState(Lock lock, EntryCode code,
                                                                                         EntryCodeSequenceDriver.StateCommand command, String action) {
        JsonObject body = com.bradalia.luna.constants.GsonSingleton.get().toJsonTree(code).getAsJsonObject();
        // The command goes as its enum name in lower case, so a constant named COMMIT is sent as
        // commit.
        body.addProperty("command", command.name().toLowerCase());
        body.addProperty("action", action);
        // The path takes the user id from the code's own user, not from a separate argument.
        return api().setEntryCodeState(lock.getID(), code.getUser().getUserId(), body).map(codes -> new ListMultimap<>(codes));
    }

    /** A free PIN and slot the server reserves on the lock. */
    public static Single<Pair<String, Integer>> generatePinForLock(Lock lock, User user) {
        // The answer must hold pin and slot; the slot is read as an int.
        return api().reservePinCode(lock.getID()).map(pin -> Pair.create(pin.get("pin").getAsString(), pin.get("slot").getAsInt()));
    }

    /** Creates a user without an account for an entry code on the lock; the answer carries the user's new id. */
    public static Single<EntryCode> createUnverifiedEntryCodeUser(EntryCodeUser user, Lock lock) {
        JsonObject post = new JsonObject();
        post.addProperty("firstName", user.getFirstName());
        post.addProperty("lastName", user.getLastName());
        post.addProperty("phone", user.getPhone());
        // The lock id goes in the body, not in the path.
        post.addProperty("lockID", lock.getID());
        return api().createUnverifiedUser(post);
    }

    /** Asks the bridge to sync the lock's PINs; the answer names the channel ("channelID") that reports the outcome. */
    public static Single<JsonObject> triggerRemotePinSync(Lock lock) {
        return api().triggerRemotePinSync(lock.getID());
    }

    public static Single<Object> disconnectBridge(String bridgeID) {
        return api().disconnectBridge(bridgeID);
    }

    /** Whether the bridge's "system" notifications (going offline) are on. */
    public static Single<Boolean> areOfflineNotificationsEnabled(Bridge bridge) {
        // The answer is a JSON array of kinds; JsonPrimitive equality matches the string system,
        // so other kinds are ignored.
        return api().checkOfflineNotificationsEnabled(bridge.getID()).map(kinds -> kinds.contains(new JsonPrimitive("system")));
    }

    public static Single<JsonObject> setOfflineNotificationsForBridge(Bridge bridge, boolean enabled) {
        // Picks the enable or disable call; both answer with JSON.
        return enabled ? api().enableOfflineNotifications(bridge.getID()) : api().disableOfflineNotifications(bridge.getID());
    }

    public static Single<JsonObject> getRawDoorbell(String doorbellID) {
        return api().getRawDoorbell(doorbellID);
    }

    public static Single<JsonObject> getDoorbellDiagnostics(String doorbellID) {
        return api().getDoorbellDiagnostics(doorbellID);
    }

    public static Single<JsonObject> postDoorbellEventLog(String doorbellID, JsonObject logEntry) {
        return api().postDoorbellEventLog(doorbellID, logEntry);
    }

    @SuppressWarnings("unchecked")
    public static Single<Response<Void>> sendTcpWakeup(Doorbell doorbell) {
        // The body type is recast through a wildcard, an unchecked cast that leaves the response
        // itself unchanged; the empty string is the call's second argument.
        return api().sendTcpWakeup(doorbell.getID(), "").map(response -> (Response<Void>) (Response<?>) response);
    }

    public static Single<DoorbellCallCredentials> getDoorbellSessionInfo(Doorbell doorbell) {
        return api().getDoorbellSessionInfo(doorbell.getID()).map(info -> {
            DoorbellCallCredentials credentials = com.bradalia.luna.constants.GsonSingleton.get().fromJson(info, DoorbellCallCredentials.class);
            // Joda parses the ISO text; a missing expiresAt makes get return null and the map
            // fail.
            credentials.expiresAt = new DateTime(info.get("expiresAt").getAsString());
            return credentials;
        });
    }

    /** Opens the call record of a live view under the app's call id (avsession "initiate"). */
    public static Single<JsonObject> makeCallRecord(Doorbell doorbell, String callID) {
        JsonObject record = new JsonObject();
        record.addProperty("callID", callID);
        return api().avsession(doorbell.getID(), CallRecordAction.INITIATE, record);
    }

    public static Single<JsonObject> answerVideoStream(Doorbell doorbell) {
        // RESPOND and HEARTBEAT both send empty bodies; only the action differs.
        return api().avsession(doorbell.getID(), CallRecordAction.RESPOND, new JsonObject());
    }

    public static Single<JsonObject> sendVideoStreamHeartbeat(Doorbell doorbell) {
        return api().avsession(doorbell.getID(), CallRecordAction.HEARTBEAT, new JsonObject());
    }

    /** Ends the call record with a CallRecordAction (HANGUP or DECLINE). */
    public static Completable endVideoStream(Doorbell doorbell, String action) {
        // ignoreElement drops the answer, so only success or failure reaches the caller.
        return api().avsession(doorbell.getID(), action, new JsonObject()).ignoreElement();
    }

    public static Single<ChimeSettings> getChimeSettings(Chime chime) {
        return api().getChimeSettings(chime.getDoorbellID(), chime.getID());
    }

    /** Puts the whole settings, then reads back what the chime now has. */
    public static Single<ChimeSettings> updateChimeSettings(Chime chime, ChimeSettings settings) {
        // andThen subscribes to the read only after the update completes, so the emitted settings
        // are the server's copy after the change.
        return api().updateChimeSettings(chime.getDoorbellID(), chime.getID(), settings)
                .andThen(getChimeSettings(chime));
    }

    public static Completable updateChime(Chime chime) {
        JsonObject payload = new JsonObject();
        payload.addProperty("name", chime.getName());
        // Only the name is sent.
        return api().updateChime(chime.getDoorbellID(), chime.getID(), payload);
    }

    public static Completable deleteChime(Chime chime) {
        return api().deleteChime(chime.getDoorbellID(), chime.getID());
    }

    public static Single<List<PremiumSubscription>> getSubscriptions() {
        // The anonymous TypeToken keeps List's element type for Gson.
        return api().getSubscriptions().map(json -> com.bradalia.luna.constants.GsonSingleton.get()
                .fromJson(json, new com.google.gson.reflect.TypeToken<List<PremiumSubscription>>() {}.getType()));
    }

    /** A recorded clip's upload progress, its url once available and when it expires. */
    public static Single<DvrVideoEvent> getDoorbellDvrUrl(String doorbellID, String dvrID) {
        // url is absent until the clip is available and is then read as null; progress and
        // expiration must always be present.
        return api().getDvrUrl(doorbellID, dvrID).map(json -> new DvrVideoEvent(json.get("progress").getAsInt(),
                json.has("url") ? json.get("url").getAsString() : null, DateTime.parse(json.get("expiration").getAsString())));
    }

    /** Registers this phone's push token for the signed-in user. */
    public static Single<JsonObject> registerPushToken(String token) {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        // The platform is fixed to android for this app.
        body.addProperty("platform", "android");
        return api().registerGCMToken(body);
    }

    /** The address of a recorded clip's mp4 file (mp4url). */
    public static Single<JsonObject> requestDVRVideo(String doorbellID, String dvrID) {
        return api().requestDVRVideo(doorbellID, dvrID);
    }

    /** The user's service credentials (TURN under "turn"). */
    public static Single<JsonObject> getCredentials() {
        return api().getCredentials();
    }

    public static Single<UjetResponse> authUjet() {
        return api().authUjet();
    }

    /**
     * A new observer on each call that ignores values and only logs errors.
     */
    public static <T> Observer<T> getDefaultObserver() {
        return new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(T t) {
            }

            @Override
            public void onError(Throwable e) {
                LOG.error("API call failed", e);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Same as getDefaultObserver, for a Single.
     */
    public static <T> SingleObserver<T> getDefaultSingleObserver() {
        return new SingleObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(T t) {
            }

            @Override
            public void onError(Throwable e) {
                LOG.error("API call failed", e);
            }
        };
    }

    /**
     * Same for a Completable: completion is ignored and errors are logged.
     */
    public static CompletableObserver getDefaultCompletableObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                LOG.error("API call failed", e);
            }
        };
    }
}
