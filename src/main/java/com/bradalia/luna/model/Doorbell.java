/*
 * Models a doorbell device. It builds a doorbell from either a REST response or a stored
 * DoorbellData record, merges later server responses into an existing instance, and saves it back
 * as a DoorbellData record. The model type is read from the serial number on every call, and that
 * type picks the settings subclass, the default settings and the implied WEBRTC and TCP_WAKEUP
 * features. Owners and invitees are held as UserInfo entries; lookups prefer database User records
 * and fall back to building User objects from that info. Equality and hashing use the id alone, so
 * the serial, and with it the type, can change through update or setSerial without changing
 * equality.
 */
package com.bradalia.luna.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.model.doorbell.DoorbellUserSettings;
import com.bradalia.luna.model.doorbell.Telemetry;
import com.bradalia.luna.model.doorbell.settings.CommonDoorbellSettings;
import com.bradalia.luna.model.doorbell.settings.HydraSettings;
import com.bradalia.luna.model.doorbell.settings.Mars1Settings;
import com.bradalia.luna.model.doorbell.settings.Mars2Settings;
import com.bradalia.luna.model.intermediary.ChimeData;
import com.bradalia.luna.model.intermediary.DoorbellData;
import com.bradalia.luna.network.dataStream.DataStreamChannel;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.ui.firstRun.onboarding.OnboardingType;
import com.bradalia.luna.utils.AugustUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.unbescape.html.HtmlEscape;

public class Doorbell extends AugDevice implements DataStreamChannel {

    /**
     * Used by getName to log failures to unescape the name.
     */
    public static final Logger LOG = LoggerFactory.getLogger(Doorbell.class);

    public static final String BUTTON_PUSH = "buttonpush";

    public static final int HYDRA_DEFAULT_REQUIRED_MINIMUM_BATTERY_LEVEL = 10;

    /**
     * Enum of all "capabilities" of a doorbell, the feature's meaning their presence corresponds to.
     */
    public enum DoorbellFeature {
        WEBRTC,
        TCP_WAKEUP;

        /**
         * Matches case-insensitively by lowercasing first, so "WebRTC" and "TCP_WAKEUP" both
         * match; any other string gives null, which the REST constructor skips.
         */
        @Nullable
        public static DoorbellFeature fromString(@NonNull String value) {
            switch (value.toLowerCase()) {
                case "tcp_wakeup":
                    return TCP_WAKEUP;
                case "webrtc":
                    return WEBRTC;
            }
            return null;
        }
    }

    public enum DoorbellType {
        /**
         * Not enough info to determine type.
         */
        Unknown,

        Mars1,

        Mars2,

        Hydra,

        Eagle;

        /**
         * Relies on declaration order Unknown, Mars1, Mars2, Hydra, Eagle. Adding or reordering constants
         * changes every comparison; for example Hydra.isAtLeast(Mars2) is true and
         * Mars1.isAtLeast(Mars2) is false.
         */
        public boolean isAtLeast(DoorbellType comparison) {
            return this.ordinal() >= comparison.ordinal();
        }

        /**
         * A null doorbell goes through fromSerialNumber with a null serial and so yields Unknown;
         * the type is never stored, so it follows whatever the serial is at call time.
         */
        public static DoorbellType valueOf(Doorbell doorbell) {
            return fromSerialNumber(doorbell == null ? null : doorbell.getSerial());
        }

        public static DoorbellType fromSerialNumber(String serialNumber) {
            // A null or empty serial gives Unknown. Otherwise a second character of 1, 2, 3 or 4
            // picks the model, so a serial with '2' there is Mars2; any other digit, letter
            // or symbol there gives Unknown.
            if (TextUtils.isEmpty(serialNumber)) {
                return Unknown;
            }

            // The second character of the serial number encodes the model.
            switch (Character.getNumericValue(serialNumber.charAt(1))) {
                case 1:
                    return Mars1;
                case 2:
                    return Mars2;
                case 3:
                    return Hydra;
                case 4:
                    return Eagle;
            }

            return Unknown;
        }
    }

    public static class RecentImage {
        public int width;
        public int height;
        public String url;

        /**
         * Gson fills timestamp from the JSON key created_at; the other fields use their own names.
         */
        @SerializedName("created_at")
        public String timestamp;
    }

    public static final String DOORBELL_EXTRA = "com.bradalia.luna.extras.doorbell";

    public String id;
    public String HouseID;
    public String serialNumber;
    public String firmwareVersion;
    public String bridgeID;
    public String name;
    public String houseName;
    public String lockID;
    public String pubsubChannel;
    /**
     * Defaults to PUBNUB only for instances built with the no-argument constructor; both data
     * constructors replace it with whatever Protocol.fromString makes of the stored or received
     * protocol string.
     */
    public DataStreamChannel.Protocol pubsubProtocol = DataStreamChannel.Protocol.PUBNUB;

    @Nullable
    public String pubsubURL = null;
    public RecentImage recentImage;

    /**
     * Keyed by user id; isOwnerOrInvited and getUser look owners up by this key.
     */
    public HashMap<String, User.UserInfo> users = new HashMap<>(0);
    /**
     * Entries are matched by UserID in isOwnerOrInvited and getUser, but by phone number in
     * isInvited.
     */
    public Set<User.UserInfo> invitations;

    /**
     * Transient, so Java serialization leaves it out; it is set only from the REST response, is
     * kept across update when the update has none, and isOnline compares it with a fixed online
     * string.
     */
    @DoorbellStreamServices.DoorbellStatus
    public transient String status = null;
    public CommonDoorbellSettings doorbellSettings;
    public DoorbellUserSettings doorbellUserSettings;
    public Telemetry telemetry;
    /**
     * Both data constructors fall back to the doorbell id when no device ID is found, and
     * getIVDeviceID falls back to the id again if this is still null.
     */
    public String welriroDeviceID = null;
    /**
     * Starts empty and is filled from the reported caps plus the features verifyCapabilities adds
     * for the model type.
     */
    public EnumSet<DoorbellFeature> doorbellFeatures = EnumSet.noneOf(DoorbellFeature.class);
    /**
     * Starts as an immutable empty list; the REST constructor may replace it with null when the
     * response has no chimes, and update copies the updated value as is.
     */
    public List<Chime> chimes = Collections.emptyList();


    /**
     * Updates the previous instance of a doorbell with the values of the updated one.
     *
     * @param previous The previous instance of this doorbell
     * @param updated  The new instance of this doorbell
     * @return The previous instance, updated with the new values.
     */
    @NonNull
    public static Doorbell merge(Doorbell previous, Doorbell updated) throws Exception {
        previous.update(updated);
        return previous;
    }

    /**
     * Builds one UserInfo per invitation from its phone number and its name split on the space
     * pattern: "Ann Marie Lee" gives first name Ann and last name Marie with Lee dropped, while a
     * single word becomes the first name only. Null or empty input gives the shared immutable
     * empty set, so callers must not add to it. Entries equal under UserInfo.equals collapse into
     * one.
     */
    @NonNull
    public static Set<User.UserInfo> createInvitedUserSet(List<Invitation> inviteList) {
        if (inviteList == null || inviteList.isEmpty()) {
            return Collections.emptySet();
        } else {
            HashSet<User.UserInfo> inviteSet = new HashSet<>(inviteList.size());
            for (int i = 0, inviteListSize = inviteList.size(); i < inviteListSize; i++) {
                final Invitation invitation = inviteList.get(i);

                final User.UserInfo userInfo = new User.UserInfo();
                userInfo.PhoneNo = invitation.getPhoneNumber();
                if (!TextUtils.isEmpty(invitation.Name)) {
                    String[] invitedNames = AugustUtils.PATTERN_SPACE.split(invitation.Name);
                    if (invitedNames.length > 1) {
                        userInfo.FirstName = invitedNames[0];
                        userInfo.LastName = invitedNames[1];
                    } else {
                        userInfo.FirstName = invitation.Name;
                    }
                }
                inviteSet.add(userInfo);
            }
            return inviteSet;
        }
    }

    /**
     * Converts each stored record into a Doorbell through the DoorbellData constructor, in the
     * order DoorbellData.getAll returns them.
     */
    @NonNull
    public static List<Doorbell> getAll() {
        List<DoorbellData> dbs = DoorbellData.getAll();
        ArrayList<Doorbell> doorbells = new ArrayList<>(dbs.size());
        for (DoorbellData doorbellData : dbs) {
            doorbells.add(new Doorbell(doorbellData));
        }
        return doorbells;
    }

    /**
     * Same conversion as getAll, limited to the records DoorbellData.getAll returns for the given
     * ids.
     */
    @NonNull
    public static List<Doorbell> getAll(Collection<String> ids) {
        List<DoorbellData> results = DoorbellData.getAll(ids);
        List<Doorbell> doorbells = new ArrayList<>(results.size());
        for (DoorbellData doorbellData : results) {
            doorbells.add(new Doorbell(doorbellData));
        }
        return doorbells;
    }

    /**
     * Returns null when no stored record matches the id; otherwise each call builds a fresh
     * Doorbell instance.
     */
    @Nullable
    public static Doorbell getFromDB(String id) {
        DoorbellData doorbellData = DoorbellData.fromDB(id);
        return doorbellData == null ? null : new Doorbell(doorbellData);
    }

    /**
     * Mars1, Mars2 and Hydra each map to their own onboarding constant; Eagle and Unknown,
     * including a doorbell with no serial, give -1.
     */
    @OnboardingType
    public static int toOnboardingType(Doorbell doorbell) {
        switch (doorbell.getDoorbellType()) {
            case Hydra:
                return 223;
            case Mars2:
                return 222;
            case Mars1:
                return 221;

            default:
                return -1;
        }
    }

    public Doorbell() {
    }

    /**
     * Order matters: serialNumber must be set before getDoorbellType is called below, since the
     * type is read from the serial. The id must be set before the welriro fallback and the
     * chime loop use it.
     */
    public Doorbell(AugustAPIClient.DoorbellInfoResponse doorbellRest) {
        this.users = doorbellRest.users;
        this.HouseID = doorbellRest.HouseID;
        this.houseName = doorbellRest.HouseName;
        this.serialNumber = doorbellRest.serialNumber;
        this.firmwareVersion = doorbellRest.firmwareVersion;
        this.bridgeID = doorbellRest.bridgeID;
        // The response name is HTML-unescaped before it is stored, so "Tom &amp; Jo" becomes "Tom
        // & Jo"; getName unescapes again on each read.
        this.name = HtmlEscape.unescapeHtml(doorbellRest.name);
        this.lockID = doorbellRest.LockID;

        this.recentImage = doorbellRest.recentImage;
        this.pubsubChannel = doorbellRest.pubsubChannel;
        this.pubsubProtocol = DataStreamChannel.Protocol.fromString(doorbellRest.messagingProtocol);
        this.pubsubURL = doorbellRest.messagingURL;
        this.id = doorbellRest.doorbellID;

        JsonObject settings = doorbellRest.settings;
        Gson gson = GsonSingleton.get();

        // The same settings JSON is parsed twice: once into the model-specific class chosen by
        // serial, with Unknown and Eagle treated as Mars1, and once into the per-user settings below.
        switch (this.getDoorbellType()) {
            case Mars1:
            case Unknown:
            case Eagle:
                this.doorbellSettings = gson.fromJson(settings, Mars1Settings.class);
                break;
            case Mars2:
                this.doorbellSettings = gson.fromJson(settings, Mars2Settings.class);
                break;
            case Hydra:
                this.doorbellSettings = gson.fromJson(settings, HydraSettings.class);
                break;
        }

        this.doorbellUserSettings = gson.fromJson(settings, DoorbellUserSettings.class);

        status = doorbellRest.status;

        List<Invitation> inviteList = doorbellRest.invitations;
        // A null list gives the empty set, so invitations is never null after this constructor.
        this.invitations = inviteList != null ? createInvitedUserSet(inviteList) : Collections.emptySet();

        JsonObject telemetryData = doorbellRest.telemetry;
        // A missing telemetry object becomes an empty Telemetry, so telemetry is never null after
        // construction.
        if (telemetryData != null) {
            this.telemetry = gson.fromJson(telemetryData, Telemetry.class);
        } else {
            this.telemetry = new Telemetry();
        }

        JsonObject welriroCreds = doorbellRest.welriroCreds;
        // Reads deviceID only when the credentials object has that key; an absent or empty value
        // leaves the id fallback below to fill the field.
        if (welriroCreds != null && welriroCreds.has("deviceID")) {
            this.welriroDeviceID = welriroCreds.get("deviceID").getAsString();
        }
        if (TextUtils.isEmpty(welriroDeviceID)) {
            this.welriroDeviceID = this.id;
        }

        // Stamps each chime with this doorbell's id in place, then keeps that same list; a null
        // list is kept as null.
        if (doorbellRest.chimes != null && !doorbellRest.chimes.isEmpty()) {
            for (int i = 0, size = doorbellRest.chimes.size(); i < size; i++) {
                Chime chime = doorbellRest.chimes.get(i);
                chime.setDoorbellID(this.getID());
            }
        }
        chimes = doorbellRest.chimes;

        // Unknown capability strings are skipped, so caps of "webrtc" and "foo" add WEBRTC only.
        if (doorbellRest.caps != null) {
            for (String cap : doorbellRest.caps) {
                DoorbellFeature feature = DoorbellFeature.fromString(cap);
                if (feature == null) {
                    continue;
                }
                this.doorbellFeatures.add(feature);
            }
        }

        // Runs after the caps are applied, so model-implied features are added on top of what the
        // server reported; it never removes a feature.
        verifyCapabilities();
    }

    /**
     * Rebuilds a doorbell from its stored record. Owners come from the database when present;
     * otherwise a User is created from the bare id. Invitations keep only the ids found in the
     * database, so an invite with no stored user is dropped. serialNumber is set before the
     * settings switch because DoorbellType.valueOf reads it.
     */
    public Doorbell(DoorbellData doorbell) {
        this.id = doorbell.getDoorbellID();
        this.HouseID = doorbell.getHouseID();
        this.houseName = doorbell.houseName;
        this.serialNumber = doorbell.getSerialNumber();
        this.firmwareVersion = doorbell.getFirmwareVersion();
        this.bridgeID = doorbell.getBridgeID();
        this.name = doorbell.getName();
        this.lockID = doorbell.getLockID();
        this.pubsubChannel = doorbell.getPubsubChannel();
        pubsubProtocol = DataStreamChannel.Protocol.fromString(doorbell.getPubsubProtocol());
        this.pubsubURL = doorbell.getPubsubURL();

        for(String holder : doorbell.getUserIDs()) {
            User user = User.getFromDB(holder);
            if (user != null) {
                users.put(holder, user.toUserInfo());
            } else {
                user = new User(holder);
                users.put(holder, user.toUserInfo());
            }
        }

        // Unlike the REST constructor, which lists Unknown and Eagle explicitly, this switch sends
        // every type other than Mars2 and Hydra to Mars1Settings through default.
        switch (DoorbellType.valueOf(this)) {
            case Mars2:
                doorbellSettings = GsonSingleton.get().fromJson(doorbell.getSettings(), Mars2Settings.class);
                break;
            case Hydra:
                doorbellSettings = GsonSingleton.get().fromJson(doorbell.getSettings(), HydraSettings.class);
                break;
            default:
                doorbellSettings = GsonSingleton.get().fromJson(doorbell.getSettings(), Mars1Settings.class);
        }

        this.doorbellUserSettings = doorbell.getUserSettings();

        // Only url and timestamp are restored; width and height stay 0.
        recentImage = new RecentImage();
        recentImage.url = doorbell.getRecentImageURL();
        recentImage.timestamp = doorbell.getRecentImageTimestamp();


        this.invitations = new HashSet<>(doorbell.getInviteIDs().size());
        for (String s : doorbell.getInviteIDs()) {
            User user = User.getFromDB(s);
            if (user != null) {
                invitations.add(user.toUserInfo());
            }
        }

        this.welriroDeviceID = doorbell.getWelriroDeviceID();
        if (TextUtils.isEmpty(welriroDeviceID)) {
            this.welriroDeviceID = this.id;
        }

        // Copies the stored features into a new set, so the adds in verifyCapabilities don't
        // change the record's collection.
        this.doorbellFeatures = EnumSet.copyOf(doorbell.getFeatures());
        verifyCapabilities();

        // Each stored ChimeData is wrapped in a new Chime, in stored order.
        List<ChimeData> chimes = doorbell.getChimes();
        this.chimes = new ArrayList<>(chimes.size());
        for(ChimeData chime : chimes) {
            this.chimes.add(new Chime(chime));
        }
    }

    /**
     * Adds features implied by the model. WEBRTC goes to Mars2, Hydra and Eagle, because isAtLeast
     * compares declaration order. TCP_WAKEUP goes to Hydra only. Mars1 and Unknown get nothing
     * added and keep only what was reported.
     */
    private void verifyCapabilities() {
        if (this.getDoorbellType().isAtLeast(DoorbellType.Mars2)) {
            this.doorbellFeatures.add(DoorbellFeature.WEBRTC);
        }

        if (this.getDoorbellType() == DoorbellType.Hydra) {
            this.doorbellFeatures.add(DoorbellFeature.TCP_WAKEUP);
        }
    }

    /**
     * Get set of all owners.
     *
     * @return Set of all owners.
     */
    public Set<User> getAllOwners() {
        if (users != null) {
            Collection<User.UserInfo> values = users.values();
            HashSet<User> owners = new HashSet<>(values.size());
            for (User.UserInfo userInfo : values) {
                owners.add(new User(userInfo));
            }

            return owners;
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Get set of all users and invited users.
     *
     * @return Set of all users and invited users.
     */
    @NonNull
    public Set<User> getAllUsers() {
        int numUsers = (users == null ? 0 : users.size());
        int numInvited = (invitations == null ? 0 : invitations.size());
        Set<User> allUsers = new HashSet<>(numUsers + numInvited);

        if (numUsers > 0) {
            for (User.UserInfo userInfo : users.values()) {
                User user = User.getFromDB(userInfo.UserID);
                if (user != null) {
                    allUsers.add(user);
                } else {
                    allUsers.add(new User(userInfo));
                }
            }
        }

        if (numInvited > 0) {
            for (User.UserInfo invitation : invitations) {
                User user = User.getFromDB(invitation.getDatabaseIdentifer());
                if (user != null) {
                    allUsers.add(user);
                } else {
                    allUsers.add(new User(invitation));
                }
            }
        }

        return allUsers;
    }

    @Override
    public String getChannel() {
        return pubsubChannel;
    }

    public List<Chime> getChimes() {
        return chimes;
    }

    @Override
    public AugDeviceType getDeviceType() {
        return AugDeviceType.DOORBELL;
    }

    /**
     * Lazily creates a default settings object that matches the current type and stores it, so
     * later calls return the same instance; Eagle and Unknown get Mars1Settings.
     */
    public CommonDoorbellSettings getDoorbellSettings() {
        if (doorbellSettings != null) {
            return doorbellSettings;
        }

        switch (this.getDoorbellType()) {
            case Mars2:
                doorbellSettings = new Mars2Settings();
                break;
            case Hydra:
                doorbellSettings = new HydraSettings();
                break;
            default:
                doorbellSettings = new Mars1Settings();
        }

        return doorbellSettings;
    }

    /**
     * Recomputed from the serial on each call, so setSerial or update changes the result
     * immediately.
     */
    public DoorbellType getDoorbellType() {
        return DoorbellType.valueOf(this);
    }

    /**
     * A missing value yields a new default on each call, and that default is not stored, so edits
     * to it are lost; getTelemetry, by contrast, stores its default.
     */
    public DoorbellUserSettings getDoorbellUserSettings() {
        return doorbellUserSettings == null ? new DoorbellUserSettings() : doorbellUserSettings;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHouseID() {
        return HouseID;
    }

    public String getHouseName() {
        return houseName;
    }

    @Override
    public String getID() {
        return id;
    }

    /**
     * Returns welriroDeviceID, or the doorbell id when that field is null; an empty string is
     * returned as is.
     */
    public String getIVDeviceID() {
        return welriroDeviceID == null ? getID() : welriroDeviceID;
    }

    /**
     * Unescapes HTML on every read; if unescaping throws, the error is logged and the raw name is
     * returned.
     */
    @Override
    public String getName() {
        try {
            return HtmlEscape.unescapeHtml(name);
        } catch(Exception e) {
            LOG.error("Error unescaping Doorbell Name for {}", this, e);
            return name;
        }
    }

    @Override
    @NonNull
    public Protocol getProtocol() {
        return pubsubProtocol;
    }

    @Override
    @Nullable
    public String getProtocolURL() {
        return pubsubURL;
    }

    /**
     * Returns a blank RecentImage without storing it when none is set, so callers never get null.
     */
    public RecentImage getRecentImage() {
        return recentImage == null ? new RecentImage() : recentImage;
    }

    @Override
    public String getSerial() {
        return serialNumber;
    }

    @Nullable
    @DoorbellStreamServices.DoorbellStatus
    public String getStatus() {
        return status;
    }

    /**
     * Creates and stores an empty Telemetry on first access when none is set, so later calls
     * return the same object.
     */
    public Telemetry getTelemetry() {
        if (telemetry == null) {
            telemetry = new Telemetry();
        }

        return telemetry;
    }

    /**
     * Returns null unless the id is an owner key or an invitee's UserID. An owner entry is
     * preferred, and invitations are scanned only when no owner entry exists.
     */
    @Nullable
    public User getUser(String userID) {
        if (!isOwnerOrInvited(userID)) {
            // Invited Users and Owners
            return null;
        }

        User.UserInfo info = users != null ? users.get(userID) : null;
        if (info == null && invitations != null) {
            for (User.UserInfo invited : invitations) {
                if (invited != null && userID.equals(invited.UserID)) {
                    info = invited;
                    break;
                }
            }
        }
        return new User(info);
    }

    public boolean hasLock() {
        // Any non-null lock id counts, including an empty string.
        return lockID != null;
    }

    /**
     * Uses only id, matching equals, so two doorbells with the same id hash alike whatever their
     * other fields; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Compares the user's phone number by exact string equality with each invitation's; a user
     * with no phone number is never invited, and differently formatted numbers don't match.
     */
    public boolean isInvited(@NonNull User user) {
        String phoneNumber = user.getPhoneNumber();
        if (phoneNumber == null)
            return false;

        if (invitations != null) {
            for (User.UserInfo userInfo : invitations) {
                if (phoneNumber.equals(userInfo.getPhoneNo())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the exact online status string counts; null, as on any doorbell loaded from the
     * database, means offline.
     */
    public boolean isOnline() {
        return status != null && status.equals("doorbell_call_status_online");
    }


    /**
     * Requires the exact Doorbell class, so a subclass instance never equals a Doorbell; two
     * doorbells with null ids are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || Doorbell.class != obj.getClass()) {
            return false;
        } else {
            Doorbell that = (Doorbell) obj;
            return (this.id != null) ? this.id.equals(that.id) : (that.id == null);
        }
    }

    /**
     * Checks owner map keys first, then each invitation's UserID; unlike isInvited, this never
     * matches by phone number.
     */
    public boolean isOwnerOrInvited(@NonNull String id) {
        if (users != null && users.containsKey(id)) {
            return true;
        }

        if (invitations != null) {
            for (User.UserInfo userInfo : invitations) {
                if (userInfo != null && id != null && id.equals(userInfo.UserID)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Delegates with the user's best identifier, so the result depends on which identifier User
     * chooses.
     */
    public boolean isOwnerOrInvited(@NonNull User user) {
        final String identifier = user.getBestIdentifier();
        return isOwnerOrInvited(identifier);
    }

    @Override
    public void setID(String id) {
        this.id = id;
    }

    @VisibleForTesting
    public void setInvitations(HashSet<User.UserInfo> invitations) {
        this.invitations = invitations;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setSerial(String serial) {
        this.serialNumber = serial;
    }

    @VisibleForTesting
    @SuppressWarnings("unused")
    public void setUsers(HashMap<String, User.UserInfo> users) {
        this.users = users;
    }

    public boolean supportsTcpWakeup() {
        return this.doorbellFeatures.contains(DoorbellFeature.TCP_WAKEUP);
    }

    public boolean supportsWebRtc() {
        return this.doorbellFeatures.contains(DoorbellFeature.WEBRTC);
    }

    @Override
    public String toString() {
        return name + " (SN:" + serialNumber + ", ID:" + id + ") ";
    }

    /**
     * Most fields keep their current value when the update's value is null. lockID,
     * pubsubProtocol, pubsubURL, doorbellFeatures and chimes are copied as is even when null. A
     * null invitation set becomes the immutable empty set instead of keeping the old one. The name
     * is unescaped again whichever source it comes from.
     */
    public void update(Doorbell updated) {
        this.id = updated.id != null ? updated.id : this.id;
        this.HouseID = updated.HouseID != null ? updated.HouseID : this.HouseID;
        this.serialNumber = updated.serialNumber != null ? updated.serialNumber : this.serialNumber;
        this.firmwareVersion = updated.firmwareVersion != null ? updated.firmwareVersion : this.firmwareVersion;
        this.bridgeID = updated.bridgeID != null ? updated.bridgeID : this.bridgeID;
        this.lockID = updated.lockID;
        this.name = HtmlEscape.unescapeHtml(updated.name != null ? updated.name : this.name);
        this.recentImage = updated.recentImage != null ? updated.recentImage : this.recentImage;
        this.pubsubChannel = updated.pubsubChannel != null ? updated.pubsubChannel : this.pubsubChannel;
        this.pubsubProtocol = updated.pubsubProtocol;
        this.pubsubURL = updated.pubsubURL;
        this.users = updated.users != null ? updated.users : this.users;

        // Keep the current status if this update doesn't provide one.
        this.status = updated.status != null ? updated.status : this.status;

        this.doorbellSettings = updated.doorbellSettings != null ? updated.doorbellSettings : this.doorbellSettings;
        this.doorbellUserSettings = updated.doorbellUserSettings != null ? updated.doorbellUserSettings : this.doorbellUserSettings;
        this.telemetry = updated.telemetry != null ? updated.telemetry : this.telemetry;
        this.invitations = updated.invitations != null ? updated.invitations : Collections.emptySet();
        this.welriroDeviceID = updated.welriroDeviceID != null ? updated.welriroDeviceID : this.welriroDeviceID;
        this.doorbellFeatures = updated.doorbellFeatures;

        this.chimes = updated.chimes;
    }

    /**
     * Updates/Retrieves a Doorbell object's attributes from remote API, and emits the updated doorbell object on completion.
     *
     * @return The updated version of the doorbell as an RxJava Single.
     */
    public Single<Doorbell> updateDoorbellInfo() {
        // The fetched doorbell is merged into this same instance, then the merged object is saved;
        // both steps run only when the request succeeds, so an error leaves this doorbell
        // unchanged.
        return AugustAPIClient.getDoorbell(id)
                .map(updated -> merge(Doorbell.this, updated))
                .doOnSuccess(__ -> writeToDBAsync());
    }

    /**
     * Update our server with new doorbell name. Will also write out the new value to our local
     * DB so queried items will return the new value immediately.
     *
     * @param newName New value to upload.
     * @return Single that will write the update to the DB on success.
     */
    @NonNull
    public Single<Boolean> updateNameRx(String newName) {
        // The local name and the stored record change whenever the call emits a value, including
        // false; an error leaves both unchanged.
        return AugustAPIClient.updateDoorbellInfo(this, newName)
                .doOnSuccess(success -> {
                    setName(newName);
                    writeToDBAsync();
                });
    }

    /**
     * Snapshots the current fields into a new DoorbellData record and calls save on it.
     */
    public void writeToDBAsync() {
        DoorbellData data = new com.bradalia.luna.model.intermediary.DoorbellData(this);
        data.save();
    }
}
