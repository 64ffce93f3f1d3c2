package com.bradalia.luna.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.entrycode.EntryCodeUser;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.model.intermediary.UserData;
import com.bradalia.luna.model.intermediary.UserData_Table;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.utils.LocaleUtils;
import com.google.common.io.ByteStreams;
import com.google.gson.annotations.SerializedName;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A person with an account: the signed-in user (its id kept in LunaConfig) or an owner or guest of
 * a device.
 */
public class User {

    /**
     * A user as the server lists it under a device ("users" maps id to this).
     */
    public static class UserInfo {
        public String UserID;
        public String FirstName;
        public String LastName;
        public String PhoneNo;
        @SerializedName(value = "UserType", alternate = {"userType"})
        public String UserType;
        public String Email;
        /** Whether the user has joined the access-request services (orchestra). */
        public boolean orchestraEnrolled;

        public String getPhoneNo() {
            return PhoneNo;
        }

        /** The id, or for an invitee without an account the phone number. */
        public String getDatabaseIdentifer() {
            return TextUtils.isEmpty(UserID) ? PhoneNo : UserID;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof UserInfo && Objects.equals(getDatabaseIdentifer(), ((UserInfo) o).getDatabaseIdentifer());
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(getDatabaseIdentifer());
        }
    }

    private static User currentUser;

    public String userID;
    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    /** The address of the user's photo, when the server has one. */
    public String thumbnailUrl;
    public boolean enrolledInOrchestraServices;
    /** Keypad id to the firmware version the server offers for it (fetchAvailableFirmwareUpdates). */
    public transient Map<String, String> pendingUpdates = new HashMap<>();

    public User(String userID) {
        this.userID = userID;
    }

    public User(UserInfo info) {
        this(info.UserID);
        firstName = info.FirstName;
        lastName = info.LastName;
        phone = info.PhoneNo;
        email = info.Email;
        enrolledInOrchestraServices = info.orchestraEnrolled;
    }

    public User(EntryCodeUser user) {
        this(user.getUserId());
        firstName = user.getFirstName();
        lastName = user.getLastName();
        phone = user.getPhone();
    }

    public User(String firstName, String lastName) {
        this((String) null);
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /** The signed-in user, or null when nobody is signed in. */
    @Nullable
    public static synchronized User currentUser() {
        if (currentUser == null) {
            String id = LunaConfig.getConfig().currentUserID;
            if (id != null) {
                User stored = getFromDB(id);
                currentUser = stored != null ? stored : new User(id);
            }
        }
        return currentUser;
    }

    /** Signs the user in (or out with null): remembered in LunaConfig and stored. */
    public static synchronized void setCurrentUser(@Nullable User user) {
        currentUser = user;
        LunaConfig config = LunaConfig.getConfig();
        config.currentUserID = user == null ? null : user.userID;
        config.save();
        if (user != null) {
            user.writeToDB();
        }
    }

    @Nullable
    public static User getFromDB(String id) {
        UserData data = SQLite.select().from(UserData.class).where(UserData_Table.userID.eq(id)).querySingle();
        return data == null ? null : data.info == null ? new User(data.userID) : new User(GsonSingleton.get().fromJson(data.info, UserInfo.class));
    }

    public void writeToDB() {
        UserData data = new UserData();
        data.userID = userID;
        data.info = GsonSingleton.get().toJson(toUserInfo());
        data.save();
    }

    /** Drops what was fetched for the user's devices, to be fetched again. */
    public void invalidate() {
        pendingUpdates.clear();
    }

    public boolean isEnrolledInOrchestraServices() {
        return enrolledInOrchestraServices;
    }

    public String getUserID() {
        return userID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phone;
    }

    /** The id, or for an invitee without an account the phone number. */
    public String getBestIdentifier() {
        return toUserInfo().getDatabaseIdentifer();
    }

    public LocaleUtils.AugLocale getAugLocale() {
        return new LocaleUtils.AugLocale(LocaleUtils.currentLocale());
    }

    public String fullName() {
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    /** An invitee: known by phone number only, with no account yet. */
    public boolean isInvitation() {
        return userID == null;
    }

    public boolean isInvitedToLock(Lock lock) {
        return isInvitation() && phone != null && lock.users.containsKey(phone);
    }

    /** The stored locks this user is an owner or guest of. */
    public List<Lock> locks() {
        List<Lock> mine = new ArrayList<>();
        for (Lock lock : Lock.getAll()) {
            if (userRoleForLock(lock) != null) {
                mine.add(lock);
            }
        }
        return mine;
    }

    public boolean ownsAnyLocks() {
        for (Lock lock : locks()) {
            if (owns(lock)) {
                return true;
            }
        }
        return false;
    }

    public List<Doorbell> doorbells() {
        return Doorbell.getAll();
    }

    @Nullable
    public Lock getLock(String lockID) {
        return Lock.getFromDB(lockID);
    }

    /** The house with this id made up of the user's stored locks in it, or null if none. */
    @Nullable
    public House getHouse(String houseID) {
        House house = null;
        for (Lock lock : locks()) {
            if (houseID != null && houseID.equals(lock.getHouseID())) {
                if (house == null) {
                    house = new House();
                    house.id = houseID;
                    house.name = lock.getHouseName();
                }
                house.locks.add(lock);
            }
        }
        return house;
    }

    public boolean isDefinedOwnerOf(House house) {
        for (Lock lock : house.houseLocks()) {
            if (owns(lock)) {
                return true;
            }
        }
        return false;
    }

    public boolean isGuestForLock(Lock lock) {
        return userRoleForLock(lock) == Lock.Role.GUEST;
    }

    public Map<String, String> getPendingUpdates() {
        return pendingUpdates;
    }

    /** Asks the server for firmware updates of the keypads of the user's locks; offered ones go to pendingUpdates. */
    public Completable fetchAvailableFirmwareUpdates() {
        return Observable.fromIterable(locks())
                .filter(lock -> lock.hasKeypad() && lock.getKeypad().currentFirmwareVersion != null)
                .flatMapCompletable(lock -> AugustAPIRestAdapter.getAugustAPI()
                        .checkForFirmwareUpdates(lock.getKeypad().getID(), lock.getKeypad().currentFirmwareVersion)
                        .doOnSuccess(info -> {
                            if (info.has("version") && !info.get("version").isJsonNull()) {
                                pendingUpdates.put(lock.getKeypad().getID(), info.get("version").getAsString());
                            }
                        }).ignoreElement());
    }

    public UserInfo toUserInfo() {
        UserInfo info = new UserInfo();
        info.UserID = userID;
        info.FirstName = firstName;
        info.LastName = lastName;
        info.PhoneNo = phone;
        info.Email = email;
        info.orchestraEnrolled = enrolledInOrchestraServices;
        return info;
    }

    /** OWNER when the lock lists this user as superuser, GUEST when as user, else null. */
    @Nullable
    public Lock.Role userRoleForLock(Lock lock) {
        UserInfo info = lock.users.get(userID);
        if (info == null) {
            return null;
        }
        return "superuser".equals(info.UserType) ? Lock.Role.OWNER : Lock.Role.GUEST;
    }

    public boolean owns(Lock lock) {
        return userRoleForLock(lock) == Lock.Role.OWNER;
    }

    public boolean isOwnerForLock(Lock lock) {
        return owns(lock);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && Objects.equals(getBestIdentifier(), ((User) o).getBestIdentifier());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getBestIdentifier());
    }

    public String pictureUrl;

    public String getEmail() {
        return email;
    }

    /** The phone number as written in its own country, e.g. "(555) 010-0200". */
    public String getFormattedPhoneNumber() {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.format(util.parse(phone, "US"), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException | NullPointerException e) {
            return phone;
        }
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phone) {
        this.phone = phone;
    }

    /** Sends the picture at the uri as the user's photo; emits the user with its new picture url. */
    public Single<User> updatePicture(Context context, Uri uri) {
        return Single.fromCallable(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return ByteStreams.toByteArray(in);
            }
        }).flatMap(jpeg -> AugustAPIClient.uploadUserImage(userID, jpeg))
                .map(url -> {
                    pictureUrl = url;
                    return this;
                }).subscribeOn(Schedulers.io());
    }

    /** Ends the session on this phone: the access token and the user's settings go. */
    public void logout() {
        LunaConfig config = LunaConfig.getConfig();
        config.setAccessToken(null);
        config.save();
        Prefs.logout();
    }
}
