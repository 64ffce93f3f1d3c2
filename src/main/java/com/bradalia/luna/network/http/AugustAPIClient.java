package com.bradalia.luna.network.http;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.bradalia.luna.model.Chime;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Invitation;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    public static final Logger LOG = LoggerFactory.getLogger(AugustAPIClient.class);

    public static final Consumer<Throwable> DEFAULT_SUBSCRIBE_ERROR = e -> LOG.error("API call failed", e);

    public static final String OFFLINE_KEY_ACTION_LOADED = "loaded";
    public static final String OFFLINE_KEY_ACTION_DELETED = "deleted";

    public static class DoorbellInfoResponse {
        public String doorbellID;
        public String HouseID;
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

    public static class HouseInfoResponse {
        public String HouseID;
        public String HouseName;
        public List<JsonObject> locks;
    }

    public static class CreateHouseResponse {
        public String HouseID;
    }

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
        public List<FirmwareUpdateInfo> updates;

        public static class FirmwareUpdateInfo {
            public String chip;
            public String version;
        }
    }

    public static class TimezoneOffsets {
        public long offset;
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

    static AugustAPI api() {
        return AugustAPIRestAdapter.getAugustAPI();
    }

    /** The body of a raw response as JSON, or the server's error status as an HttpException. */
    static JsonObject body(Response<ResponseBody> response) throws IOException {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
    }

    /** Signs in with an identifier ("phone:+1...", "email:a@b") and password; the token is kept. */
    public static Single<JsonObject> login(String identifier, String password) {
        Map<String, Object> info = new HashMap<>();
        info.put("identifier", identifier);
        info.put("password", password);
        return api().login(info).map(AugustAPIClient::body);
    }

    public static Single<JsonObject> sendPhoneValidation(String phone) {
        Map<String, Object> info = new HashMap<>();
        info.put("value", phone);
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
        return api().validatePhone(info).map(r -> com.bradalia.luna.constants.GsonSingleton.get().fromJson(body(r), ValidationResponse.class));
    }

    public static Single<ValidationResponse> validateEmail(String email, String code) {
        Map<String, Object> info = new HashMap<>();
        info.put("email", email);
        info.put("code", code);
        return api().validateEmail(info).map(r -> com.bradalia.luna.constants.GsonSingleton.get().fromJson(body(r), ValidationResponse.class));
    }

    /** The signed-in user's details as the server keeps them. */
    public static Single<User> getCurrentUser() {
        return api().getCurrentUser().map(r -> new User(com.bradalia.luna.constants.GsonSingleton.get().fromJson(body(r), User.UserInfo.class)));
    }

    /** The user's houses, each with its locks as the server lists them. */
    public static Single<List<House>> getHouses() {
        return api().getUserHouses().flattenAsObservable(houses -> houses)
                .concatMapSingle(house -> getHouse(house.getAsJsonObject().get("HouseID").getAsString()))
                .toList();
    }

    public static Single<House> getHouse(String houseID) {
        return api().getHouseInfo(houseID).map(info -> {
            House house = new House();
            house.id = info.HouseID;
            house.name = info.HouseName;
            if (info.locks != null) {
                for (JsonObject lock : info.locks) {
                    house.locks.add(new Lock(lock));
                }
            }
            return house;
        });
    }

    /** The user's locks, fetched one by one from "users/locks/mine" and stored. */
    public static Single<List<Lock>> getLocks() {
        return api().getUserLocks().flattenAsObservable(JsonObject::keySet)
                .concatMapSingle(AugustAPIClient::getLock)
                .toList();
    }

    public static Single<Lock> getLock(String lockID) {
        return api().getLockInfo(lockID).map(Lock::new).doOnSuccess(Lock::writeToDB);
    }

    public static Lock getLockInfoAndWait(String lockID) {
        return getLock(lockID).blockingGet();
    }

    public static Single<Lock.LockStatus> getRemoteLockStatus(Lock lock) {
        return api().getRemoteLockStatus(lock.getID())
                .map(status -> Lock.LockStatus.fromString(status.has("status") ? status.get("status").getAsString() : null));
    }

    public static BeginSecureConnectionResponse beginSecureConnectionAndWait(String lockID, int nRand, int unused, @Nullable String serialNumber) {
        Map<String, Object> challenge = new HashMap<>();
        challenge.put("nRand", nRand);
        if (serialNumber != null) {
            challenge.put("serialNumber", serialNumber);
        }
        return api().beginSecureConnectionAndWait(lockID, null, challenge)
                .map(r -> com.bradalia.luna.constants.GsonSingleton.get().fromJson(body(r), BeginSecureConnectionResponse.class))
                .blockingGet();
    }

    public static FinalizeSecureConnectionResponse finalizeSecureConnectionAndWait(String lockID, byte[] toServer) {
        Map<String, Object> challenge = new HashMap<>();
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
        return api().updateDoorbellInfo(doorbell.getID(), info).map(response -> true);
    }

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
