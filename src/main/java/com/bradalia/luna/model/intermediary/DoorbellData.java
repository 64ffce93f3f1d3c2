/*
 * Holds a cached copy of one doorbell as a DBFlow model. The constructor flattens a Doorbell into
 * strings and string lists, and the getters hand those values back, parsing JSON or enum names
 * where needed. Saving also rewrites the doorbell's chimes: save replaces every ChimeData row for
 * this doorbellID before storing this row, and getChimes reads those rows back. The static methods
 * query the table for all rows, for a set of ids, or for one id.
 */
package com.bradalia.luna.model.intermediary;

import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.doorbell.DoorbellUserSettings;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * Cached row of one doorbell, keyed by doorbellID. Settings are kept as their JSON text, users,
 * invites and features as comma-joined lists; the chimes are rows of ChimeData.
 */
public class DoorbellData extends BaseModel {
    public String doorbellID;
    public String houseID;
    public String serialNumber;
    public String firmwareVersion;
    public String bridgeID;
    public String name;
    public String lockID;
    public String pubsubChannel;
    public String pubsubProtocol;
    public String pubsubURL;
    public List<String> users;
    public List<String> invites;
    public String settingsRaw;
    public String userSettingsRaw;
    public String recentImageURL;
    public String recentImageTimestamp;
    public String welriroDeviceID;
    public List<String> features;
    public String houseName;
    /** The doorbell's chimes, saved with it. */
    public transient List<com.bradalia.luna.model.Chime> chimes = new ArrayList<>();

    public DoorbellData() {
    }

    /**
     * The doorbell's pubsubProtocol, users and doorbellFeatures are used without a null check, so
     * they must be set. invitations, recentImage and chimes may be null; a null chimes keeps the
     * empty list, so save still runs its loop.
     */
    public DoorbellData(Doorbell doorbell) {
        doorbellID = doorbell.getID();
        houseID = doorbell.getHouseID();
        houseName = doorbell.getHouseName();
        serialNumber = doorbell.getSerial();
        firmwareVersion = doorbell.getFirmwareVersion();
        bridgeID = doorbell.bridgeID;
        name = doorbell.getName();
        lockID = doorbell.lockID;
        pubsubChannel = doorbell.pubsubChannel;
        pubsubProtocol = doorbell.pubsubProtocol.toString();
        pubsubURL = doorbell.pubsubURL;
        users = new ArrayList<>(doorbell.users.keySet());
        invites = new ArrayList<>();
        if (doorbell.invitations != null) {
            for (User.UserInfo invitation : doorbell.invitations) {
                invites.add(invitation.getDatabaseIdentifer());
            }
        }
        // Both settings objects are stored as JSON text through the shared Gson instance.
        // getUserSettings parses the second one back, while getSettings returns the first as text.
        settingsRaw = GsonSingleton.get().toJson(doorbell.doorbellSettings);
        userSettingsRaw = GsonSingleton.get().toJson(doorbell.doorbellUserSettings);
        if (doorbell.recentImage != null) {
            recentImageURL = doorbell.recentImage.url;
            recentImageTimestamp = doorbell.recentImage.timestamp;
        }
        welriroDeviceID = doorbell.welriroDeviceID;
        features = new ArrayList<>();
        for (Doorbell.DoorbellFeature feature : doorbell.doorbellFeatures) {
            // Features are stored by enum constant name, and getFeatures matches those names back
            // to constants.
            features.add(feature.name());
        }
        if (doorbell.chimes != null) {
            chimes = doorbell.chimes;
        }
    }

    @Override
    public boolean save() {
        // Deleting first drops chimes the doorbell no longer has. Each new ChimeData takes its
        // doorbellID from the chime itself, so getChimes finds it only when that id equals this
        // doorbellID.
        SQLite.delete(ChimeData.class).where(ChimeData_Table.doorbellID.eq(doorbellID)).execute();
        for (com.bradalia.luna.model.Chime chime : chimes) {
            new ChimeData(chime).save();
        }
        // The doorbell row is saved after its chimes, and only this save's result is returned.
        return super.save();
    }

    public static List<DoorbellData> getAll() {
        return SQLite.select().from(DoorbellData.class).queryList();
    }

    public static List<DoorbellData> getAll(Collection<String> ids) {
        // Matches rows whose doorbellID is in ids; an id with no row is simply absent from the
        // list.
        return SQLite.select().from(DoorbellData.class).where(DoorbellData_Table.doorbellID.in(ids)).queryList();
    }

    /** Null when no row has this id. */
    public static DoorbellData fromDB(String id) {
        return SQLite.select().from(DoorbellData.class).where(DoorbellData_Table.doorbellID.eq(id)).querySingle();
    }

    public String getDoorbellID() {
        return doorbellID;
    }

    public String getHouseID() {
        return houseID;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getBridgeID() {
        return bridgeID;
    }

    public String getName() {
        return name;
    }

    public String getLockID() {
        return lockID;
    }

    public String getPubsubChannel() {
        return pubsubChannel;
    }

    public String getPubsubProtocol() {
        return pubsubProtocol;
    }

    public String getPubsubURL() {
        return pubsubURL;
    }

    public List<String> getUserIDs() {
        // A fresh empty list is returned when none is stored, so callers need no null check.
        // Adding to that list does not change this model.
        return users != null ? users : new ArrayList<>();
    }

    public List<String> getInviteIDs() {
        return invites != null ? invites : new ArrayList<>();
    }

    /** The settings' JSON text. */
    public String getSettings() {
        return settingsRaw;
    }

    public DoorbellUserSettings getUserSettings() {
        // Parses the stored JSON on each call and gives a new object every time; a null
        // userSettingsRaw yields null from Gson.
        return GsonSingleton.get().fromJson(userSettingsRaw, DoorbellUserSettings.class);
    }

    public String getRecentImageURL() {
        return recentImageURL;
    }

    public String getRecentImageTimestamp() {
        return recentImageTimestamp;
    }

    public String getWelriroDeviceID() {
        return welriroDeviceID;
    }

    /** Always an EnumSet, so an empty one can be copied too; unknown names are skipped. */
    public EnumSet<Doorbell.DoorbellFeature> getFeatures() {
        EnumSet<Doorbell.DoorbellFeature> set = EnumSet.noneOf(Doorbell.DoorbellFeature.class);
        if (features != null) {
            for (String feature : features) {
                // Scans all constants for each stored name. A name that matches no constant adds
                // nothing, and a repeated name leaves one entry in the set.
                for (Doorbell.DoorbellFeature known : Doorbell.DoorbellFeature.values()) {
                    if (known.name().equals(feature)) {
                        set.add(known);
                    }
                }
            }
        }
        return set;
    }

    public List<ChimeData> getChimes() {
        // Reads the ChimeData rows in the table, not the transient chimes list.
        return SQLite.select().from(ChimeData.class).where(ChimeData_Table.doorbellID.eq(doorbellID)).queryList();
    }
}
